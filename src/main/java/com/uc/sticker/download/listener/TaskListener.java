/*
 * Callback contract for per-task start, progress and state events, which DownloadDispatcher fans
 * out under its task listener lock.
 */
package com.uc.sticker.download.listener;

import com.uc.sticker.download.task.DownloadTask;

public interface TaskListener {
	
	void onTaskStarted(DownloadTask task);
	
	void onTaskProgress(DownloadTask task,int downloadedSize);
	
	void onTaskStateChanged(DownloadTask task,int state);
}
