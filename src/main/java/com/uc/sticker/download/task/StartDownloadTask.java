/*
 * Stores a task's file size, resume flag and extended string, keyed by URL, and then announces
 * that the task has started. Listeners hear about the start only when the store write succeeds.
 */
package com.uc.sticker.download.task;

import com.uc.sticker.utils.Logger;

class StartDownloadTask implements Runnable{
    
    final DownloadManager owner;
    final DownloadTask task;
    final int fileSize;
    final boolean resume;
    
    StartDownloadTask(DownloadManager owner,DownloadTask task,int fileSize,boolean resume){
        this.owner = owner;
        this.task = task;
        this.fileSize = fileSize;
        this.resume = resume;
    }

    @Override
    public void run() {
        // The URL identifies the row; fileSize, resume and the extended string are stored with it.
        int ret = owner.taskStore.updateFileSize(task.getUrl(),fileSize,resume,task.toExtendString());
        // Only a zero return counts as success. Any other value logs a write error and skips
        // postTaskStarted, so no start event is sent.
        if(ret == 0) {
            Logger.logError("Downloader", "下载开始:"+task.getName());   
            owner.postTaskStarted(task);
        }else {
            Logger.logError("Downloader", "下载开始发生写入数据错误:"+task.getName());
        }
    }
}
