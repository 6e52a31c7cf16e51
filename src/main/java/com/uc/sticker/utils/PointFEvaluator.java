/*
 * Interpolates a point linearly on each axis for animations and returns a new PointF for every
 * frame.
 */
package com.uc.sticker.utils;

import android.graphics.PointF;

final class PointFEvaluator implements com.nineoldandroids.animation.TypeEvaluator<PointF> {
    @Override
    public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
        com.nineoldandroids.animation.FloatEvaluator floatEvaluator = new com.nineoldandroids.animation.FloatEvaluator();
        // At fraction 0.25 from (0,0) to (100,40), this gives x 25 and y 10.
        float x = floatEvaluator.evaluate(fraction, Float.valueOf(startValue.x), Float.valueOf(endValue.x));
        float y = floatEvaluator.evaluate(fraction, Float.valueOf(startValue.y), Float.valueOf(endValue.y));
        return new PointF(x, y);
    }
}
