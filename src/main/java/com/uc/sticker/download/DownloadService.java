/*
 * Android Service that exposes the DownloadManager singleton to bound clients through LocalBinder,
 * with most public methods forwarding one-to-one to DownloadManager. It registers with
 * StatusObservable while alive: every state change it receives resumes all tasks, and onFinished
 * cancels the queued ones. onStartCommand also accepts two test actions that enqueue or delete a
 * download described by intent extras.
 */
package com.uc.sticker.download;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.uc.sticker.download.task.DownloadManager;
import com.uc.sticker.download.task.DownloadTask;
import com.uc.sticker.download.task.WriteBlockManager;
import com.uc.sticker.manager.StatusObservable;
import com.uc.sticker.observer.ServiceListener;
import com.uc.sticker.utils.FileUtils;
import com.uc.sticker.utils.Logger;

import java.util.List;

/**
 * <p>
 * 这个类主要完成 下载的Service的建立，销毁， 绑定, 以及控制下载的事件处理
 * </p>
 * 
 * 
 */
public class DownloadService extends Service implements ServiceListener {

	private DownloadManager downloadManager;
	private WriteBlockManager writeBlockManager;
	/**
	 * The same binder is returned on every bind; getService hands callers this service object
	 * directly, which only works for clients in the same process.
	 */
	private final IBinder binder = new LocalBinder();

	@Override
	public void onStateChanged(int state) {
		// Whatever the state value, each change resumes all tasks.
		downloadManager.resumeAllTasks();
	}

	public class LocalBinder extends Binder {
		public DownloadService getService() {
			return DownloadService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.logDebug("DownloadService:onCreate()");
		// The managers are fetched here, so the forwarding methods need the service to have been
		// created first.
		downloadManager = DownloadManager.getInstance();
		writeBlockManager = WriteBlockManager.getInstance();
		// Paired with unregisterObserver in onDestroy, so a destroyed service stops receiving
		// state changes.
		StatusObservable.getInstance().registerObserver(this);
	}

	@Override
	public void onDestroy() {
		StatusObservable.getInstance().unregisterObserver(this);
		Logger.logDebug("DownloadService:onDestroy()");
		super.onDestroy();
	}

	/**
	 * 
	 * @Description: service start
	 * 
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, which a sticky restart can deliver, and any action other than the two
		// test actions are ignored.
		if (intent != null) {
			String action = intent.getAction();
			if (action != null) {
				// 如果是测试，则直接处理
				if (action.equals("action_9appspro_test_download")) {
					// The test task takes both its name and package name from the URL's base file
					// name, fixed version 1 and 1.0.0, and its update type from the
					// downloadResType extra (default 0).
					String downloadUrl = intent
							.getStringExtra("downloadUrl");
					String fileName = FileUtils.getUrlFileName(downloadUrl);
					fileName = FileUtils.getBaseName(fileName);
					int downloadResType = intent.getIntExtra(
							"downloadResType", 0);
					DownloadTask downloadTask = new DownloadTask();
					downloadTask.setUrl(downloadUrl);
					downloadTask.setDownloadUrl(downloadUrl);
					downloadTask.setName(fileName);
					downloadTask.setUpdateType(downloadResType);
					downloadTask.setVersionCode(1);
					downloadTask.setVersionName("1.0.0");
					downloadTask.setPackageName(fileName);
					enqueue(downloadTask);
				} else if (action.equals("action_9appspro_test_delete")) {
					String downloadUrl = intent
							.getStringExtra("downloadUrl");
					// Deleting by URL here also removes the downloaded file.
					deleteByUrl(downloadUrl, true);
				}
			}
		}
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Logger.logDebug("DownloadService:onUnbind()");
		return super.onUnbind(intent);
	}

	/**
	 * 
	 * @Description: 下载任务入口
	 * 
	 * @param task
	 * 
	 */
	public void enqueue(DownloadTask task) {
		// 交给下载管理处理
		downloadManager.createTask(task);
	}

	/**
	 * 
	 * @Description: 根据url删除任务
	 * 
	 * @param url
	 * @param needDeleteFile
	 * 
	 */
	public void deleteByUrl(String url, boolean needDeleteFile) {
		// 调用下载管理中的删除
		downloadManager.deleteTaskByUrl(url, needDeleteFile);
	}

	/**
	 * 
	 * @Description: 批量删除任务并且判断是否删除下载文件
	 * 
	 * @param tasks
	 * @param needDeleteFile
	 * 
	 */
	public void deleteTasks(List<DownloadTask> tasks, boolean needDeleteFile) {
		// 调用下载管理中的批量删除
		downloadManager.deleteTasks(tasks, needDeleteFile);
	}

	/**
	 * 
	 * @Description: 重新恢复所有任务
	 * 
	 */
	public void resumeAll() {
		// 调用下载管理中的恢复全部任务
		downloadManager.resumeAllTasks();
	}

	/**
	 * 
	 * @Description: 移除任务
	 * 
	 * @param task
	 * 
	 */
	public void saveTask(DownloadTask task) {
		// 调用下载管理中的保存任务
		downloadManager.saveTask(task);
	}

	/**
	 * 
	 * @Description: 清空等待队列
	 * 
	 */
	@Override
	public void onFinished() {
		// 调用下载管理中的清空等待队列
		downloadManager.cancelQueuedTasks();
	}

	/**
	 * 
	 * @Description: 重置任务
	 * 
	 */
	public void resetTask(DownloadTask task) {
		// 调用下载管理中的重置任务
		downloadManager.resetTask(task);
	}

	/**
	 * 
	 * @Description: 停止下载任务
	 * 
	 */
	public void cancelTask(DownloadTask task) {
		// 调用下载管理中的停止下载任务
		downloadManager.stopDownload(task, false);
	}

	/**
	 * 
	 * @Description: 恢复任务
	 * 
	 */
	public void retryTask(DownloadTask task) {
		downloadManager.resumeDownload(task);
	}

}
