package com.uc.sticker.download.task;

/**
 * Runnable that stores path against the task's URL in taskStore.
 */
class CancelTask implements Runnable{
    
    final DownloadManager owner;
    final DownloadTask task;
    final String path;
    
    CancelTask(DownloadManager owner,DownloadTask task,String path){
        this.owner = owner;
        this.task = task;
        this.path = path;
    }

    @Override
    public void run() {
        int ret = owner.taskStore.updateDownloadUrl(task.getUrl(),path);
        if(ret == 0) {
            
        }
    }
}
