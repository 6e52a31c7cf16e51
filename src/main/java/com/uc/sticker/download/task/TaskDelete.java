/*
 * Deletes one download task. An active task is stopped first and its state set to 7. Then its
 * stored record, map entry, files and saved segments are removed, and a finish code reports the
 * outcome.
 */
package com.uc.sticker.download.task;

import com.uc.sticker.utils.Logger;

class TaskDelete implements Runnable {

    final DownloadManager downloader;
    final DownloadTask task;
    final boolean deleteFile;

    TaskDelete(DownloadManager downloadManager, DownloadTask downloadTask, boolean deleteFile) {
        this.downloader = downloadManager;
        this.task = downloadTask;
        this.deleteFile = deleteFile;
    }

    @Override
    public void run() {
        if (task != null) {
            Logger.logDebug("Downloader", "deleteDownloadTask");
            if (task.isActiveStatus()) {
                downloader.stopDownloadByUrl(task.getUrl(), true);
            }
            downloader.updateState(task, 7, 0);
            int retDelete = downloader.taskStore.deleteTask(task.getUrl());
            // If the record delete fails, the map entry and files stay and code 6 is posted.
            if (retDelete == 0) {
                downloader.taskMap.remove(task.getUrl());
                task.deleteFiles(deleteFile);
                // The segment map entry is dropped only when the stored segments were deleted, and
                // the removal holds segmentMap's lock.
                if (downloader.taskStore.deleteSegments(task.getUrl()) == 0) {
                    synchronized (downloader.segmentMap) { downloader.segmentMap.remove(task.getUrl()); }
                }
                Logger.logDebug("DownloadTaskChangeTag.DELETE_DTASK_SUCCESS");
                downloader.postTaskFinish(task, 8);
                return ;
            }
            Logger.logDebug("DownloadTaskChangeTag.DELETE_DTASK_FAILED");
            downloader.postTaskFinish(task, 6);
            return;
        }
        Logger.logDebug("DownloadTaskChangeTag.DELETE_DTASK_NOT_EXIST");
        // A null task reports code 7 with no task attached.
        downloader.postTaskFinish(null, 7);

    }
}
