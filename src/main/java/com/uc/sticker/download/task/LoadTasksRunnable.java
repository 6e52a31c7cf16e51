/*
 * Queries every task from the store and installs the result as the manager's task cache, replacing
 * the null that readers check for.
 */
package com.uc.sticker.download.task;

import android.support.v4.util.ArrayMap;

class LoadTasksRunnable implements Runnable {

    final DownloadManager manager;

    LoadTasksRunnable(DownloadManager manager) {
		this.manager = manager;
	}

    @Override
    public void run() {
        ArrayMap<String, DownloadTask> tasks = manager.taskStore
                .queryAllTasks();
        manager.taskMap = tasks;
    }
}
