/*
 * Process-wide hub that keeps two listener lists: one for per-task start, progress and state
 * events (TaskListener) and one for batch, status and delete events (BatchListener). Each notify
 * call reaches every registered listener in registration order, on the caller's thread.
 * Registration methods lock both the dispatcher and the list. Notify methods lock only the list,
 * so listeners run while that list's monitor is held.
 */
package com.uc.sticker.download.listener;

import com.uc.sticker.download.task.DownloadTask;

import java.util.ArrayList;
import java.util.List;

public class DownloadDispatcher {

	/**
	 * volatile lets the double-checked lock in getInstance publish a fully constructed instance to
	 * other threads.
	 */
	private static volatile DownloadDispatcher instance = null;
	private List<TaskListener> taskListeners = new ArrayList<TaskListener>();
	private List<BatchListener> batchListeners = new ArrayList<BatchListener>();

	private DownloadDispatcher() {
	}

	/**
	 * The outer null test skips the class lock once the instance exists. The inner test stops two
	 * threads that both saw null from each creating an instance.
	 */
	public static DownloadDispatcher getInstance() {
		if (instance == null) {
			synchronized (DownloadDispatcher.class) {
				if (instance == null) {
					instance = new DownloadDispatcher();
				}
			}
		}
		return instance;
	}

	/**
	 * Null and duplicate registrations throw instead of being ignored. contains decides duplicates
	 * through the listener's equals.
	 */
	public synchronized void addTaskListener(TaskListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("The listener is null.");
		}

		synchronized (taskListeners) {
			if (taskListeners.contains(listener)) {
				throw new IllegalStateException("Listener " + listener
						+ " is already registered.");
			}
			taskListeners.add(listener);
		}
	}

	public synchronized void addBatchListener(BatchListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("The listener is null.");
		}

		synchronized (batchListeners) {
			if (batchListeners.contains(listener)) {
				throw new IllegalStateException("Listener " + listener
						+ " is already registered.");
			}
			batchListeners.add(listener);
		}
	}

	public synchronized void removeTaskListener(TaskListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("The listener is null.");
		}

		synchronized (taskListeners) {
			// indexOf followed by remove(int) removes only the first matching entry. Removing a
			// listener that was never added throws rather than doing nothing.
			int index = taskListeners.indexOf(listener);

			if (index == -1) {
				throw new IllegalStateException("Listener " + listener
						+ " was not registered.");
			}
			taskListeners.remove(index);
		}
	}

	public synchronized void removeBatchListener(BatchListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("The listener is null.");
		}

		synchronized (batchListeners) {
			int index = batchListeners.indexOf(listener);

			if (index == -1) {
				throw new IllegalStateException("Listener " + listener
						+ " was not registered.");
			}
			batchListeners.remove(index);
		}
	}

	/**
	 * Listeners are called on the caller's thread with the list lock held, so add and remove calls
	 * from other threads wait until every listener has returned. An exception from one listener
	 * ends the loop, and later listeners miss the event.
	 */
	public void notifyTaskStarted(DownloadTask task) {
		synchronized (taskListeners) {
			for (TaskListener listener : taskListeners) {
				listener.onTaskStarted(task);
			}
		}
	}

	public void notifyTaskProgress(DownloadTask task,int downloadedSize) {
		synchronized (taskListeners) {
			for (TaskListener listener : taskListeners) {
				listener.onTaskProgress(task,downloadedSize);
			}
		}
	}
	
	public void notifyTaskStateChanged(DownloadTask task,int state) {
		synchronized (taskListeners) {
			for (TaskListener listener : taskListeners) {
				listener.onTaskStateChanged(task,state);
			}
		}
	}
	
	/**
	 * Routes to the batch listeners' onTaskChanged. Per-task listeners receive state changes only
	 * through notifyTaskStateChanged.
	 */
	public void notifyTaskStatus(DownloadTask task, int state) {
		synchronized (batchListeners) {
			for (BatchListener listener : batchListeners) {
				listener.onTaskChanged(task, state);
			}
		}
	}

	/**
	 * Goes to BatchListener.onTaskDeleted with the given state.
	 */
	public void notifyTaskDeleted(DownloadTask task, int state) {
		synchronized (batchListeners) {
			for (BatchListener listener : batchListeners) {
				listener.onTaskDeleted(task, state);
			}
		}
	}
	
	/**
	 * The same list object goes to every batch listener, so a change one listener makes to it is
	 * seen by the listeners after it.
	 */
	public void notifyBatch(List<DownloadTask> active,int processCount) {
		synchronized (batchListeners) {
			for (BatchListener listener : batchListeners) {
				listener.onBatchUpdated(active, processCount);
			}
		}
	}
}
