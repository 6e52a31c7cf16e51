/*
 * Moves a floating ball window smoothly between two screen points. A shared point evaluator
 * produces the in-between positions, and an update listener writes each frame into the window's
 * layout params and lays the view out again.
 */
package com.uc.sticker.utils;

import android.graphics.PointF;
import android.view.WindowManager;

import com.uc.sticker.sharefloat.FloatBallView;

public class AnimatorUtils {
    private static com.nineoldandroids.animation.TypeEvaluator<PointF> pointEvaluator = new PointFEvaluator();

    /**
     * 让悬浮窗平移至（新）位置
     */
    public static com.nineoldandroids.animation.ValueAnimator animateWindowMove(WindowManager windowManager, FloatBallView floatBallView,
                                      WindowManager.LayoutParams params, PointF startLocation, PointF newLocation) {
        // If the window manager, view or params is missing, no animation starts and the method
        // returns null, so callers must check the result.
        if (windowManager == null || floatBallView == null || params == null)
            return null;

        com.nineoldandroids.animation.ValueAnimator locationAnimator = com.nineoldandroids.animation.ValueAnimator.ofObject(pointEvaluator, new Object[]{startLocation, newLocation});
        locationAnimator.setDuration(600L);
        locationAnimator.addUpdateListener(new FloatPositionListener(params, windowManager, floatBallView));
        locationAnimator.start();

        return locationAnimator;
    }
}
