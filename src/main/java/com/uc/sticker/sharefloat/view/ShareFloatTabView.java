/*
 * Draws a horizontally scrolling row with one icon per ViewPager page, plus an indicator line that
 * follows the swipe. setupTabs lays out the icons and must run before page callbacks arrive,
 * because onPageSelected reads the four fixed tab views. onPageSelected records currentTab, swaps
 * the fixed icons between their pressed and normal images, and logs a stat event when the page
 * changes. onPageScrolled then uses currentTab to move the line and scroll the row. Tab clicks
 * reach the public listener through TabClickListener along with the tab index.
 */
package com.uc.sticker.sharefloat.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.animation.ViewTranslationCompat;
import com.bumptech.glide.Glide;
import com.uc.sticker.R;
import com.uc.sticker.service.StatLogger;
import com.uc.sticker.utils.DialogUtils;
import com.uc.sticker.utils.Logger;
import com.uc.sticker.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareFloatTabView extends FrameLayout implements ViewPager.OnPageChangeListener {
    private Context context;
    private HorizontalScrollView tabScroll;
    private View tabLine;
    /**
     * startMargin, gap, tabWidth and tabHeight are pixel values that initView converts from 20,
     * 20, 28 and 28 dp.
     */
    private float startMargin;
    private float gap;
    private int tabWidth;
    private int tabHeight;
    private RelativeLayout tabContainer;
    /**
     * Set from outside through setFirstTopTabInit. The next forward scroll callback uses it and
     * then clears it.
     */
    private boolean firstTabInit;
    /**
     * The distance between neighbouring tabs is 28 + 10 + 10 = 48 dp. That equals the tabWidth +
     * gap spacing used for leftMargin in setupTabs, so one step lands on the next icon.
     */
    private float tabStep;
    /**
     * This holds only the four fixed tabs. Icons loaded from URLs are never added.
     */
    public List<ImageView> tabViews;
    private List<View> itemViews = Collections.emptyList();
    /**
     * This is the last page reported by onPageSelected, and onPageScrolled measures the indicator
     * from it.
     */
    private int currentTab;
    /**
     * This is the page from the previous onPageSelected, starting at 0. Selecting page 0 first
     * therefore logs no event.
     */
    private int lastTab;
    /**
     * TabClickListener reads this field directly at click time. Both setOnTabClickListener and
     * direct assignment set it.
     */
    public OnTabClickListener listener;

    public ShareFloatTabView(Context context) {
        this(context, null);
    }

    public ShareFloatTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareFloatTabView(Context context, AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        startMargin = ScreenUtils.dpToPx(context, 20.0F);
        gap = ScreenUtils.dpToPx(context,
                20.0F);
        tabWidth = ScreenUtils.dpToPx(context, 28.0F);
        tabHeight = ScreenUtils.dpToPx(context, 28.0F);
        tabStep = tabWidth + startMargin / 2.0F + gap / 2.0F;

        // The layout is inflated into this FrameLayout, so the findViewById lookups below search
        // it.
        LayoutInflater.from(context).inflate(
                R.layout.share_float_tab_layout, this);
        tabScroll = (HorizontalScrollView) findViewById(R.id.hsv);
        tabLine = findViewById(R.id.tab_line);
        tabContainer = (RelativeLayout) findViewById(R.id.rl_share_float_tab_container);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Both branches put the line at position * tabStep + positionOffset * tabStep, so it tracks
     * the left page of the swipe. At 48 px per step, currentTab 2, position 2 and offset 0.5 give
     * 120. currentTab 2, position 1 and offset 0.25 give 96 - 36 = 60, which is 48 + 12. A
     * position that is neither currentTab nor the page before it leaves the line where it was.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

        // This branch handles position == currentTab, which is a forward swipe from the selected
        // tab; the last terms cover page 24 and every page after it.
        if ((currentTab == 0 && position == 0)
                || (currentTab == 1 && position == 1)
                || (currentTab == 2 && position == 2)
                || (currentTab == 3 && position == 3)
                || (currentTab == 4 && position == 4)
                || (currentTab == 5 && position == 5)
                || (currentTab == 6 && position == 6)
                || (currentTab == 7 && position == 7)
                || (currentTab == 8 && position == 8)
                || (currentTab == 9 && position == 9)
                || (currentTab == 10 && position == 10)
                || (currentTab == 11 && position == 11)
                || (currentTab == 12 && position == 12)
                || (currentTab == 13 && position == 13)
                || (currentTab == 14 && position == 14)
                || (currentTab == 15 && position == 15)
                || (currentTab == 16 && position == 16)
                || (currentTab == 17 && position == 17)
                || (currentTab == 18 && position == 18)
                || (currentTab == 19 && position == 19)
                || (currentTab == 20 && position == 20)
                || (currentTab == 21 && position == 21)
                || (currentTab == 22 && position == 22)
                || (currentTab == 23 && position == 23)
                || (currentTab >= 24 && position == currentTab)) {

            // The first forward scroll after setFirstTopTabInit(true) scrolls the row half a step
            // short of the line, and this happens only once. For example, it scrolls to 96 instead
            // of 120 with the numbers above.
            if (firstTabInit) {
                ViewTranslationCompat.setTranslationX(tabLine,
                        currentTab * tabStep + tabStep * positionOffset);
                tabScroll.smoothScrollTo(
                        (int) (currentTab * tabStep + tabStep
                                * positionOffset - tabStep / 2), 0);
                firstTabInit = false;
            } else {
                // Later forward scrolls keep the row's scroll x equal to the line offset, so the
                // current tab stays at the same place in the viewport.
                ViewTranslationCompat.setTranslationX(tabLine,
                        currentTab * tabStep + tabStep
                                * positionOffset);
                tabScroll.smoothScrollTo(
                        (int) (currentTab * tabStep + tabStep
                                * positionOffset), 0);
            }
        } else if ((currentTab == 1 && position == 0)
                || (currentTab == 2 && position == 1)
                || (currentTab == 3 && position == 2)
                || (currentTab == 4 && position == 3)
                || (currentTab == 5 && position == 4)
                || (currentTab == 6 && position == 5)
                || (currentTab == 7 && position == 6)
                || (currentTab == 8 && position == 7)
                || (currentTab == 9 && position == 8)
                || (currentTab == 10 && position == 9)
                || (currentTab == 11 && position == 10)
                || (currentTab == 12 && position == 11)
                || (currentTab == 13 && position == 12)
                || (currentTab == 14 && position == 13)
                || (currentTab == 15 && position == 14)
                || (currentTab == 16 && position == 15)
                || (currentTab == 17 && position == 16)
                || (currentTab == 18 && position == 17)
                || (currentTab == 19 && position == 18)
                || (currentTab == 20 && position == 19)
                || (currentTab == 21 && position == 20)
                || (currentTab == 22 && position == 21)
                || (currentTab == 23 && position == 22)
                || (currentTab >= 24 && position == currentTab - 1)) {

            // This is the backward case, where position is the page just before currentTab. offset
            // - 1 lies in [-1, 0), so the line sits between the previous tab and currentTab.
            ViewTranslationCompat.setTranslationX(tabLine,
                    currentTab * tabStep + tabStep
                            * (positionOffset - 1));
            tabScroll.smoothScrollTo(
                    (int) (currentTab * tabStep + tabStep
                            * (positionOffset - 1)), 0);
        }
    }

    /**
     * Builds one tab per page in viewList. Pages 0 to 3 get fixed drawables, and page 4 onward
     * load iconUrls.get(index - 4) through Glide. viewList needs at least four entries, because the
     * array is sized by itemCount and slots 0 to 3 are always written.
     */
    public void setupTabs(List<View> viewList, SparseArray<String> iconUrls) {
        itemViews = viewList;
        final int itemCount = viewList.size();
        int[] iconIds = new int[itemCount];
        iconIds[0] = R.drawable.float_sticker_history_normal;
        iconIds[1] = R.drawable.float_sticker_download_normal;
        iconIds[2] = R.drawable.float_sticker_top_normal;
        iconIds[3] = R.drawable.float_sticker_new_normal;
        // Capacity 4 matches the fixed tabs. URL tabs are skipped, so getFixTabViews and
        // onPageSelected see exactly four entries.
        tabViews = new ArrayList<>(4);

        for (int index = 0; index < itemCount; index++) {
            ImageView view = new ImageView(context);
            if (index >= 4) {
                String url = null;
                // If iconUrls is null or empty, tabs from index 4 on get no image at all, not even
                // the placeholder. A missing key also yields a null url.
                if (iconUrls != null && iconUrls.size() > 0) {
                    // Tab 4 reads key 0, tab 5 reads key 1, and so on. The image is sized to the
                    // tab and shows the placeholder until it loads.
                    url = iconUrls.get(index - 4);
                    Glide.with(context)
                            .load(url).override(tabWidth, tabHeight)
                            .placeholder(R.drawable.float_sticker_emoji_1_normal)
                            .into(view);
                }
            } else {
                view.setImageResource(iconIds[index]);
                tabViews.add(view);
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.tabWidth, this.tabHeight);
            // Only the last tab gets a right margin, which leaves a gap after it at the end of the
            // scroll range.
            if (itemCount - 1 == index) {
                params.rightMargin = (int) gap;
            }
            // At one pixel per dp, tab 0 sits at 20, tab 1 at 68 and tab 3 at 164, each one 48
            // past the one before.
            params.leftMargin = (int) (startMargin + (this.tabWidth + gap) * index);
            // This centers the icon vertically within the strip height given by
            // float_sticker_tab_Height.
            params.topMargin = (int) (DialogUtils.getDimension(context, R.dimen.float_sticker_tab_Height) - this.tabHeight) / 2;
            view.setLayoutParams(params);
            tabContainer.addView(view, index, params);
            // Each tab gets its own TabClickListener holding its index, and that index is the
            // position passed to onTabClick.
            view.setOnClickListener(new TabClickListener(this, index));
        }
    }

    @Override
    public void onPageSelected(int position) {
        // onPageScrolled reads this, so scroll offsets after this call are measured from the new
        // page.
        currentTab = position;
        // Only the four fixed icons switch between their pressed and normal images. URL tabs have
        // no selected look.
        if (null != tabViews) {
            tabViews.get(0).setImageResource(position == 0 ? R.drawable.float_sticker_history_press : R.drawable.float_sticker_history_normal);
            tabViews.get(1).setImageResource(position == 1 ? R.drawable.float_sticker_download_press : R.drawable.float_sticker_download_normal);
            tabViews.get(2).setImageResource(position == 2 ? R.drawable.float_sticker_top_press : R.drawable.float_sticker_top_normal);
            tabViews.get(3).setImageResource(position == 3 ? R.drawable.float_sticker_new_press : R.drawable.float_sticker_new_normal);
        }
        Logger.logDebug("logf", position + "," + tabViews.size());
        // Selecting the same page again logs nothing, and every page from 4 onward shares the
        // default event.
        if (position != lastTab) {
            switch (position) {
                case 0:
                    StatLogger.getInstance().logFieldEvent("2_1_0_0_0");
                    break;
                case 1:
                    StatLogger.getInstance().logFieldEvent("2_2_0_0_0");
                    break;
                case 2:
                    StatLogger.getInstance().logFieldEvent("2_3_0_0_0");
                    break;
                case 3:
                    StatLogger.getInstance().logFieldEvent("2_4_0_0_0");
                    break;
                default:
                    StatLogger.getInstance().logFieldEvent("2_5_0_0_0");
            }
        }
        lastTab = position;

    }

    /**
     * Returns the list built by setupTabs, which is null before that call and holds only tabs 0 to
     * 3.
     */
    public List<ImageView> getFixTabViews() {
        return tabViews;
    }

    /**
     * When this is true, the next forward onPageScrolled call scrolls the row half a step short
     * and then resets the flag.
     */
    public void setFirstTopTabInit(boolean isFirst) {
        this.firstTabInit = isFirst;
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    public interface OnTabClickListener {
        void onTabClick(View v, int position);
    }
}
