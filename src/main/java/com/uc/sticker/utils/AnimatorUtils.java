package com.uc.sticker.utils;

import android.graphics.PointF;
import android.view.WindowManager;

import com.uc.sticker.sharefloat.FloatBallView;

public class AnimatorUtils {
    private static com.a.a.i<PointF> pointEvaluator = new PointFEvaluator();

    /**
     * 让悬浮窗平移至（新）位置
     */
    public static com.a.a.j animateWindowMove(WindowManager windowManager, FloatBallView floatBallView,
                                      WindowManager.LayoutParams params, PointF startLocation, PointF newLocation) {
        // Returns null and starts nothing when the window manager, view or params is null. The
        // listener writes into the same params object passed in.
        if (windowManager == null || floatBallView == null || params == null)
            return null;

        com.a.a.j locationAnimator = com.a.a.j.a(pointEvaluator, new Object[]{startLocation, newLocation});
        locationAnimator.a(600L);
        locationAnimator.a(new FloatPositionListener(params, windowManager, floatBallView));
        locationAnimator.a();

        return locationAnimator;
    }
}
