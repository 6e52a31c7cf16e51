/*
 * Keeps the state of download tasks and their segments, as one shared instance that changes go
 * through. Each update method first changes the in-memory task, then posts a notification through
 * StickerApp.post and hands a store write to the shared executor as a Runnable. Reads use the
 * taskMap and segmentMap caches when they are set and query the DownloadDatabase otherwise.
 * Queuing, starting and cancelling go to DownloadScheduler, whose workers report back through
 * updateState and updateProgress.
 */
package com.uc.sticker.download.task;

import android.support.v4.util.ArrayMap;

import com.uc.sticker.common.StickerApp;
import com.uc.sticker.download.listener.DownloadDispatcher;
import com.uc.sticker.utils.Logger;
import com.uc.sticker.utils.ThreadPoolHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 管理下载任务的状态，获取任务列表，更新任务状态。
 *
 */
public class DownloadManager {

	/**
	 * Volatile is needed because getInstance reads this field outside the lock, so a thread must
	 * never see a reference to a half-built manager.
	 */
	private static volatile DownloadManager instance = null;

	/**
	 * Stays null until LoadTasksRunnable runs on the executor and stores the query result, so
	 * every reader here checks for null and falls back to the store.
	 */
	ArrayMap<String, DownloadTask> taskMap = null;

	/**
	 * Guarded by locking on the map itself in putSegments and UpdateStateRunnable; may be null,
	 * and getSegments then queries the store.
	 */
	ArrayMap<String, CopyOnWriteArrayList<DownloadSegment>> segmentMap = null;

	DownloadDatabase taskStore;
	DownloadDispatcher dispatcher;
	ThreadPoolHelper.SerialExecutor executor;
	DownloadScheduler scheduler;

	public static DownloadManager getInstance() {
		if(instance == null){
			synchronized(DownloadManager.class) {
				if (instance == null) {
					instance = new DownloadManager();
				}
			}
		}
		return instance;
	}

	/**
	 * The three loads are handed to the executor in this order: task cache, segment cache, then
	 * the progress check, so they may not have run when the constructor returns.
	 */
	private DownloadManager() {
		Logger.logDebug("DownloaderManager()!@!@@!!@!@@!");
		taskStore = DownloadDatabase.getInstance();
		dispatcher = DownloadDispatcher.getInstance();
		scheduler = DownloadScheduler.getInstance();
		executor = new ThreadPoolHelper.SerialExecutor();
		loadTaskCache();
		loadSegments();
		restoreTaskStates();
	}

	/**
	 * Falls back to a direct store query while the cache is still null, so lookups work before the
	 * load job has run.
	 */
	public DownloadTask getTask(String url) {
		if(taskMap != null){
			return taskMap.get(url);
		}else{
			return taskStore.queryTask(url);
		}
	}
	public void saveTask(DownloadTask task) {
		executor.execute(new TaskUpdate(this, task));
	}

	public void postTaskUpdate(DownloadTask task, int action) {
		StickerApp.post(new NotifyTaskStatusTask(this, task, action));
	}

	/**
	 * The task fields are set before the notification is posted, so a listener reading the task
	 * sees the new size and speed; the size itself is passed as the action argument.
	 */
	public void updateProgress(DownloadTask task, int size, double speed) {
		task.setDownloadedSize(size);
		task.setDownloadSpeed(speed);
		postTaskProgress(task, size);
		Logger.logDebug("Downloader", "update progress : " + task.getName() + " downloadSize:" + size + " speed:" + String.format("%.2f", speed));
		executor.execute(new UpdateProgressRunnable(this, task, size));
	}

	/**
	 * The task's status and error code are changed at once; only the store write is deferred to
	 * the executor.
	 */
	public void updateState(DownloadTask task, int state, int errorCode) {
		task.setStatus(state);
		task.setErrorCode(errorCode);
		postTaskState(task, state);//传出去的不仅有状态，可能还有错误码
		Logger.logDebug("Downloader", "update state : " + task.getName() + " state:" + state + " errorCode:" + errorCode);
		executor.execute(new UpdateStateRunnable(this, task, state, errorCode));
	}

	/**
	 * fileSize is stored in fileSize and bpSuport in resumable.
	 */
	public void updateSizeAndResume(DownloadTask task, int fileSize, boolean bpSuport, boolean chunkedDownload) {
		task.setFileSize(fileSize);
		task.setResumable(bpSuport);
		task.setChunkedDownload(chunkedDownload);
		Logger.logDebug("Downloader", "update SizeAndBP : " + task.getName() + " fileSize:" + fileSize + " bpSupport:" + bpSuport);
		// Only fileSize and the resume flag go to the store job; the chunked flag lives in the
		// extras bundle, written later through toExtendString.
		executor.execute(new StartDownloadTask(this, task, fileSize, bpSuport));
	}

	public void updateDownloadUrl(DownloadTask task, String downloadUrl) {
		task.setDownloadUrl(downloadUrl);
		executor.execute(new UpdateDownloadUrlTask(this, task, downloadUrl));
	}

	public void deleteTask(DownloadTask task, boolean deleteFile) {
		executor.execute(new TaskDelete(this, task, deleteFile));
	}

	public void saveSegment(DownloadSegment segment) {
		executor.execute(new InsertSegmentTask(this, segment));
	}



	public void updateSegmentSize(String url, DownloadSegment segment, int size) {
		segment.setSize(size);
		executor.execute(new UpdateSegmentSizeTask(this, url, segment, size));
	}

	public void putSegments(String url, CopyOnWriteArrayList<DownloadSegment> segments) {
		// The cache is updated under its own lock only when it is loaded; the store insert is
		// queued either way.
		if (segmentMap != null) { synchronized (segmentMap) { segmentMap.put(url, segments); } }
		executor.execute(new InsertSegmentsTask(this, segments));
	}

	public void deleteTaskByUrl(String url, boolean deleteFile) {
		deleteTask(getTask(url), deleteFile);
	}

	public void saveSegmentList(List<DownloadSegment> segList) {
		executor.execute(new UpdateSegmentsTask(this, segList));
	}

	public void postTaskListUpdate(List<DownloadTask> tasks, int action) {
		StickerApp.post(new NotifyBatchTask(this, tasks, action));
	}

	public void deleteTasks(List<DownloadTask> tasks, boolean deleteFile) {
		executor.execute(new TaskBatchRemove(this, tasks, deleteFile));
	}

	public ArrayMap<String, DownloadTask> getTaskMap() {
		return taskMap;
	}

	public List<DownloadSegment> getSegments(String url) {
		if(segmentMap != null){
			return segmentMap.get(url);
		}else{
			return taskStore.querySegments(url);
		}
	}

	public void createTask(DownloadTask task) {
		executor.execute(new TaskCreate(this, task));
	}

	/**
	 * getTask may return null, and stopDownload then does nothing because of its null check.
	 */
	public void stopDownloadByUrl(String url, boolean silent) {
		stopDownload(getTask(url), silent);
	}

	/**
	 * Status 1 (queued): if the task is still in the queue, it is removed and set to 3. Otherwise
	 * a worker may already hold it, so it is cancelled there. Status 2: cancelled in its worker.
	 * Other statuses are ignored. silent is passed on to SegmentDownloader.stop.
	 */
	public void stopDownload(DownloadTask task, boolean silent) {
		if(task != null){
			Logger.logDebug("Downloader", "stop download : " + task.getName() + " state:" + task.getStatus());
			switch (task.getStatus()) {
				case 1 :
					// A true result means the task was still waiting, so no worker holds it and it
					// can go straight to state 3 with error 0.
					if(scheduler.removeTask(task)){
						updateState(task, 3, 0);
					}else{
						scheduler.cancelTask(task, silent);
					}
					break;
				case 2:
					scheduler.cancelTask(task, silent);
					break;
				default: break;
			}
		}
	}

	public void postTaskFinish(DownloadTask task, int action) {
		StickerApp.post(new NotifyTaskDeletedTask(this, task, action));
	}

	/**
	 * Returns null while the cache is unloaded. A task is left out when its status is 7, or when
	 * its updateType is 7 and it is silent: status 2, updateType 7, silent true is left out; the
	 * same task with silent false is kept.
	 */
	public ArrayMap<String, DownloadTask> getActiveTasks() {
		ArrayMap<String, DownloadTask> activeTasks = new ArrayMap<String, DownloadTask>();
		if (taskMap == null) {
			activeTasks = null;
		} else {
			Iterator<String> iter = taskMap.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				DownloadTask t = taskMap.get(key);
				if (t != null && t.getStatus() != 7) {
					if(t.updateType != 7 || !t.isSilentDownload()){
						activeTasks.put(key, t);
					}
				}
			}
		}
		return activeTasks;
	}

	public void resetTask(DownloadTask task) {
		executor.execute(new TaskReset(this, task));
	}

	public void postTaskState(DownloadTask task, int action) {
		StickerApp.post(new NotifyTaskStateChangedTask(this, task, action));
	}


	/**
	 * Returns null while the cache is unloaded; otherwise keeps tasks with status 1, 2 or 3. A key
	 * mapped to null is also kept, since the skip test requires a non-null task.
	 */
	public ArrayMap<String, DownloadTask> getUnfinishedTasks() {
		ArrayMap<String, DownloadTask> unfinishedTasks = new ArrayMap<String, DownloadTask>();
		if (taskMap == null) {
			unfinishedTasks = null;
		} else {
			Iterator<String> iter = taskMap.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				DownloadTask t = taskMap.get(key);
				if (t != null && t.status != 2 && t.status != 1 && t.status != 3) {
					continue;
				}
				unfinishedTasks.put(key, t);
			}
		}
		return unfinishedTasks;
	}
	public void startDownload(DownloadTask task) {
		// The scheduler refuses a task already queued or running, so a duplicate start posts no
		// state change.
		if (scheduler.addTask(task)) {
			updateState(task, 1, 0);
		}
	}

	public void postTaskProgress(DownloadTask task, int action) {
		StickerApp.post(new NotifyTaskProgressTask(this, task, action));
	}

	/**
	 * 加载缓存任务
	 */
	public void loadTaskCache() {
		executor.execute(new LoadTasksRunnable(this));
	}

	public void resumeDownload(DownloadTask task) {
		// Only tasks in status 3 or 6 are restarted; a task in any other status, or null, is left
		// alone.
		if(task != null){
			Logger.logDebug("Downloader", "resume download : " + task.getName() + " state:" + task.getStatus());
			switch (task.getStatus()) {
				case 3:
				case 6:
					startDownload(task);
					break;
				default: break;
			}
		}
	}

	public void restoreTaskStates() {
		Logger.logDebug("modifiedDownloadTaskInfoState");
		executor.execute(new ProgressCheckTask(this));
	}

	public void postTaskStarted(DownloadTask task) {
		StickerApp.post(new NotifyTaskStartTask(this, task));
	}

	public void loadSegments() {
		executor.execute(new RefreshCacheTask(this));
	}

	public void resumeAllTasks() {
		executor.execute(new ResumeTasksRunnable(this));
	}

	public void cancelQueuedTasks() {
		// drainTo empties the shared queue into the list, so workers can no longer take these
		// tasks; each one is then set to state 6 with error 1, while tasks already running are not
		// touched.
		LinkedBlockingQueue<DownloadTask> tasks = scheduler.getTaskQueue();
		List<DownloadTask> waitingList = new ArrayList<DownloadTask>();
		tasks.drainTo(waitingList);
		for(DownloadTask waitTask : waitingList){
			updateState(waitTask, 6, 1);
		}
	}
}
