/*
 * Saves a download task's current fields to the task store, then posts state code 12 for it.
 */
package com.uc.sticker.download.task;

import com.uc.sticker.utils.Logger;

class TaskUpdate implements Runnable {

    final DownloadManager downloader;
    final DownloadTask task;

    TaskUpdate(DownloadManager downloadManager, DownloadTask downloadTask) {
        this.downloader = downloadManager;
        this.task = downloadTask;
    }

    @Override
    public void run() {
        int ret = downloader.taskStore.saveTask(task);
        // Success and failure both post code 12; only the log line shows whether the save returned
        // 0.
        if (ret == 0) {
            downloader.postTaskState(task, 12);
            Logger.logDebug("Downloader", task.getName() + " is update successful");
            return;
        }
        downloader.postTaskState(task, 12);
        Logger.logError("Downloader", task.getName() + " is update fail");
    }
}
