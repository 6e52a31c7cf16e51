/*
 * Captures a task list and a count at construction, then passes both to the owner's dispatcher
 * when run. Only the list reference is kept, so later changes to the list appear in the
 * notification.
 */
package com.uc.sticker.download.task;

import java.util.List;

/**
 * Forwards the task list and processCount to dispatcher.notifyBatch when run.
 */
class NotifyBatchTask implements Runnable{
    
    final DownloadManager owner;
    final List tasks;
    final int processCount;
    
    NotifyBatchTask(DownloadManager owner,List tasks,int processCount){
        this.owner = owner;
        this.tasks = tasks;
        this.processCount = processCount;
    }
    
    @Override
    public void run() {
        owner.dispatcher.notifyBatch(tasks, processCount);
    }
}
