/*
 * Captures one task and its state code at construction. When run, it delivers them to the batch
 * listeners' onTaskChanged through the dispatcher, on whichever thread runs it.
 */
package com.uc.sticker.download.task;

/**
 * Forwards a task and state to dispatcher.notifyTaskStatus when run.
 */
class NotifyTaskStatusTask implements Runnable{
    
    final DownloadManager owner;
    final DownloadTask task;
    final int state;
    
    NotifyTaskStatusTask(DownloadManager owner,DownloadTask task,int state){
        this.owner = owner;
        this.task = task;
        this.state = state;
    }
    

    @Override
    public void run() {
       owner.dispatcher.notifyTaskStatus(task,state);
    }
}
