/*
 * Runnable posted to the main handler that makes the owning fragment's download-all and album
 * progress layouts visible.
 */
package com.uc.sticker.ui.fragment;

import android.view.View;

class AlbumProgressTask implements Runnable {
    final AlbumDownloadTask task;
    AlbumProgressTask(AlbumDownloadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.fragment.downloadAllLayout.setVisibility(View.VISIBLE);
        task.fragment.albumProgressLayout.setVisibility(View.VISIBLE);
    }
}
