/*
 * Listener for a PullRefreshLayout animation. When the animation ends, it hides the progress view
 * and records the content's final top as the layout's currentOffset; start and repeat do nothing.
 */
package com.uc.sticker.ui.widget;

import android.view.View;
import android.view.animation.Animation;

class PullRefreshResetListener implements Animation.AnimationListener {
    final PullRefreshLayout layout;

    PullRefreshResetListener(PullRefreshLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        layout.progressView.setVisibility(View.GONE);
        layout.currentOffset = layout.contentView.getTop();
    }

}
