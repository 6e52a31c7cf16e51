package com.uc.sticker.download.task;

import java.util.List;

/**
 * Runnable that passes the whole list to taskStore.updateSegments in a single call.
 */
class UpdateSegmentsTask implements Runnable{
    
    final DownloadManager owner;
    final List segments;
    
    UpdateSegmentsTask(DownloadManager owner,List segments){
        this.owner = owner;
        this.segments = segments;
    }
    
    @Override
    public void run() {
        int ret = owner.taskStore.updateSegments(segments);
        if(ret == 0) {
            
        }
    }

}
