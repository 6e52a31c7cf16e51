/*
 * Runnable that writes a batch of segments in one taskStore.insertSegments call on the executing
 * thread. Because the list is a CopyOnWriteArrayList, other threads can add to it without a
 * ConcurrentModificationException.
 */
package com.uc.sticker.download.task;

import java.util.concurrent.CopyOnWriteArrayList;

class InsertSegmentsTask implements Runnable{
    
    final DownloadManager owner;
    final CopyOnWriteArrayList items;
    
    InsertSegmentsTask(DownloadManager owner,CopyOnWriteArrayList items){
        this.owner = owner;
        this.items = items;
    }
    

    @Override
    public void run() {
        int ret = owner.taskStore.insertSegments(items);
        if(ret == 0) {
            
        }
    }

}
