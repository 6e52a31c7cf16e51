package com.uc.sticker.download.task;

import java.util.List;

/**
 * Runnable that passes the whole list to taskStore.updateSegments in a single call.
 */
class ClearTaskListTask implements Runnable{
    
    final DownloadManager owner;
    final List tasks;
    
    ClearTaskListTask(DownloadManager owner,List tasks){
        this.owner = owner;
        this.tasks = tasks;
    }
    
    @Override
    public void run() {
        int ret = owner.taskStore.updateSegments(tasks);
        if(ret == 0) {
            
        }
    }

}
