package com.uc.sticker.download.task;

/**
 * Runnable that records a new size for one segment of the task at url.
 */
class UpdateSegmentSizeTask implements Runnable{
    
    final DownloadManager owner;
    final String url;
    final DownloadSegment item;
    final int size;
    
    UpdateSegmentSizeTask(DownloadManager owner,String url,DownloadSegment item,int size){
        this.owner = owner;
        this.url = url;
        this.item = item;
        this.size = size;
    }
    

    @Override
    public void run() {
        // The segment is identified by url plus the segment id; the size is the one captured at
        // construction.
        int ret = owner.taskStore.updateSegmentSize(url,item.getSegId(), size);
        if(ret == 0) {
            
        }
    }

}
