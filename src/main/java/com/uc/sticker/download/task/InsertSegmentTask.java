/*
 * Runnable that writes one DownloadSegment through the owning DownloadManager's
 * taskStore.insertSegment, on whichever thread executes it.
 */
package com.uc.sticker.download.task;

class InsertSegmentTask implements Runnable{
    
    final DownloadManager owner;
    final DownloadSegment item;
    
    InsertSegmentTask(DownloadManager owner,DownloadSegment item){
        this.owner = owner;
        this.item = item;
    }
    


    @Override
    public void run() {
        int ret = owner.taskStore.insertSegment(item);
        if(ret == 0) {
            
        }
    }

}
