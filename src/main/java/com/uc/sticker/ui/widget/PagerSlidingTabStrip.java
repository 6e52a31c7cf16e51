package com.uc.sticker.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A strip of tabs over a ViewPager; a tab click (TabClickListener) selects that page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    ViewPager viewPager;

    public PagerSlidingTabStrip(Context context) {
        super(context);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
