package com.uc.sticker.download.task;

class TaskReset implements Runnable {

    final DownloadManager downloader;
    final DownloadTask task;

    TaskReset(DownloadManager downloadManager, DownloadTask downloadTask) {
        this.downloader = downloadManager;
        this.task = downloadTask;
    }

    @Override
    public void run() {
        // Deletes the task and resets it, then creates it again through the manager.
        downloader.deleteTask(task, true);
        task.reset();
        downloader.createTask(task);
    }
}
