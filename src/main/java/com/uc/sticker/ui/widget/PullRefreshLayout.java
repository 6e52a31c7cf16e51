package com.uc.sticker.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

/**
 * A layout whose content can be pulled down to refresh. PullRefreshOffsetAnimation moves the
 * content between initialOffset and targetOffset, PullRefreshProgressAnimation moves it back to
 * the top, and the end and reset listeners show or hide progressView when they finish.
 */
public class PullRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    View contentView;
    View progressView;
    int initialOffset;
    int targetOffset;
    int currentOffset;
    boolean refreshing;
    boolean notifyOnEnd;
    OnRefreshListener endListener;

    public PullRefreshLayout(Context context) {
        super(context);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // progress runs from 0 to 1 while the content goes from initialOffset back to the top.
    void applyProgress(float progress) {
        int targetTop = initialOffset - (int) (initialOffset * progress);
        offsetContent(targetTop - contentView.getTop(), false);
    }

    void offsetContent(int offset, boolean requiresUpdate) {
        contentView.offsetTopAndBottom(offset);
        currentOffset = contentView.getTop();
        if (requiresUpdate) {
            invalidate();
        }
    }

    // Animates the content back to the top; PullRefreshResetListener hides the progress view.
    void reset() {
        initialOffset = currentOffset;
        Animation animation = new PullRefreshProgressAnimation(this);
        animation.setAnimationListener(new PullRefreshResetListener(this));
        contentView.clearAnimation();
        contentView.startAnimation(animation);
    }
}
