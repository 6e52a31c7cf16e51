/*
 * Scroller whose five-argument startScroll scales the requested duration by a settable factor, so
 * callers that pass fixed durations can be slowed down or sped up.
 */
package com.uc.sticker.ui.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class DurationScaleScroller extends Scroller {
    private double scaleFactor = 1;

    public DurationScaleScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setScaleFactor(double factor) {
        scaleFactor = factor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The product is truncated toward zero: factor 1.5 with duration 250 gives 375 ms, and the
        // default factor 1 leaves durations unchanged.
        int realDur = (int) (scaleFactor * duration);
        super.startScroll(startX, startY, dx, dy, realDur);
    }
}
