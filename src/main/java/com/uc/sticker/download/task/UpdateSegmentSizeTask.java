package com.uc.sticker.download.task;

/**
 * Runnable that records a new size for one segment of the file at url.
 */
class UpdateSegmentSizeTask implements Runnable{
    
    final DownloadManager owner;
    final String url;
    final DownloadSegment item;
    final int fileSize;
    
    UpdateSegmentSizeTask(DownloadManager owner,String url,DownloadSegment item,int fileSize){
        this.owner = owner;
        this.url = url;
        this.item = item;
        this.fileSize = fileSize;
    }
    

    @Override
    public void run() {
        // The segment is identified by url plus the segment id; the size is the one captured at
        // construction.
        int ret = owner.taskStore.updateSegmentSize(url,item.getSegId(), fileSize);
        if(ret == 0) {
            
        }
    }

}
