/*
 * Timer task that nudges the ShareWebviewActivity progress bar forward by one step on each run, so
 * the bar keeps creeping toward full while the page is still loading.
 */
package com.uc.sticker.ui.activity;

import java.util.TimerTask;

/**
 * 类描述：进度条计时器任务
 */
class ProgressTimerTask extends TimerTask {

    final ShareWebviewActivity activity;

    ProgressTimerTask(ShareWebviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int val = activity.progressBar.getProgress();
        // The cap stops the bar at 96: a progress of 95 becomes 96, and from 96 upward nothing
        // changes, so only real progress reports can fill the bar.
        if (val <= 95) {
            val++;
            activity.progressBar.setProgress(val);
        }
    }
}
