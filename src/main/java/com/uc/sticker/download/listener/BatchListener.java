/*
 * Callback contract for batch-level download events, which DownloadDispatcher invokes while
 * holding its batch listener list lock.
 */
package com.uc.sticker.download.listener;

import com.uc.sticker.download.task.DownloadTask;

import java.util.List;

public interface BatchListener {
	
	void onBatchUpdated(List<DownloadTask> active,int processCount);
	
	void onTaskChanged(DownloadTask task,int state);
	
	void onTaskDeleted(DownloadTask task,int state);
}
