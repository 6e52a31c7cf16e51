/*
 * Registers a new download task and starts it. The task is rejected with code 1 when its download
 * URL is empty, storage is not mounted, or the store insert fails. A task whose key the manager
 * already knows is not inserted; the existing task is reported with code 2 instead.
 */
package com.uc.sticker.download.task;

import android.text.TextUtils;

import com.uc.sticker.common.StickerApp;
import com.uc.sticker.download.DownloadPaths;
import com.uc.sticker.utils.Logger;
import com.uc.sticker.utils.StorageUtils;

class TaskCreate implements Runnable {

    final DownloadManager downloader;
    final DownloadTask task;

    TaskCreate(DownloadManager downloadManager, DownloadTask downloadTask) {
        this.downloader = downloadManager;
        this.task = downloadTask;
    }

    @Override
    public void run() {
        Logger.logDebug("Downloader", "createDownloadTask");
        if (task == null) {
            Logger.logError("Downloader", "downloadTaskInfo is null");
            return;
        } else if (TextUtils.isEmpty(task.getDownloadUrl())) {
            // An empty download URL rejects the task with code 1 before any lookup by URL.
            downloader.postTaskUpdate(task,  1);
            Logger.logError("Downloader", "downloadUrl is null");
            return;
        } else {
            // The duplicate lookup uses getUrl, not the download URL checked above, so two tasks
            // with different download URLs but the same key count as duplicates.
            DownloadTask oldInfo = downloader.getTask(task.getUrl());
            if (oldInfo == null) {
                if (StorageUtils.isExternalStorageMounted() == false) {
                    StickerApp.post(new NoSdcardToast(this));
                    downloader.postTaskUpdate(task, 1);
                    return;
                }

                // Paths and the update time are set before the insert so the stored record carries
                // them.
                task.setFilePath(DownloadPaths.getFilePath(task));
                task.setTempFilePath(DownloadPaths.getTempFilePath(task));
                task.setLastUpdateTime(System.currentTimeMillis());
                int retInsert = downloader.taskStore.insertTask(task);
                // Only after a successful insert (0) is the task put in the URL map, announced
                // with code 3 and started, so the map never holds a task the store rejected.
                if (retInsert == 0) {
                    downloader.taskMap.put(task.getUrl(), task);
                    downloader.postTaskUpdate(task, 3);
                    Logger.logDebug("Downloader", task.getName() + " is create successful");
                    downloader.startDownload(task);
                    return;
                }
                downloader.postTaskUpdate(task, 1);
                Logger.logError("Downloader", task.getName() + " is create fail");
                return;
            }
            downloader.postTaskUpdate(oldInfo, 2);
            Logger.logError("Downloader", task.getName() + " is exist");
        }
    }
}
