package com.uc.sticker.download.task;

import java.util.Iterator;

/**
 * Periodic pass over taskMap that moves tasks to new states through owner.updateState.
 */
class ProgressCheckTask implements Runnable{
    
    final DownloadManager owner;
    
    ProgressCheckTask(DownloadManager owner){
        this.owner = owner;
    }
    
    @Override
    public void run() {
        Iterator<String> it = owner.taskMap.keySet().iterator();
        while(it.hasNext()) {
            String key = it.next();
            DownloadTask task = owner.taskMap.get(key);
            // Read once, so the second check below still sees the value from before the first
            // update.
            final int status = task.getStatus();
            if(status == 1 || status == 2) {
                owner.updateState(task, 6, 13);
            }
            // Runs even if the task was just updated above. A zero fileSize never matches, and status
            // 5 is left alone.
            if(task.getDownloadedSize() == task.getFileSize() && task.getFileSize() != 0 && status != 5) {
                owner.updateState(task, 4, 0);
            }
        }
    }

}
