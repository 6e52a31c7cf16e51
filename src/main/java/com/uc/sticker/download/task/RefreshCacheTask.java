/*
 * Reloads all stored segments, grouped by key, from taskStore. The result then replaces the
 * owner's segmentMap in a single assignment rather than being merged into the existing map.
 */
package com.uc.sticker.download.task;

import java.util.concurrent.CopyOnWriteArrayList;

class RefreshCacheTask implements Runnable{
    
    final DownloadManager owner;
    
    RefreshCacheTask(DownloadManager owner){
        this.owner = owner;
    }
    
    @Override
    public void run() {
        android.support.v4.util.ArrayMap<String, CopyOnWriteArrayList<DownloadSegment>> data = owner.taskStore.querySegmentsGrouped();
        owner.segmentMap = data;
    }

}
