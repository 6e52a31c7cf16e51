/*
 * Applies each animated point to a floating window. On every animation frame it writes the point
 * into the shared layout params and asks the window manager to lay out the ball view again.
 */
package com.uc.sticker.utils;

import android.graphics.PointF;
import android.view.WindowManager;

import com.uc.sticker.sharefloat.FloatBallView;

final class FloatPositionListener implements com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener {
    final WindowManager.LayoutParams params;
    final WindowManager windowManager;
    final FloatBallView floatBallView;

    FloatPositionListener(WindowManager.LayoutParams params, WindowManager windowManager, FloatBallView floatBallView) {
        this.params = params;
        this.windowManager = windowManager;
        this.floatBallView = floatBallView;
    }

    @Override
    public void onAnimationUpdate(com.nineoldandroids.animation.ValueAnimator animator) {
        PointF pointF = (PointF) animator.getAnimatedValue();
        // The cast truncates toward zero, so 10.7 places the window at 10.
        params.x = (int) pointF.x;
        params.y = (int) pointF.y;
        windowManager.updateViewLayout(floatBallView, params);
    }
}
