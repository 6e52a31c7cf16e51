package com.uc.sticker.download.task;

/**
 * Forwards a task and state to recordStore.notifyTaskUpdate when run.
 */
class NotifyTaskUpdateTask implements Runnable{
    
    final DownloadManager owner;
    final DownloadTask task;
    final int state;
    
    NotifyTaskUpdateTask(DownloadManager owner,DownloadTask task,int state){
        this.owner = owner;
        this.task = task;
        this.state = state;
    }
    
    @Override
    public void run() {
        owner.recordStore.notifyTaskUpdate(task, state);
    }
}
