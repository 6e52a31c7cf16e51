package com.uc.sticker.download.task;

class TaskStart implements Runnable {

    final DownloadManager downloader;
    final DownloadTask task;

    TaskStart(DownloadManager downloadManager, DownloadTask downloadTask) {
        this.downloader = downloadManager;
        this.task = downloadTask;
    }

    @Override
    public void run() {
        // Marks the task paused and resets it, then removes it through the manager.
        downloader.setTaskPaused(task, true);
        task.reset();
        downloader.deleteTask(task);
    }
}
