package com.uc.sticker.download.task;

/**
 * Forwards a start event for one task to dispatcher when run.
 */
class NotifyTaskStartTask implements Runnable{
    
    final DownloadManager owner;
    final DownloadTask task;
    
    NotifyTaskStartTask(DownloadManager owner,DownloadTask task){
        this.owner = owner;
        this.task = task;
    }
    
    @Override
    public void run() {
        owner.dispatcher.notifyTaskStarted(task);
    }
}
