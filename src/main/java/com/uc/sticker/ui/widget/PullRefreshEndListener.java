/*
 * Listener for a PullRefreshLayout animation. It shows the progress view when the animation
 * starts. When the animation ends, it notifies the layout's refresh listener if the layout is
 * still refreshing and notifyOnEnd is set; otherwise it hides the progress view and resets the
 * layout.
 */
package com.uc.sticker.ui.widget;

import android.view.View;
import android.view.animation.Animation;

class PullRefreshEndListener implements Animation.AnimationListener {
    final PullRefreshLayout layout;

    PullRefreshEndListener(PullRefreshLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        layout.progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (layout.refreshing) {
            if (layout.notifyOnEnd && layout.endListener != null) {
                layout.endListener.onRefresh();
            }
        } else {
            layout.progressView.setVisibility(View.GONE);
            layout.reset();
        }
        // Runs in both branches, so the layout's currentOffset matches the content's actual top
        // once the animation has finished.
        layout.currentOffset = layout.contentView.getTop();
    }

}
