package com.uc.sticker.download.task;

/**
 * Runnable that records a new size for one segment of the file at path.
 */
class DeleteFileTask implements Runnable{
    
    final DownloadManager owner;
    final String path;
    final DownloadSegment item;
    final int fileSize;
    
    DeleteFileTask(DownloadManager owner,String path,DownloadSegment item,int fileSize){
        this.owner = owner;
        this.path = path;
        this.item = item;
        this.fileSize = fileSize;
    }
    

    @Override
    public void run() {
        // The segment is identified by path plus the segment id; the size is the one captured at
        // construction.
        int ret = owner.taskStore.updateSegmentSize(path,item.getSegId(), fileSize);
        if(ret == 0) {
            
        }
    }

}
