/*
 * Runs download tasks on a pool of DownloadWorker threads that all take from one
 * LinkedBlockingQueue. addTask enqueues a task that is neither queued nor running and starts a
 * worker while the live worker count is below DownloadPaths.getDownloadCount. Each worker takes a
 * task, runs a SegmentDownloader on it, then takes the next. A change to the "download_count"
 * preference pauses or resumes existing workers and starts new ones to match the new count.
 */
package com.uc.sticker.download.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.ConditionVariable;

import com.uc.sticker.common.StickerApp;
import com.uc.sticker.download.DownloadPaths;
import com.uc.sticker.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadScheduler implements SharedPreferences.OnSharedPreferenceChangeListener {

	private static DownloadScheduler instance = null;

	LinkedBlockingQueue<DownloadTask> taskQueue = new LinkedBlockingQueue<DownloadTask>();

	private ArrayList<DownloadWorker> workers = new ArrayList<DownloadWorker>();

	private Context context;

	private DownloadScheduler() {
		context = StickerApp.getContext();
		SharedPreferences prefs = context.getSharedPreferences(PrefsUtils.prefsName, Context.MODE_PRIVATE);
		// Registering in the constructor means the preference listener is active as soon as
		// getInstance first builds the scheduler.
		prefs.registerOnSharedPreferenceChangeListener(this);
	}
	public static DownloadScheduler getInstance() {
		if (instance == null) {
			synchronized (DownloadScheduler.class) {
				if (instance == null) {
					instance = new DownloadScheduler();
				}
			}
		}
		return instance;
	}

	public void cancelTask(DownloadTask task, boolean silent) {
		if (task != null) {
			for (DownloadWorker worker : workers) {
				worker.cancelCurrent(task, silent);
			}
		}
	}
	public boolean addTask(DownloadTask task) {
		boolean added = false;
		try {
			// DownloadTask does not override equals, so contains matches only the same object;
			// another object with the same url is caught by the url check against running workers.
			if (!taskQueue.contains(task) && !isTaskRunning(task.getUrl())) {
				taskQueue.put(task);
				added = true;
				int dc = DownloadPaths.getDownloadCount(StickerApp.getContext());
				// Only a live worker is counted, so a worker whose thread ended is replaced when
				// the next task arrives.
				if (getWorkerCount() < dc) {
					startWorker();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return added;
	}
	public boolean isTaskRunning(String url) {
		boolean running = false;
		for (DownloadWorker worker : workers) {
			synchronized(worker) {
				DownloadTask current = worker.getCurrentTask();
				// Locks each worker while reading its current task and compares by url.
				if (null != current && current.getUrl().equals(url)) {
					running = true;
					break;
				}
			}
		}
		return running;
	}

	public LinkedBlockingQueue<DownloadTask> getTaskQueue() {
		return taskQueue;
	}

	public boolean removeTask(DownloadTask task) {
		boolean removed = false;
		if (task != null && taskQueue.contains(task)) {
			removed = taskQueue.remove(task);
		}
		return removed;
	}

	/**
	 * Dead threads are pruned from the list first, so the count returned is of live workers.
	 */
	public int getWorkerCount() {
		Iterator<DownloadWorker> iter = workers.iterator();
		while (iter.hasNext()) {
			Thread thread = iter.next();
			if (!thread.isAlive()) {
				iter.remove();
			}
		}
		return workers.size();
	}
	public void startWorker() {
		final DownloadWorker worker = new DownloadWorker(taskQueue);
		worker.start();
		workers.add(worker);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if (key.equals("download_count")) {
			// 5 is used when the preference has no stored value.
			int future = prefs.getInt(key, 5);
			int current = getWorkerCount();
			int runningWorkerCount = 0;
			for (int i = 0; i < current; i++) {
				DownloadWorker worker = workers.get(i);
				if (!worker.isPaused()) {
					runningWorkerCount += 1;
				}
			}
			if (runningWorkerCount > future) {
				for (int i = future; i < runningWorkerCount; i++) {
					DownloadWorker worker = workers.get(i);
					worker.setPaused(true);
				}
			} else if (runningWorkerCount < future) {
				if (current - runningWorkerCount == 0) {
					int b = future - runningWorkerCount;
					for (int i = 0; i < b; i++) {
						startWorker();
					}
				} else {
					int b = future - current;
					for (int i = runningWorkerCount; i < Math.min(current, future); i++) {
						DownloadWorker worker = workers.get(i);
						worker.setPaused(false);
					}
					for (int i = 0; i < b; i++) {
						startWorker();
					}
				}
			}
		}
	}

	static class DownloadWorker extends Thread {

		private boolean paused = false;

		static final AtomicInteger threadCounter = new AtomicInteger(0);

		private ConditionVariable pauseCondition = new ConditionVariable();

		private LinkedBlockingQueue<DownloadTask> taskQueue;

		private DownloadTask currentTask;

		private SegmentDownloader currentRunner;

		public DownloadWorker(final LinkedBlockingQueue<DownloadTask> provider) {
			super();
			taskQueue = provider;
			setName("WorkThead #" + threadCounter.getAndIncrement());
		}

		/**
		 * The runner is stopped and the thread interrupted, so a blocking call is broken off; run
		 * catches the InterruptedException and goes on to the next task.
		 */
		public void cancelCurrent(DownloadTask task, boolean silent) {
			if (currentRunner != null && currentTask != null) {
				if (currentTask.getUrl().equals(task.getUrl())) {
					currentRunner.stop(silent);
					interrupt();
				}
			}
		}

		/**
		 * 暂停后，线程在取下一个任务前阻塞；暂停时close，恢复时open，唤醒阻塞的线程。
		 */
		public void setPaused(boolean pause) {
			if (paused != pause) {
				paused = pause;
				if (!paused) {
					pauseCondition.open();
				} else {
					pauseCondition.close();
				}
			}
		}

		public boolean isPaused() {
			return paused;
		}

		public DownloadTask getCurrentTask() {
			return currentTask;
		}

		/*
		 * 线程不断从队列中取出任务并下载
		 */
		@Override
		public void run() {
			while (true) {
				try {
					// The pause is only checked before taking a task, so a download already
					// underway runs to its end.
					if (paused) {
						//open()之前，所有调到block()的方法都将被block
						pauseCondition.block();
					}
					// Blocks until a task is queued; this shared queue is what addTask and
					// removeTask work on.
					currentTask = taskQueue.take();
					currentRunner = new SegmentDownloader(currentTask);
					// prepareFile runs only when download returns true.
					if (currentRunner.download()) {
						currentRunner.prepareFile();
					}
					currentRunner = null;
					currentTask = null;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
