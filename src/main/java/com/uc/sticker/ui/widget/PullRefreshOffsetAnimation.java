/*
 * Animation that moves a PullRefreshLayout's content from initialOffset toward targetOffset, one
 * frame at a time, through offsetContent.
 */
package com.uc.sticker.ui.widget;

import android.view.animation.Animation;
import android.view.animation.Transformation;

class PullRefreshOffsetAnimation extends Animation {
    final PullRefreshLayout layout;

    PullRefreshOffsetAnimation(PullRefreshLayout layout) {
        this.layout = layout;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear interpolation: with initialOffset 200, targetOffset 50 and interpolatedTime 0.5,
        // targetTop is 200 - 75 = 125.
        int targetTop = layout.initialOffset
                - (int) ((layout.initialOffset - layout.targetOffset) * interpolatedTime);
        // A delta from the content's current top is passed, not the absolute target position.
        int offset = targetTop - layout.contentView.getTop();

        layout.offsetContent(offset, false);
    }

}
