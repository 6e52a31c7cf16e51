/*
 * Shows the floating sticker panel and drives its sticker loading and its settings for the
 * floating ball. The constructor inflates the layout, restores the saved size and style choices
 * into the checkboxes and requests one page of sticker specials. Each response or error removes
 * already-downloaded specials from the page and posts message 200 to StickerHandler, which either
 * asks for the next page or builds the pager and tabs. To do this the handler reads and writes
 * this view's package-visible fields. Clicks switch between the pager and the settings panel, save
 * size and style to prefs and restyle the ball through FloatWindowManager. Dismissing removes this
 * window and animates the ball window.
 */
package com.uc.sticker.sharefloat;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.library.util.CollectionUtils;
import com.android.volley.VolleyError;
import com.uc.sticker.R;
import com.uc.sticker.adapter.ViewPagerAdapter;
import com.uc.sticker.bean.DownloadStickerSpecial;
import com.uc.sticker.bean.StickerSpecial;
import com.uc.sticker.manager.StickerStore;
import com.uc.sticker.request.GsonRequest;
import com.uc.sticker.request.StickerSpecialsRequest;
import com.uc.sticker.service.StatLogger;
import com.uc.sticker.sharefloat.view.ShareFloatTabView;
import com.uc.sticker.stat.StatisticsHelper;
import com.uc.sticker.ui.activity.MainActivity;
import com.uc.sticker.utils.AnimatorUtils;
import com.uc.sticker.utils.PrefsUtils;
import com.uc.sticker.utils.ScreenUtils;
import com.uc.sticker.utils.ThreadPoolHelper;
import com.uc.sticker.utils.shadow.ShadowAttacher;
import com.uc.sticker.utils.shadow.ShadowConfig;

import java.util.List;
import java.util.ListIterator;

public class FloatStickerView extends LinearLayout implements View.OnClickListener,
        GsonRequest.Listener<List<StickerSpecial>>,
        ShareFloatTabView.OnTabClickListener {

    /**
     * Static and reset by every constructor; FloatWindowManager.addStickerView reads both after
     * constructing the view to size and place the window.
     */
    public static int screenWidth;
    public static int floatHeight;
    private FrameLayout windowContainer;

    /**
     * 打开应用
     */
    private ImageView homeIcon;
    /**
     * 关闭贴图
     */
    private ImageView closeIcon;

    private ImageView settingIcon;
    private LinearLayout settingPanel;

    /**
     * Kept so onDetachedFromWindow can cancel a ball animation started by dismiss.
     */
    private com.nineoldandroids.animation.ValueAnimator popupAnimation;


    private RelativeLayout sizeBigLayout;
    private RelativeLayout sizeSmallLayout;
    private CheckBox sizeBigCheck;
    private CheckBox sizeSmallCheck;

    private RelativeLayout styleLayout1;
    private RelativeLayout styleLayout2;
    private RelativeLayout styleLayout3;
    private CheckBox styleCheck1;
    private CheckBox styleCheck2;
    private CheckBox styleCheck3;

    /**
     * Created during field initialization, so it is bound to the looper of the thread that
     * constructs this view; filterDownloadedStickers posts to it from whichever thread runs the
     * filter.
     */
    private Handler handler = new StickerHandler(this);
    /**
     * Null after an error or an empty or null response, which means build the pages; non-null but
     * empty means every special on the page was already downloaded, which means fetch the next
     * page.
     */
    List<StickerSpecial> stickerList;
    List<DownloadStickerSpecial> downloadedStickers;
    ShareFloatTabView tabView;
    ViewPagerAdapter pagerAdapter;
    ViewPager viewPager;
    Context context;
    int downloadCount;
    /**
     * Advanced by pageSize in StickerHandler each time a filtered page comes back empty, so the
     * next request starts at 15, then 30, and so on.
     */
    int stickerOffset = 0;
    int pageSize = 15;
    /**
     * Set once the first-run selection of the history tab has happened, so later rebuilds do not
     * select it again.
     */
    boolean initialized = false;
    public List<ImageView> tabViews;
    /**
     * Content height plus tab height; isTouchInside uses it to mark off the panel area at the
     * bottom of the screen.
     */
    public int contentHeight;



    public FloatStickerView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.float_sticker_layout, this);
        screenWidth = ScreenUtils.getScreenWidth(context);
        floatHeight = (int) getResources().getDimension(R.dimen.float_sticker_Height);
        contentHeight = (int) (getResources().
                getDimension(R.dimen.float_sticker_content_Height) +
                getResources().getDimension(R.dimen.float_sticker_tab_Height));

        // Views are looked up before listeners are bound, because bindClickListeners dereferences
        // them; loading starts last, after every field the handler touches is set.
        initViews();
        bindClickListeners();
        loadStickers();
    }

    /**
     * Builds a rectangle from the screen top down to screen height minus contentHeight minus 10
     * px, in raw screen coordinates. Example: with a 1920 px screen and contentHeight 600 the
     * rectangle ends at 1310, so a touch at y 1000 counts as inside and y 1400 does not.
     */
    private boolean isTouchInside(float x, float y) {
        int w = ScreenUtils.getScreenWidth(context);
        int h = ScreenUtils.getScreenHeight(context) - contentHeight - 10;
        RectF rect = new RectF(0, 0, w, h);
        return rect.contains(x, y);
    }

    /**
     * Requests pageSize specials starting at stickerOffset, with this view as the listener for
     * onResponse and onError; StickerHandler also calls it for the next page.
     */
    final void loadStickers() {
        StickerSpecialsRequest request = StickerSpecialsRequest.newSpecialsRequest(
                stickerOffset, pageSize, this
        );
        request.enqueue();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.float_sticker_view_pager);
        homeIcon = (ImageView) findViewById(R.id.iv_float_sticker_home);
        closeIcon = (ImageView) findViewById(R.id.iv_close_float_sticker);

        settingIcon = (ImageView) findViewById(R.id.iv_float_sticker_setting);
        settingPanel = (LinearLayout) findViewById(R.id.ll_float_ball_setting);
        windowContainer = (FrameLayout)findViewById(R.id.rl_float_sticker_windows);

        setupBlurBackground();

        sizeBigLayout = (RelativeLayout) findViewById(R.id.rl_float_sticker_size_big);
        sizeSmallLayout = (RelativeLayout) findViewById(R.id.rl_float_ball_size_small);
        sizeBigCheck = (CheckBox) findViewById(R.id.cb_float_ball_size_big);
        sizeSmallCheck = (CheckBox) findViewById(R.id.cb_float_ball_size_small);

        // Size pref: 2 checks the big box and 1 checks the small box, with 2 as the default; any
        // other stored value leaves both unchecked.
        sizeBigCheck.setChecked(PrefsUtils.getInt(context, "float_ball_size_key",
                2) == 2);
        sizeSmallCheck.setChecked(PrefsUtils.getInt(context, "float_ball_size_key",
                2) == 1);
        styleLayout1 = (RelativeLayout) findViewById(R.id.rl_float_sticker_style_1);
        styleLayout2 = (RelativeLayout) findViewById(R.id.rl_float_sticker_style_2);
        styleLayout3 = (RelativeLayout) findViewById(R.id.rl_float_sticker_style_3);
        styleCheck1 = (CheckBox) findViewById(R.id.cb_float_ball_style_choose_1);
        styleCheck2 = (CheckBox) findViewById(R.id.cb_float_ball_style_choose_2);
        styleCheck3 = (CheckBox) findViewById(R.id.cb_float_ball_style_choose_3);

        // Style pref values 4, 5 and 6 map to the three style boxes, with 4 as the default.
        styleCheck1.setChecked(PrefsUtils.getInt(context, "float_ball_style_key",
                4) == 4);
        styleCheck2.setChecked(PrefsUtils.getInt(context, "float_ball_style_key",
                4) == 5);
        styleCheck3.setChecked(PrefsUtils.getInt(context, "float_ball_style_key",
                4) == 6);
        if (styleCheck1.isChecked()) {
        }

        tabView = (ShareFloatTabView) findViewById(R.id.sftv_share_float);

    }

    private void setupBlurBackground() {
        // The shadow is translucent black with a 5 dp radius, drawn around windowContainer.
        ShadowConfig config =new ShadowConfig()
                .setColor(0x77000000)
                .setRadius(ScreenUtils.dpToPx(context, 5));

        ShadowAttacher.attach(config, windowContainer);

        // Negative margins let the shadow padding extend past the container bounds.
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                // These layout params replace any size set in the layout file with MATCH_PARENT in
                // both directions.
                lp.leftMargin = -config.getPadding();
                lp.rightMargin = -config.getPadding();
                lp.bottomMargin = -config.getPadding();
                windowContainer.setLayoutParams(lp);
    }

    private void bindClickListeners() {
        homeIcon.setOnClickListener(this);
        closeIcon.setOnClickListener(this);

        settingIcon.setOnClickListener(this);
        sizeBigLayout.setOnClickListener(this);
        sizeSmallLayout.setOnClickListener(this);
        styleLayout1.setOnClickListener(this);
        styleLayout2.setOnClickListener(this);
        styleLayout3.setOnClickListener(this);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context that is not an
     * activity; both floating windows are removed afterwards.
     */
    private void openMainActivity() {
        Intent intent = new Intent(getContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
        FloatWindowManager.removeStickerView(context);
        FloatWindowManager.removeBallView(context);
    }

    /**
     * Runs on the pool thread when called from RefreshStickersTask and on the caller's thread when
     * called from onError. It fetches up to 100 downloaded specials from offset 0 and removes
     * every page entry whose id matches any of them. Example: a page of 15 that are all downloaded
     * becomes empty but non-null, so the handler asks for the next page.
     */
    private void filterDownloadedStickers() {
        downloadedStickers = StickerStore.getInstance().getDownloadedSpecials(0, 100);
        if (CollectionUtils.isNotEmpty(downloadedStickers)
                && CollectionUtils.isNotEmpty(stickerList)) {
            for ( DownloadStickerSpecial special : downloadedStickers) {
                ListIterator<StickerSpecial> iterator = stickerList.listIterator();
                while (iterator.hasNext()) {
                    StickerSpecial stickerSpecial = iterator.next();
                    if (special.id == stickerSpecial.getId()) {
                        iterator.remove();
                    }
                }
            }
        }
        // Message 200 is sent whether or not anything was removed, including when either list is
        // null or empty.
        handler.sendEmptyMessage(200);
    }

    /**
     * The sticker window is removed first. The ball is then animated using its saved position from
     * prefs and a point at the right screen edge, floatHeight plus ballHeight plus the status bar
     * above the bottom.
     */
    public void dismiss(){
        FloatWindowManager.removeStickerView(context);
        FloatWindowManager windowManager = FloatWindowManager.getInstance();
        FloatBallView ball = windowManager.getBall();

        PointF current = windowManager.getBallPosition(context);
        PointF dest = new PointF(ScreenUtils.getScreenWidth(context),
                ScreenUtils.getScreenHeight(context) - floatHeight - FloatBallView.ballHeight
                        - ScreenUtils.getStatusBarHeight(context));

        // The ball is null once its window has been removed, and in that case no animation starts.
        if(ball != null) {
            popupAnimation = AnimatorUtils.animateWindowMove(
                    FloatWindowManager.getWindowManager(context), ball, ball.getParams(), dest, current);
        }
    }

    /**
     * If the settings panel is up, it first restores the pager and the normal setting icon, so a
     * tab click always ends on a sticker page.
     */
    @Override
    public void onTabClick(View target, int position) {
        if (!viewPager.isShown() && settingPanel.isShown()) {
            viewPager.setVisibility(VISIBLE);
            settingPanel.setVisibility(GONE);
            settingIcon.setImageResource(R.drawable.float_sticker_setting_normal);
        }
        viewPager.setCurrentItem(position);
        // The first four tabs are fixed pages. The selected one gets its pressed image and the
        // rest their normal image, so positions 4 and above leave all four normal. This needs at
        // least four entries in tabViews.
        if (tabViews != null) {
            tabViews.get(0).setImageResource(position == 0 ?
                    R.drawable.float_sticker_history_press : R.drawable.float_sticker_history_normal);
            tabViews.get(1).setImageResource(position == 1 ?
                    R.drawable.float_sticker_download_press : R.drawable.float_sticker_download_normal);
            tabViews.get(2).setImageResource(position == 2 ?
                    R.drawable.float_sticker_top_press : R.drawable.float_sticker_top_normal);
            tabViews.get(3).setImageResource(position == 3 ?
                    R.drawable.float_sticker_new_press : R.drawable.float_sticker_new_normal);
        }
    }

    /**
     * Pages are still built from downloaded specials. stickerList is cleared, so a failed later
     * page builds them too instead of asking for the next page.
     */
    @Override
    public void onError(VolleyError volleyError, Object tag) {
        stickerList = null;
        // Unlike onResponse, filtering here runs directly on the thread that delivers the error,
        // not on the pool.
        filterDownloadedStickers();
    }

    /**
     * A null or empty list (past the last special) clears stickerList, so the pages are built
     * instead of the next page asked for. Filtering runs on the pool either way.
     */
    @Override
    public void onResponse(List<StickerSpecial> list, Object tag, boolean fromCache) {
        if (list != null && (list instanceof List)) {
            stickerList = list.isEmpty() ? null : list;
            ThreadPoolHelper.threadPoolExecutor.execute(new RefreshStickersTask());
        } else {
            stickerList = null;
            ThreadPoolHelper.threadPoolExecutor.execute(new RefreshStickersTask());
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The key action is not checked, so dismiss runs for both key down and key up. The second
        // call finds the sticker view already null in removeStickerView and only runs the ball
        // animation again.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                dismiss();
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {

        // Each size and style case saves its own pref and then restyles the ball, pairing the new
        // value with the other saved pref. It also reports a fixed statistics code for that
        // choice.
        switch (v.getId()) {
            case R.id.iv_close_float_sticker: {
                dismiss();
                break;
            }

            // Saves size 2 and reapplies it with the saved style, which defaults to 4.
            case R.id.rl_float_sticker_size_big: {//大尺寸
                sizeBigCheck.setChecked(!sizeBigCheck.isClickable());
                sizeSmallCheck.setChecked(false);
                PrefsUtils.putInt(context, "float_ball_size_key",
                        2);
                FloatWindowManager.getInstance().getBall().
                        applyStyle(2,
                                PrefsUtils.getInt(context, "float_ball_style_key",
                                        4));
                StatisticsHelper.reportEntranceClick(
                        "3_{entrance}_1_0_0", 2);
                break;
            }

            // Saves size 1 and reapplies it with the saved style, which defaults to 4.
            case R.id.rl_float_ball_size_small: {//小尺寸
                sizeSmallCheck.setChecked(!sizeSmallCheck.isClickable());
                sizeBigCheck.setChecked(false);
                PrefsUtils.putInt(context, "float_ball_size_key",
                        1);
                FloatWindowManager.getInstance().getBall().
                        applyStyle(1,
                        PrefsUtils.getInt(context, "float_ball_style_key",
                                4));

                StatisticsHelper.reportEntranceClick(
                        "3_{entrance}_1_1_0", 2);
                break;
            }

            // The three style cases save 4, 5 or 6 and pair it with the saved size, which defaults
            // to 2.
            case R.id.rl_float_sticker_style_1: {//风格1
                styleCheck1.setChecked(!styleCheck1.isClickable());
                styleCheck2.setChecked(false);
                styleCheck3.setChecked(false);
                PrefsUtils.putInt(context, "float_ball_style_key",
                        4);
                FloatWindowManager.getInstance().getBall().
                        applyStyle(PrefsUtils.getInt(context, "float_ball_size_key",
                                        2),
                                (4));

                StatisticsHelper.reportEntranceClick(
                        "3_{entrance}_2_0_0", 2);
                break;
            }

            case R.id.rl_float_sticker_style_2: {//风格2
                styleCheck1.setChecked(false);
                styleCheck3.setChecked(false);
                styleCheck2.setChecked(!styleCheck2.isClickable());
                PrefsUtils.putInt(context, "float_ball_style_key",
                        5);
                FloatWindowManager.getInstance().getBall().
                        applyStyle(PrefsUtils.getInt(context, "float_ball_size_key",
                                        2),
                                (5));

                StatisticsHelper.reportEntranceClick(
                        "3_{entrance}_2_1_0", 2);
                break;
            }

            case R.id.rl_float_sticker_style_3: {//风格3
                styleCheck2.setChecked(false);
                styleCheck1.setChecked(false);
                styleCheck3.setChecked(!styleCheck3.isClickable());
                PrefsUtils.putInt(context, "float_ball_style_key",
                        6);
                FloatWindowManager.getInstance().getBall().
                        applyStyle(PrefsUtils.getInt(context, "float_ball_size_key",
                                        2),
                                (6));

                StatisticsHelper.reportEntranceClick(
                        "3_{entrance}_2_2_0", 2);
                break;
            }

            case R.id.iv_float_sticker_home: {//打开APP
                openMainActivity();
                StatLogger.getInstance().logEvent("10001", "2_6_0_0_0");
                break;
            }

            // Hides the pager in favor of the settings panel; onTabClick switches back.
            case R.id.iv_float_sticker_setting: {//打开设置
                viewPager.setVisibility(GONE);
                settingPanel.setVisibility(VISIBLE);
                settingIcon.setImageResource(R.drawable.float_sticker_setting_active);
                StatisticsHelper.reportEntranceClick(
                        "3_{entrance}_0_0_0", 2);
                break;
            }
        }
    }

    /**
     * Cancels and drops the animation stored by dismiss while it is still running.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (popupAnimation != null && popupAnimation.isRunning()) {
            popupAnimation.cancel();
            popupAnimation = null;
        }
    }

    /**
     * Only ACTION_DOWN is checked, against the area above the panel content. Returning true for
     * every event keeps the rest of each gesture in this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isTouchInside(event.getRawX(), event.getRawY())) {
                dismiss();
            }
        }
        return true;
    }

    /**
     * Wraps filterDownloadedStickers so that onResponse can run it on ThreadPoolHelper's executor;
     * as an inner class it holds the enclosing view.
     */
    private class RefreshStickersTask implements Runnable {

        @Override
        public void run() {
           filterDownloadedStickers();
        }
    }

}
