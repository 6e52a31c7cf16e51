/*
 * Removes a batch of download tasks in one step: their stored records are deleted first, and the
 * tasks are changed locally only when that store call succeeds.
 */
package com.uc.sticker.download.task;

import java.util.List;

class TaskBatchRemove implements Runnable {

    final boolean deleteFile;
    final DownloadManager downloader;
    final List tasks;

    TaskBatchRemove(DownloadManager downloadManager, List downloadTaskList, boolean deleteFile) {
        this.downloader = downloadManager;
        this.tasks = downloadTaskList;
        this.deleteFile = deleteFile;
    }

    @Override
    public void run() {
        int ret = downloader.taskStore.deleteTasks(tasks);
        // A return of 0 means the store deleted the records; any other value leaves statuses,
        // files and the URL map untouched and only posts code 10.
        if (ret == 0) {
            for (DownloadTask task : (List<DownloadTask>) tasks) {
                task.setStatus(7);
                task.deleteFiles(deleteFile);
                downloader.taskMap.remove(task.getUrl());
            }
            downloader.postTaskListUpdate(tasks, 9);
        } else {
            downloader.postTaskListUpdate(tasks, 10);
        }
    }
}
