/*
 * Animation that forwards each frame's interpolated time to the PullRefreshLayout's applyProgress,
 * so the layout can draw refresh progress over the animation's duration.
 */
package com.uc.sticker.ui.widget;

import android.view.animation.Animation;
import android.view.animation.Transformation;

class PullRefreshProgressAnimation extends Animation {
    final PullRefreshLayout layout;

    PullRefreshProgressAnimation(PullRefreshLayout layout) {
        this.layout = layout;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        layout.applyProgress(interpolatedTime);
    }

}
