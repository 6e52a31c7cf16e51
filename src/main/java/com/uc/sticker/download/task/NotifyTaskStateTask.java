package com.uc.sticker.download.task;

/**
 * Forwards a task and status to recordStore.notifyTaskState when run.
 */
class NotifyTaskStateTask implements Runnable{
    
    final DownloadManager owner;
    final DownloadTask task;
    final int status;
    
    NotifyTaskStateTask(DownloadManager owner,DownloadTask task,int status){
        this.owner = owner;
        this.task = task;
        this.status = status;
    }
    
    @Override
    public void run() {
        owner.recordStore.notifyTaskState(task, status);
    }
}
