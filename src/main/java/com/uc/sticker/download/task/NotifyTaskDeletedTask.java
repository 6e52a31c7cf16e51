package com.uc.sticker.download.task;

/**
 * Forwards a deleted task and the delete result to dispatcher.notifyTaskDeleted when run.
 */
class NotifyTaskDeletedTask implements Runnable{
    
    final DownloadManager owner;
    final DownloadTask task;
    final int state;
    
    NotifyTaskDeletedTask(DownloadManager owner,DownloadTask task,int state){
        this.owner = owner;
        this.task = task;
        this.state = state;
    }
    
    @Override
    public void run() {
        owner.dispatcher.notifyTaskDeleted(task, state);
    }
}
