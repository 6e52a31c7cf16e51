/*
 * Wraps a DownloadAnimationView so that running this Runnable starts the view's enter animation
 * through playEnterAnimation.
 */
package com.uc.sticker.ui.widget;

class DownloadAnimationRunnable implements Runnable {
    final DownloadAnimationView view;

    DownloadAnimationRunnable(DownloadAnimationView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.playEnterAnimation();
    }

}
