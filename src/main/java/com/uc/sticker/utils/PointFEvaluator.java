package com.uc.sticker.utils;

import android.graphics.PointF;

final class PointFEvaluator implements com.a.a.i<PointF> {
    @Override
    public PointF a(float fraction, PointF startValue, PointF endValue) {
        // x and y use the same fraction independently, and each call returns a new PointF.
        com.a.a.c floatEvaluator = new com.a.a.c();
        float x = floatEvaluator.a(fraction, Float.valueOf(startValue.x), Float.valueOf(endValue.x));
        float y = floatEvaluator.a(fraction, Float.valueOf(startValue.y), Float.valueOf(endValue.y));
        return new PointF(x, y);
    }
}
