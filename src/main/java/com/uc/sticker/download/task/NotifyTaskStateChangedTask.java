package com.uc.sticker.download.task;

/**
 * Forwards a task and its new state to dispatcher.notifyTaskStateChanged when run.
 */
class NotifyTaskStateChangedTask implements Runnable{
    
    final DownloadManager owner;
    final DownloadTask task;
    final int state;
    
    /**
     * The state is fixed here and cannot change before delivery.
     */
    NotifyTaskStateChangedTask(DownloadManager owner,DownloadTask task,int state){
        this.owner = owner;
        this.task = task;
        this.state = state;
    }
    
    @Override
    public void run() {
        owner.dispatcher.notifyTaskStateChanged(task, state);
    }
}
