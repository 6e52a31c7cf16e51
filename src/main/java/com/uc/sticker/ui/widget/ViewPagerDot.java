/*
 * Row of dot indicators that follows a ViewPager's current page. setViewPager registers this view
 * as the pager's page-change listener and builds one ImageView per adapter item, with the first
 * real page highlighted. In looping mode the adapter has an extra page at each end: those two dots
 * are hidden, and landing on either end posts a delayed message to ViewPagerLoopHandler, which
 * jumps the pager to the matching real page. setPage moves the selected drawable from the old dot
 * to the new one. Detaching, or calling release, unhooks the pager and cancels pending loop
 * messages.
 */
package com.uc.sticker.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.uc.sticker.R;

import java.util.ArrayList;

/**
 * 用viewPager当前item的下标去创建掉dot class
 */
public class ViewPagerDot extends LinearLayout implements ViewPager.OnPageChangeListener {


    private Drawable selectedDrawable = null;
    private Drawable normalDrawable = null;

    /**
     * When true, dots 0 and count - 1 stand for the wrap-around pages and are hidden.
     */
    boolean isLooping;
    ViewPager viewPager = null;
    private Context context = null;

    private ArrayList<ImageView> dotViews = null;

    /**
     * Adapter item count captured by createDots; setPage ignores pages outside 0 to count - 1.
     */
    public int count = 0;
    /**
     * Index of the dot currently drawn as selected, which setPage resets to normal when the page
     * changes.
     */
    public int currentPage = 0;

    /**
     * Last state reported to onPageScrollStateChanged; onPageSelected reads it to decide whether
     * to redraw at once.
     */
    private int scrollState;

    /**
     * Created at construction, so it uses the looper of the thread that constructs this view.
     */
    private Handler loopHandler = new ViewPagerLoopHandler(ViewPagerDot.this);

    public ViewPagerDot(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Keeps the application context, which createDots then uses to build the dot ImageViews.
        this.context = context.getApplicationContext();
        loadDrawables();

    }

    private void loadDrawables() {
        Resources res = getResources();
        normalDrawable = res.getDrawable(R.drawable.indicator);
        selectedDrawable = res.getDrawable(R.drawable.indicator_cur);
    }

    public ViewPagerDot(Context context, boolean isLooping) {
        super(context);
        // Unlike the XML constructor, this one keeps the given context as it is.
        this.context = context;
        this.isLooping = isLooping;
        loadDrawables();
    }

    /**
     * 创建掉dot点点
     */
    private void createDots() {
        // Requires setViewPager to have stored a pager with a non-null adapter.
        count = viewPager.getAdapter().getCount();
        // Matches the dot selected below, so setPage clears that one when the page moves.
        currentPage = isLooping ? 1 : 0;
        int dotSize = count;
        dotViews = new ArrayList<ImageView>();
        // Clearing old children first lets setViewPager be called again without duplicating dots.
        removeAllViews();
        for (int i = 0; i < dotSize; i++) {
            ImageView imageView = new ImageView(context);
            LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            imageView.setLayoutParams(params);
            // Padding is in pixels, not dp.
            imageView.setPadding(8, 0, 8, 0);

            addView(imageView);

            if (isLooping) {
                // With 5 items in looping mode, dots 0 and 4 are hidden and dots 1 to 3 are shown,
                // with dot 1 selected.
                if (i == 0 || i == dotSize - 1) {
                    imageView.setVisibility(View.GONE);
                }
                if (i == 1) {
                    imageView.setImageDrawable(selectedDrawable);
                } else {
                    imageView.setImageDrawable(normalDrawable);
                }
                // Hidden dots are added too, so an index in dotViews equals the page position in
                // both modes.
                dotViews.add(imageView);
            } else {
                if (i == 0) {
                    imageView.setImageDrawable(selectedDrawable);
                    dotViews.add(imageView);
                } else {
                    imageView.setImageDrawable(normalDrawable);
                    dotViews.add(imageView);
                }

            }

        }
    }

    /**
     * 释放资源
     */
    public void release() {
        if (dotViews != null) {
            dotViews.clear();
        }
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(null);
            viewPager = null;
        }
        selectedDrawable = null;
        normalDrawable = null;
        loopHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        invalidate();
    }

    /**
     * 设置viewpager
     *
     * @param viewPager vp
     * @param isLooping 是否无限循环 通常比正常模式多两个view
     */
    public void setViewPager(ViewPager viewPager, boolean isLooping) {
        // Throws before changing any state when the pager has no adapter.
        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        } else {
            this.isLooping = isLooping;
            this.viewPager = viewPager;
            // Uses the single-listener setter, so any listener set this way before is replaced.
            this.viewPager.setOnPageChangeListener(this);

            //初始化脚标
            createDots();
            invalidate();
        }
    }


    @Override
    public void onPageSelected(int position) {
        // Redraws at once only when no drag or settle is in progress; onPageScrolled redraws while
        // scrolling.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            invalidate();
        }
        if (isLooping) {
            // The last page is the wrap-around copy of the first real page, so message 0 jumps to
            // page 1 after 200 ms. With 5 items, position 4 triggers it.
            if (position + 1 == dotViews.size()) {
                loopHandler.sendEmptyMessageDelayed(0, 200);
            } else if (position == 0) {
                loopHandler.sendEmptyMessageDelayed(1, 200);
            } else {
                setPage(position);
            }
        } else {
            setPage(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    public void setPage(int page) {
        // Ignores pages outside 0 to count - 1, and ignores a repeat of the current page.
        if (page < count && page >= 0) {
            if (page != currentPage) {
                // Both indices must exist in dotViews, so createDots must have run first.
                dotViews.get(page).setImageDrawable(selectedDrawable);
                dotViews.get(currentPage).setImageDrawable(normalDrawable);
                currentPage = page;
            }
        }
    }
}
