/*
 * Writes a task's downloaded byte count to the store under its url; DownloadManager.updateProgress
 * queues this after setting the in-memory size and posting progress.
 */
package com.uc.sticker.download.task;

class UpdateProgressRunnable implements Runnable {

    final DownloadManager manager;
    final DownloadTask task;
    final int downloadSize;

    UpdateProgressRunnable(DownloadManager manager, DownloadTask task, int downloadSize) {
        this.manager = manager;
        this.task = task;
        this.downloadSize = downloadSize;
    }

    @Override
    public void run() {
        if (manager.taskStore.updateDownloadSize(task.getUrl(), downloadSize) == 0) {

        }
    }
}
