/*
 * Handler that completes a looping ViewPagerDot wrap. Message 0 jumps to page 1 and message 1
 * jumps to page count - 2; each first updates the dot, then moves the pager without animation.
 */
package com.uc.sticker.ui.widget;

import android.os.Handler;
import android.os.Message;

class ViewPagerLoopHandler extends Handler {
    final ViewPagerDot dotView;

    ViewPagerLoopHandler(ViewPagerDot dotView) {
        this.dotView = dotView;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            dotView.setPage(1);
            dotView.viewPager.setCurrentItem(1, false);
        } else if (msg.what == 1) {
            dotView.setPage(dotView.count - 2);
            dotView.viewPager.setCurrentItem(dotView.count - 2, false);
        }
    }
}
