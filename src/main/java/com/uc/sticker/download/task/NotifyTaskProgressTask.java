package com.uc.sticker.download.task;

/**
 * Forwards a task and its downloaded size to dispatcher.notifyTaskProgress when run.
 */
class NotifyTaskProgressTask implements Runnable{
    
    final DownloadManager owner;
    final DownloadTask task;
    final int downloadedSize;
    
    NotifyTaskProgressTask(DownloadManager owner,DownloadTask task,int downloadedSize){
        this.owner = owner;
        this.task = task;
        this.downloadedSize = downloadedSize;
    }
    
    @Override
    public void run() {
        owner.dispatcher.notifyTaskProgress(task, downloadedSize);
    }
}
