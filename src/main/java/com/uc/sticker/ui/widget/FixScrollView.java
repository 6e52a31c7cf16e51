/*
 * Caps a scroll view's measured height at a fixed number of density-independent pixels, 300 by
 * default, and keeps the width from the normal measure.
 */
package com.uc.sticker.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.uc.sticker.utils.ScreenUtils;

public class FixScrollView extends ScrollView {

    private int fixHeight = 300;

    public FixScrollView(Context context) {
        super(context);
    }

    public FixScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int height = ScreenUtils.dpToPx(getContext(), fixHeight);
        // Takes the smaller of the natural height and the cap. For example, content measuring 900
        // px against a 600 px cap ends at 600 px and scrolls.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() <= height ? getMeasuredHeight() : height);
    }

    /**
     * The value is in dp and is read at the next measure; no layout request is made here.
     */
    public void setFixHeight(int fixHeight) {
        this.fixHeight = fixHeight;
    }
}
