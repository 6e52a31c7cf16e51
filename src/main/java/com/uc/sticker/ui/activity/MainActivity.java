/*
 * Runs the home screen. A ViewPager driven by MainPagerAdapter sits under a tab bar of tabs 0 to
 * 4, whose background colours and sliding underline follow the pager. A side drawer holds
 * MenuFragment, and the header carries download and help buttons. The launching intent supplies
 * the starting tab, an optional source and push title that feed the adapter, and an optional
 * upgrade dialog. Between onCreate and onDestroy it listens to DownloadDispatcher to update the
 * download header. Its static helpers switch the launcher icon between two alias components.
 */
package com.uc.sticker.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.animation.ViewTranslationCompat;
import com.uc.sticker.R;
import com.uc.sticker.adapter.MainPagerAdapter;
import com.uc.sticker.bean.AppDetails;
import com.uc.sticker.common.StickerApp;
import com.uc.sticker.download.DownloadTasks;
import com.uc.sticker.download.listener.BatchListener;
import com.uc.sticker.download.listener.DownloadDispatcher;
import com.uc.sticker.download.task.DownloadTask;
import com.uc.sticker.service.StatLogger;
import com.uc.sticker.ui.fragment.BaseStickerFragment;
import com.uc.sticker.ui.fragment.MenuFragment;
import com.uc.sticker.ui.widget.DownloadAnimationView;
import com.uc.sticker.utils.AppHelper;
import com.uc.sticker.utils.DialogUtils;
import com.uc.sticker.utils.Logger;
import com.uc.sticker.utils.PrefsUtils;
import com.uc.sticker.utils.ScreenUtils;

import java.util.List;

public class MainActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, BatchListener {
	private static final String TAG = MainActivity.class.getSimpleName();
	private DrawerLayout drawerLayout;
	private ImageView menuButton;
	private LinearLayout mainMenu;
	
	private LinearLayout homeTab;
	private LinearLayout topTab;
	private LinearLayout newTab;
	private LinearLayout categoryTab;
	private LinearLayout albumTab;
	
	private TextView homeLabel;
	private TextView topLabel;
	private TextView newLabel;
	private TextView categoryLabel;
	private TextView albumLabel;

	/**
	 * Label size set only when ScreenUtils reports a width of at most 480; wider screens keep the
	 * layout's size.
	 */
	private int textSize = 12;
	
	private ViewPager viewPager;
	private MainPagerAdapter pagerAdapter;
    private DownloadAnimationView downloadView;

    private ImageView  helpButton;

	private View slideLine;
	/**
	 * One tab's width, the screen width divided by the number of titles; also the unit of the
	 * underline's translation.
	 */
	private int tabWidth;
	/**
	 * Page the underline is measured from in onPageScrolled; onPageSelected and setupTabs update
	 * it.
	 */
	private int currentTab = 0;
	private String[] tabTitles;

	/**
	 * Read from the intent in bindViews and handed to the pager adapter; fromWhere is cleared
	 * again on the first pause.
	 */
	String fromWhere, pushTitle;


    /**
     * tab_position is read by setupTabs, and the new-task flag allows starting from a non-activity
     * context.
     */
    public static void start(Context context, int position) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("tab_position", position);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    
    /**
     * Adds from_where and key_push_title, which bindViews passes to the adapter as its source and
     * channel id.
     */
    public static void startWithSource(Context context, int position, String fromWhere, String title) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("tab_position", position);
        intent.putExtra("from_where", fromWhere);
        intent.putExtra("key_push_title", title);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void updateAppIcon(Context context, String iconValue, String iconResource){
    	switchAppIcon(context, iconValue, iconResource);
    }
    
    @Override
    public void onPageScrollStateChanged(int state) {
    	
    }

	/**
	 * Runs from bindViews and again from onNewIntent. With a 1080-wide screen and five titles,
	 * tabWidth is 216 and the underline becomes 216 wide.
	 */
	private void setupTabs(String[] titles) {
		if (getIntent() != null) {
			currentTab = getIntent().getIntExtra("tab_position", 0);
		}

		viewPager.setCurrentItem(currentTab);

		// 修改textSize;
		if (ScreenUtils.getScreenWidth(MainActivity.this) <= 480) {
			homeLabel.setTextSize(textSize);
			topLabel.setTextSize(textSize);
			newLabel.setTextSize(textSize);
			categoryLabel.setTextSize(textSize);
			albumLabel.setTextSize(textSize);
		}

		// 设置下划线和移动初始位置
		int screenWidthPx = ScreenUtils.getScreenWidth(MainActivity.this);
		// The titles array must be non-empty for this division.
		tabWidth = screenWidthPx / titles.length;
		ViewGroup.LayoutParams layoutParams = slideLine.getLayoutParams();
		layoutParams.width = tabWidth;
		slideLine.setLayoutParams(layoutParams);
		selectTab(currentTab);
	}

	/**
	 * 图标切换
	 */
	private static void switchAppIcon(Context context, String iconValue, String iconResource) {
		// iconResource is turned into a local file path that goes to the shortcut creators.
		String iconPath = DownloadTasks.getLocalPath(iconResource);

		// 0、当前的图标状态
		int currentIconStatus = PrefsUtils.getInt(context,
				"key_icon_current_status",
				1);

		// 切换图标
		// 1、disable当前状态的图标
		PackageManager mPackageManager = context.getPackageManager();
		String appName = context.getResources().getString(R.string.app_name);
		// Any iconValue other than NORMAL or RED changes nothing.
		if (null != mPackageManager) {
			if ("NORMAL".equals(iconValue)) {
				// Each branch disables one alias and enables the other, and DONT_KILL_APP keeps
				// the process running across the change.
				mPackageManager.setComponentEnabledSetting(new ComponentName(
								context, "com.uc.sticker"
										+ ".activity.ActivityRed"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
						PackageManager.DONT_KILL_APP);
				mPackageManager.setComponentEnabledSetting(new ComponentName(
								context, "com.uc.sticker"
										+ ".activity.ActivityNormal"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
						PackageManager.DONT_KILL_APP);
				Logger.logDebug("目前状态为" + iconValue);
				// 创建快捷方式
				if (currentIconStatus != 1) {
					StickerApp.postDelayed(new ShortcutWithIconCreator(context, appName, iconPath),
							12000L);
				}
			} else if ("RED".equals(iconValue)) {
				mPackageManager.setComponentEnabledSetting(new ComponentName(
								context, "com.uc.sticker"
										+ ".activity.ActivityNormal"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
						PackageManager.DONT_KILL_APP);
				mPackageManager.setComponentEnabledSetting(new ComponentName(
								context, "com.uc.sticker"
										+ ".activity.ActivityRed"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
						PackageManager.DONT_KILL_APP);
				Logger.logDebug("目前状态为" + iconValue);
				// 创建快捷方式
				if (currentIconStatus != 2) {
					// Switching to RED posts the red shortcut after 12 s and records status 2, so
					// a repeated RED call finds status 2 and posts nothing more.
					StickerApp.postDelayed(new RedShortcutCreator(context, appName, iconPath),
							12000L);
					/*
					 * 记录当前图标状态
					 */
					PrefsUtils.putInt(context,
							"key_icon_current_status",
							2);
				}
			}
		}
	}

    /**
     * Without an update_app_bundle extra, no dialog is shown.
     */
    private void handleUpdateIntent() {
		Bundle bundle = getIntent().getBundleExtra("update_app_bundle");
		if (bundle != null) {
			DialogUtils.showUpgradeDialog(this, bundle.<AppDetails> getParcelable("update_app_details"),
					bundle.getInt("update_app_what"));
		}
	}

    /**
     * Must run after setContentView. It also builds the adapter and calls setupTabs, so the views
     * must be bound first and bindListeners comes after.
     */
    private void bindViews() {
		drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
		menuButton = (ImageView) findViewById(R.id.home_header_menu);
		mainMenu = (LinearLayout) findViewById(R.id.main_menu);

		homeTab = (LinearLayout) findViewById(R.id.ll_tab_home);
		topTab = (LinearLayout) findViewById(R.id.ll_tab_top);
		newTab = (LinearLayout) findViewById(R.id.ll_tab_new);
		categoryTab = (LinearLayout) findViewById(R.id.ll_tab_category);
		albumTab = (LinearLayout) findViewById(R.id.ll_tab_album);
		
		homeLabel = (TextView) findViewById(R.id.tv_home);
		topLabel = (TextView) findViewById(R.id.tv_top);
		newLabel = (TextView) findViewById(R.id.tv_new);
		categoryLabel = (TextView) findViewById(R.id.tv_category);
		albumLabel = (TextView) findViewById(R.id.tv_album);
		
		slideLine = findViewById(R.id.menu_slide_line);
		viewPager = (ViewPager) findViewById(R.id.fragment_viewpager);
        downloadView = (DownloadAnimationView)findViewById(R.id.home_header_download);
        helpButton = (ImageView)findViewById(R.id.home_header_help);


		MenuFragment fragment =new MenuFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.main_menu, fragment).commit();


		tabTitles = getResources().getStringArray(R.array.home_tap);

		// Source and push title are read before the adapter is built because the adapter receives
		// them at construction.
		if (getIntent() != null) {
			fromWhere = getIntent().getStringExtra("from_where");
            pushTitle = getIntent().getStringExtra("key_push_title");
		}

		pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), tabTitles, fromWhere);
        pagerAdapter.setChannelId(pushTitle);
		viewPager.setAdapter(pagerAdapter);
		setupTabs(tabTitles);

	}

    /**
     * Every click ends up in onClick, and page changes go to this activity's OnPageChangeListener
     * methods.
     */
    private void bindListeners() {
		menuButton.setOnClickListener(this);
		homeTab.setOnClickListener(this);
		newTab.setOnClickListener(this);
		topTab.setOnClickListener(this);
		categoryTab.setOnClickListener(this);
		albumTab.setOnClickListener(this);
		viewPager.setOnPageChangeListener(this);
        downloadView.setOnClickListener(this);
        helpButton.setOnClickListener(this);
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		handleUpdateIntent();
		// Registered here and removed in onDestroy, so download events reach this activity only
		// while it exists.
		DownloadDispatcher.getInstance().addBatchListener(this);
        bindViews();
        bindListeners();
        
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DownloadDispatcher.getInstance().removeBatchListener(this);
	}


	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Only an intent carrying tab_position re-runs setupTabs; other new intents keep the
        // current tab.
        if (getIntent() != null && getIntent().hasExtra("tab_position")) {
            setupTabs(tabTitles);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The first pause after a launch with a source drops it: fromWhere and the adapter keyword
        // are cleared, and each BaseStickerFragment page gets onPrepareRefresh.
        if (pagerAdapter != null && !TextUtils.isEmpty(fromWhere)) {
            fromWhere = null;
            pagerAdapter.setKeyword(null);

            List<Fragment> fragments = pagerAdapter.getFragments();
            if (fragments != null) {
                for (Fragment f : fragments) {
                    if (f != null && f instanceof BaseStickerFragment) {
                        ((BaseStickerFragment) f).onPrepareRefresh();
                    }
                }
            }
        }
    }

	@Override
	protected void onResume() {
        super.onResume();

        // When key_icon_status is 2, the time is stored under key_red_icon_click_time, the NORMAL
        // icon is restored and the status is reset to 1, so this runs once for each time the
        // status is set to 2.
        int iconStatus = PrefsUtils.getInt(this, "key_icon_status", 1);
        if (iconStatus == 2) {
            // 记录红色图标点击时间
            PrefsUtils.putLong(this, "key_red_icon_click_time", System.currentTimeMillis());
            // 恢复图标
            updateAppIcon(this, "NORMAL", null);
            PrefsUtils.putInt(this, "key_icon_status", 1);
        }
    }

	/**
	 * Moves the pager and colours exactly one tab as selected, in the order home 0, top 1, new 2,
	 * category 3, album 4, which onClick also uses.
	 */
	public void selectTab(int position) {

		viewPager.setCurrentItem(position);

		homeTab.setBackgroundColor(DialogUtils.getColor(MainActivity.this,
				position == 0 ? R.color.guidebar_tab_selected_bg
						: R.color.guidebar_tab_no_selected_bg));
		newTab.setBackgroundColor(DialogUtils.getColor(MainActivity.this,
				position == 2 ? R.color.guidebar_tab_selected_bg
						: R.color.guidebar_tab_no_selected_bg));
		topTab.setBackgroundColor(DialogUtils.getColor(MainActivity.this,
				position == 1 ? R.color.guidebar_tab_selected_bg
						: R.color.guidebar_tab_no_selected_bg));
		categoryTab.setBackgroundColor(DialogUtils.getColor(MainActivity.this,
				position == 3 ? R.color.guidebar_tab_selected_bg
							  : R.color.guidebar_tab_no_selected_bg));
		albumTab.setBackgroundColor(DialogUtils.getColor(MainActivity.this,
				position == 4 ? R.color.guidebar_tab_selected_bg
						: R.color.guidebar_tab_no_selected_bg));
	}
	
	@Override
	public void onPageSelected(int position) {
		// currentTab is updated before selectTab so later scroll offsets are measured from the new
		// page.
		currentTab = position;
		selectTab(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { 
		// position equal to currentTab is a drag toward the next page; for example, tab 1 at
		// offset 0.5 with tabWidth 216 puts the line at 1.5 × 216 = 324.
		if((currentTab == 0 && position==0) || (currentTab == 1 && position==1) || (currentTab == 2 && position==2) || (currentTab == 3 && position==3) || (currentTab == 4 && position==4)){
			ViewTranslationCompat.setTranslationX(slideLine, (currentTab + positionOffset) * tabWidth);
        } else if((currentTab == 1 && position==0) || (currentTab == 2 && position==1) || (currentTab == 3 && position==2) || (currentTab == 4 && position==3) || (currentTab == 5 && position==4)){
        	ViewTranslationCompat.setTranslationX(slideLine, (positionOffset - 1 + currentTab) * tabWidth);
        }
	}
    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    /**
     * The first press sets exitPending, shows the exit tip and posts exitRunnable 3000 ms later;
     * only a press while exitPending is true exits.
     */
    private void handleBackPress() {
        if (exitPending) {
            super.onBackPressed();
        } else {
            exitPending = true;
            DialogUtils.showToastResource(R.string.exit_tip);
            StickerApp.postDelayed(exitRunnable, 3000L);
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_header_menu:
			drawerLayout.openDrawer(mainMenu);
			break;
		case R.id.home_header_download:
            // Works with the application context because start() adds FLAG_ACTIVITY_NEW_TASK.
            DownloadsActivity.start(StickerApp.getAppContext(),false,0);
			break;
		case R.id.home_header_help:
			AppHelper.openUrlWithFallback(MainActivity.this, StickerApp.getHelpUrl(),false,"Sticker Help",false);
			StatLogger.getInstance().logEvent("10001", "1_0_0_0_0");
			break;
		case R.id.ll_tab_home:
			selectTab(0);
			StatLogger.getInstance().logEvent("10001", "90_16_0_0_0");
			break;
		case R.id.ll_tab_top:
			selectTab(1);
			StatLogger.getInstance().logEvent("10001", "90_6_0_0_0");
			break;
		case R.id.ll_tab_new:
			selectTab(2);
			StatLogger.getInstance().logEvent("10001", "90_7_0_0_0");
			break;
		case R.id.ll_tab_category:
			selectTab(3);
			StatLogger.getInstance().logEvent("10001", "90_8_0_0_0");
			break;
		case R.id.ll_tab_album:
			selectTab(4);
			StatLogger.getInstance().logEvent("10001", "90_9_0_0_0");
			break;
		default:
			break;
		}
	}

    /**
     * Set by the first back press and read by handleBackPress.
     */
    boolean exitPending = false;
    Runnable exitRunnable = new MainActivityUnlocker(this);

	@Override
	public void onTaskChanged(DownloadTask task, int eventId) {
		// Event 3 shows the active task count on the header; silent downloads and a count of zero
		// leave it unchanged.
		switch (eventId) {
            case 3:
                if (task.isSilentDownload()) {
                    break;
                }
                final int count = DownloadTasks.getActiveTaskCount();
                if (count != 0) {
                    downloadView.showDownloadNumber(count);
                }
            break;
		}

	}

	@Override
	public void onTaskDeleted(DownloadTask task, int eventId) {
		switch (eventId) {
            // For event 8 on a non-silent task, the line animation stops once no download is
            // running, and the not-install state follows whether completed downloads exist.
            case 8:
                if (task.isSilentDownload()) {
                    break;
                }
                if (!DownloadTasks.hasRunningDownload()) {
                    downloadView.stopLineAnimation();
                }
                downloadView.setNotInstall(DownloadTasks.hasCompletedDownloads());
            break;
		}
	}
	@Override
	public void onBatchUpdated(List<DownloadTask> tasks, int eventId) {
        switch (eventId) {
            // Event 9 updates the header the same way as event 8, but for a batch and without a
            // silent-download check.
            case 9:
                if (!DownloadTasks.hasRunningDownload()) {
                    downloadView.stopLineAnimation();
                }
                downloadView.setNotInstall(DownloadTasks.hasCompletedDownloads());
                break;
        }
	}
}
