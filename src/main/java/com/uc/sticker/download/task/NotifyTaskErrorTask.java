package com.uc.sticker.download.task;

/**
 * Forwards a task and error code to recordStore.notifyTaskError when run.
 */
class NotifyTaskErrorTask implements Runnable{
    
    final DownloadManager owner;
    final DownloadTask task;
    final int errorCode;
    
    /**
     * The error code is fixed here and cannot change before delivery.
     */
    NotifyTaskErrorTask(DownloadManager owner,DownloadTask task,int errorCode){
        this.owner = owner;
        this.task = task;
        this.errorCode = errorCode;
    }
    
    @Override
    public void run() {
        owner.recordStore.notifyTaskError(task, errorCode);
    }
}
