/*
 * Restarts each cached task in error status 6 through resumeDownload, which queues it with the
 * scheduler; does nothing while the cache is unloaded.
 */
package com.uc.sticker.download.task;

class ResumeTasksRunnable implements Runnable {

    final DownloadManager manager;

    ResumeTasksRunnable(DownloadManager manager) {
		this.manager = manager;
	}

    @Override
    public void run() {
        if (manager.taskMap != null) {
            for (int i = 0; i < manager.taskMap.size(); i++) {
                DownloadTask task = manager.taskMap.valueAt(i);
                if (task.isErrorStatus()) {
                    manager.resumeDownload(task);
                }
            }
        }
    }
}
