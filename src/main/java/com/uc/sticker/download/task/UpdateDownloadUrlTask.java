/*
 * Defers one store write: the fields are fixed at construction and read only in run, so the URL
 * written is the one captured when this object was built.
 */
package com.uc.sticker.download.task;

/**
 * Runnable that stores downloadUrl against the task's URL in taskStore.
 */
class UpdateDownloadUrlTask implements Runnable{
    
    final DownloadManager owner;
    final DownloadTask task;
    final String downloadUrl;
    
    UpdateDownloadUrlTask(DownloadManager owner,DownloadTask task,String downloadUrl){
        this.owner = owner;
        this.task = task;
        this.downloadUrl = downloadUrl;
    }

    @Override
    public void run() {
        int ret = owner.taskStore.updateDownloadUrl(task.getUrl(),downloadUrl);
        if(ret == 0) {
            
        }
    }
}
