/*
 * Exercises MainActivity as a user reaches it. launchMain starts the server, opens the launcher
 * entry, taps Start on the splash and builds MainActivity from the intent the splash started. The
 * tests check tab switching and each page's grid data, the header's drawer, downloads and help
 * buttons, the double-back exit rule, and the launcher icon switch between two activity aliases.
 * The checked effects only happen after time passes, so the tests wait in two ways: with Host.run,
 * and by moving the main looper's clock forward with idleFor.
 */
package com.uc.sticker.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.uc.sticker.Host;
import com.uc.sticker.R;
import com.uc.sticker.ui.fragment.CategoryGridFragment;
import com.uc.sticker.ui.fragment.HomeStickerFragment;
import com.uc.sticker.ui.fragment.MenuFragment;
import com.uc.sticker.ui.fragment.StickerAlbumFragment;
import com.uc.sticker.ui.fragment.TopNewStickerFragment;
import com.uc.sticker.utils.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11: the main screen, reached from the launcher entry through the splash. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobTest {

    /**
     * The shared Robolectric application, used for the package manager, prefs and activities
     * started through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The launcher entry, Start on the splash, and the MainActivity the splash opens. */
    private static ActivityController<MainActivity> launchMain() throws Exception {
        Host.startServer();
        Activity splash = Host.launch();
        Host.run(300);
        splash.findViewById(R.id.btn_start_sticker).performClick();
        // Each round gives 50 ms of Host.run plus 200 ms of looper time, for at most 100 rounds,
        // until the splash finishes itself. If it never started MainActivity, intent is null and
        // the build fails.
        for (int i = 0; i < 100 && !splash.isFinishing(); i++) {
            Host.run(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        Intent intent = shadowOf(splash).getNextStartedActivity();
        // The controller is returned rather than the activity, and one more second of Host.run
        // lets the first data load progress.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        Host.run(1000);
        return main;
    }

    private static Fragment shownPage(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Picks the first attached fragment with its user-visible hint set, skipping
            // MenuFragment and any fragment whose view contains tv_home. It returns null when none
            // match, and the caller's getClass then throws.
            if (f.getUserVisibleHint() && f.getView() != null && !(f instanceof MenuFragment)
                    && f.getView().findViewById(R.id.tv_home) == null) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void eachTabShowsItsPageWithServerData() throws Exception {
        MainActivity main = launchMain().get();
        // The three arrays run parallel by tab index, which is also the pager page. Top and New
        // share TopNewStickerFragment, and Home is checked through its top grid while the other
        // tabs use gridview.
        int[] tabs = {R.id.ll_tab_home, R.id.ll_tab_top, R.id.ll_tab_new, R.id.ll_tab_category, R.id.ll_tab_album};
        Class<?>[] pages = {HomeStickerFragment.class, TopNewStickerFragment.class, TopNewStickerFragment.class,
                CategoryGridFragment.class, StickerAlbumFragment.class};
        int[] grids = {R.id.sticker_top, R.id.gridview, R.id.gridview, R.id.gridview, R.id.gridview};
        ViewPager pager = (ViewPager) main.findViewById(R.id.fragment_viewpager);
        // The selected tab's background must be a ColorDrawable of this color, or the cast in the
        // loop fails.
        int selected = main.getResources().getColor(R.color.guidebar_tab_selected_bg);
        // Tabs are visited from last to first, so every click moves away from the page shown
        // before it, starting with Album while Home is open.
        for (int t = tabs.length - 1; t >= 0; t--) {
            main.findViewById(tabs[t]).performClick();
            Host.run(1500);
            assertEquals(t, pager.getCurrentItem());
            assertEquals(selected, ((ColorDrawable) main.findViewById(tabs[t]).getBackground()).getColor());
            Fragment page = shownPage(main);
            assertEquals(pages[t], page.getClass());
            // A non-empty grid after 1.5 s of Host.run shows that the page loaded server data.
            assertTrue(((AdapterView<?>) page.getView().findViewById(grids[t])).getCount() > 0);
        }
        pager.setCurrentItem(3); // a swipe selects the page's tab too
        assertEquals(selected, ((ColorDrawable) main.findViewById(R.id.ll_tab_category).getBackground()).getColor());
    }

    @Test
    public void headerButtonsOpenDrawerDownloadsAndHelp() throws Exception {
        MainActivity main = launchMain().get();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.main_drawer_layout);
        main.findViewById(R.id.home_header_menu).performClick();
        for (int frame = 0; frame < 50; frame++) { // the drawer slides in, a frame each 20 ms
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // computeScroll is called by hand after each step to advance the drawer's slide.
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(main.findViewById(R.id.main_menu)));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_menu) instanceof MenuFragment);

        main.findViewById(R.id.home_header_download).performClick();
        Intent downloads = shadowOf(app).getNextStartedActivity();
        assertEquals(DownloadsActivity.class.getName(), downloads.getComponent().getClassName());
        // Building DownloadsActivity through setup checks that the started intent can create it.
        Robolectric.buildActivity(DownloadsActivity.class, downloads).setup();

        main.findViewById(R.id.home_header_help).performClick();
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(Host.BASE + "/files/help.html", help.getStringExtra("url"));
        Activity page = Robolectric.buildActivity(CommonWebViewActivity.class, help).setup().get();
        WebView web = ((PullToRefreshWebView) page.findViewById(R.id.pull_refresh_webview)).getRefreshableView();
        // The web view must have loaded exactly the help URL passed in the extra.
        assertEquals(Host.BASE + "/files/help.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void backTwiceWithinThreeSecondsLeaves() throws Exception {
        MainActivity main = launchMain().get();
        main.onBackPressed();
        assertEquals(main.getString(R.string.exit_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The second back is therefore treated as a first press again and shows another toast.
        // Only the third, immediate press finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the tip's 3 s have passed
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void iconSwitchEnablesOneLauncherAlias() throws Exception {
        PackageManager pm = app.getPackageManager();
        ComponentName normal = new ComponentName(app, "com.uc.sticker.activity.ActivityNormal");
        ComponentName red = new ComponentName(app, "com.uc.sticker.activity.ActivityRed");
        // RED enables ActivityRed, disables ActivityNormal and stores 2 under
        // key_icon_current_status. The default of 1 is returned only if nothing was written.
        MainActivity.updateAppIcon(app, "RED", null);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(red));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(normal));
        assertEquals(2, PrefsUtils.getInt(app, "key_icon_current_status", 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13)); // the shortcut is rebuilt 12 s later
        List<Intent> shortcut = shadowOf(app).getBroadcastIntents(); // removed and added again
        // The last two broadcasts must be the shortcut's uninstall and then its install, in that
        // order.
        assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", shortcut.get(shortcut.size() - 2).getAction());
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.get(shortcut.size() - 1).getAction());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolving the package's MAIN/LAUNCHER intent must now give the red alias.
        assertEquals(red.getClassName(), pm.resolveActivity(launcher, 0).activityInfo.name); // the launcher's entry now

        // opening the main screen while the red icon is in use switches back to the normal one
        PrefsUtils.putInt(app, "key_icon_status", 2);
        // With key_icon_status set to 2, opening the main screen enables normal again, disables
        // red and writes 1. The default of 2 in the assert would show that the key was never
        // written.
        launchMain();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(normal));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(red));
        assertEquals(1, PrefsUtils.getInt(app, "key_icon_status", 2));
    }
}
