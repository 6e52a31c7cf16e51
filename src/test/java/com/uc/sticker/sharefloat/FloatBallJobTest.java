package com.uc.sticker.sharefloat;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.uc.sticker.Host;
import com.uc.sticker.R;
import com.uc.sticker.bean.DownloadStickerSpecial;
import com.uc.sticker.common.StickerApp;
import com.uc.sticker.download.task.DownloadDatabase;
import com.uc.sticker.download.task.DownloadManager;
import com.uc.sticker.manager.StickerStore;
import com.uc.sticker.sharefloat.view.HistoryStickerView;
import com.uc.sticker.sharefloat.view.RecommendFloatView;
import com.uc.sticker.sharefloat.view.TopShareFloatView;
import com.uc.sticker.ui.activity.ChatFloatBallSettingActivity;
import com.uc.sticker.ui.activity.MainActivity;
import com.uc.sticker.utils.PrefsUtils;
import com.uc.sticker.utils.ScreenUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FloatBallJobTest {

    private Application app;
    private ServiceController<FloatWindowService> service;

    /** The system's view: the app runs behind, the usage-access screen exists, WhatsApp is installed. */
    @Before
    public void setUp() throws Exception {
        Host.startServer();
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityManager.RunningAppProcessInfo own = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), new String[]{app.getPackageName()});
        own.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(own));
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "com.android.settings.UsageAccess";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), settings);
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        whatsapp.applicationInfo = new ApplicationInfo();
        whatsapp.applicationInfo.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
    }

    /** Each test has its own app here, unlike a process: stop the service's timer, drop the windows. */
    @After
    public void tearDown() throws Exception {
        if (service != null) {
            service.destroy();
        }
        FloatWindowManager.removeStickerView(app);
        FloatWindowManager.removeBallView(app);
        FloatWindowManager.removeDeleteView(app);
        Field windowManager = FloatWindowManager.class.getDeclaredField("windowManager");
        windowManager.setAccessible(true);
        windowManager.set(null, null);
    }

    /** The app last used, as usage stats report it. */
    private void inFront(String packageName) {
        long now = System.currentTimeMillis();
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                        .setPackageName(packageName).setFirstTimeStamp(now - 1000).setLastTimeStamp(now)
                        .setLastTimeUsed(now).build());
    }

    /** The service as the splash starts it. */
    private void startService() throws Exception {
        Host.launch();
        Host.run(300);
        Intent sent;
        do {
            sent = shadowOf(app).getNextStartedService();
        } while (!FloatWindowService.class.getName().equals(sent.getComponent().getClassName()));
        service = Robolectric.buildService(FloatWindowService.class, sent).create().startCommand(0, 1);
    }

    /** The settings screen, from the drawer menu of the main screen the splash opens. */
    private Activity openSettings() throws Exception {
        Activity splash = Host.launch();
        Host.run(500);
        splash.findViewById(R.id.btn_start_sticker).performClick();
        Host.run(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        Host.run(300);
        main.findViewById(R.id.rl_chat_float_ball).performClick();
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatFloatBallSettingActivity.class.getName(), sent.getComponent().getClassName());
        return Robolectric.buildActivity(ChatFloatBallSettingActivity.class, sent).setup().get();
    }

    /** Runs the main looper and its clock while the app's threads work, until done or 15 s pass. */
    private static void until(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    private static void untilBall(final boolean shown) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() {
                return (FloatWindowManager.getInstance().getBall() != null) == shown;
            }
        });
    }

    /** Runs the service's next check (every 3 s). */
    private static void nextCheck() throws Exception {
        long end = System.currentTimeMillis() + 4500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Holds the ball for 2 s, drags it onto the delete area and drops it there: the snooze dialog. */
    private Dialog dropOnDeleteArea(FloatBallView ball) throws Exception {
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        Thread.sleep(2100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(FloatWindowManager.hasDeleteView());
        float x = ScreenUtils.getScreenWidth(app) / 2f;
        float y = ScreenUtils.getScreenHeight(app) - FloatDeleteView.deleteMarginBottom - FloatDeleteView.deleteHeight;
        touch(ball, MotionEvent.ACTION_MOVE, x, y);
        touch(ball, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static ViewPager pager() {
        return FloatWindowManager.getInstance().getStickerView().viewPager;
    }

    private static RecyclerView list(ViewPager pager, Class<?> type) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (type.isInstance(pager.getChildAt(i))) {
                return (RecyclerView) pager.getChildAt(i).findViewById(R.id.rv_float_sticker);
            }
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void ballOverWhatsAppOpensPanelWithTopStickersAndShares() throws Exception {
        inFront("com.whatsapp");
        startService();
        untilBall(true);
        final FloatBallView ball = FloatWindowManager.getInstance().getBall();
        assertTrue(ball.isAttachedToWindow());
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_UP, 10, 10);
        until(new Callable<Boolean>() {
            public Boolean call() {
                FloatStickerView panel = FloatWindowManager.getInstance().getStickerView();
                return panel != null && panel.viewPager.getAdapter() != null
                        && panel.viewPager.getCurrentItem() == 2;
            }
        });
        final ViewPager pager = FloatWindowManager.getInstance().getStickerView().viewPager;
        final RecyclerView top = list(pager, TopShareFloatView.class);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return top.getAdapter().getItemCount() > 0;
            }
        });
        // the tab downloads the stickers it shows; a tap on one shares it to WhatsApp and closes the panel
        until(new Callable<Boolean>() {
            public Boolean call() {
                return top.getChildCount() > 0 && !DownloadManager.getInstance().getTaskMap().isEmpty()
                        && DownloadManager.getInstance().getUnfinishedTasks().isEmpty();
            }
        });
        top.getChildAt(0).performClick();
        final Intent[] share = new Intent[1];
        until(new Callable<Boolean>() {
            public Boolean call() {
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null && Intent.ACTION_SEND.equals(next.getAction())) {
                    share[0] = next;
                }
                return share[0] != null;
            }
        });
        assertTrue(share[0].getStringExtra(Intent.EXTRA_TEXT).contains("http://api.example/s/"));
        assertEquals("com.whatsapp", share[0].getPackage());
        assertEquals(null, FloatWindowManager.getInstance().getStickerView());
        until(new Callable<Boolean>() {
            public Boolean call() {
                return StickerStore.getInstance().getWhatsappCount() == 1;
            }
        });
        // opened again, the panel's History tab holds the shared sticker
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_UP, 10, 10);
        until(new Callable<Boolean>() {
            public Boolean call() {
                FloatStickerView panel = FloatWindowManager.getInstance().getStickerView();
                return panel != null && panel.tabViews != null;
            }
        });
        FloatWindowManager.getInstance().getStickerView().tabViews.get(0).performClick();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return list(pager(), HistoryStickerView.class).getAdapter().getItemCount() == 1;
            }
        });
    }

    @Test
    public void serviceFetchesTheTopListAndAQuickDragShowsNoDeleteArea() throws Exception {
        StickerApp.setTopStickers(null);
        inFront("com.whatsapp");
        startService();
        untilBall(true);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return StickerApp.getTopStickers() != null && !StickerApp.getTopStickers().isEmpty();
            }
        });
        // dragged sideways and let go at once: no delete area two seconds on
        FloatBallView ball = FloatWindowManager.getInstance().getBall();
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_MOVE, 300, 10);
        touch(ball, MotionEvent.ACTION_UP, 300, 10);
        Thread.sleep(2100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(!FloatWindowManager.hasDeleteView());
    }

    @Test
    public void panelOpensWithEveryAlbumDownloaded() throws Exception {
        for (int id = 1; id <= 11; id++) {
            DownloadStickerSpecial special = new DownloadStickerSpecial();
            special.id = id;
            DownloadDatabase.getInstance().insertSpecial(special);
        }
        inFront("com.whatsapp");
        startService();
        untilBall(true);
        FloatBallView ball = FloatWindowManager.getInstance().getBall();
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_UP, 10, 10);
        until(new Callable<Boolean>() {
            public Boolean call() {
                FloatStickerView panel = FloatWindowManager.getInstance().getStickerView();
                return panel != null && panel.viewPager.getAdapter() != null;
            }
        });
        assertEquals(4 + 11, pager().getAdapter().getCount());
        DownloadDatabase.getInstance().deleteAllSpecials();
    }

    @Test
    public void downloadAllOnARecommendedAlbumSavesIt() throws Exception {
        inFront("com.whatsapp");
        startService();
        untilBall(true);
        FloatBallView ball = FloatWindowManager.getInstance().getBall();
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_UP, 10, 10);
        until(new Callable<Boolean>() {
            public Boolean call() {
                FloatStickerView panel = FloatWindowManager.getInstance().getStickerView();
                return panel != null && panel.viewPager.getAdapter() != null;
            }
        });
        // the first recommended album's tab, then its preview with the download-all header
        ((ViewGroup) FloatWindowManager.getInstance().getStickerView().tabView
                .findViewById(R.id.rl_share_float_tab_container)).getChildAt(4).performClick();
        final RecyclerView album = list(pager(), RecommendFloatView.class);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return album.findViewById(R.id.ll_float_sticker_recommend_download_all) != null;
            }
        });
        album.findViewById(R.id.ll_float_sticker_recommend_download_all).performClick();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return StickerStore.getInstance().getSpecial(1) != null
                        && album.findViewById(R.id.ll_float_sticker_recommend_download_all) == null;
            }
        });
        assertEquals(4, album.getAdapter().getItemCount());
        DownloadDatabase.getInstance().deleteAllSpecials();
    }

    @Test
    public void ballAndPanelGoWhenWhatsAppLeaves() throws Exception {
        inFront("com.whatsapp");
        startService();
        untilBall(true);
        FloatBallView ball = FloatWindowManager.getInstance().getBall();
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_UP, 10, 10);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return FloatWindowManager.getInstance().getStickerView() != null;
            }
        });
        inFront("com.android.launcher3");
        untilBall(false);
        assertEquals(null, FloatWindowManager.getInstance().getStickerView());
        assertTrue(!ball.isAttachedToWindow());
    }

    @Test
    public void snoozeForAnHourLastsAnHourAndItsAlarmBringsTheBallBack() throws Exception {
        inFront("com.whatsapp");
        startService();
        untilBall(true);
        dropOnDeleteArea(FloatWindowManager.getInstance().getBall()).getWindow()
                .findViewById(R.id.rl_float_share_disable_hour).performClick();
        untilBall(false);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        long hour = alarm.triggerAtTime - PrefsUtils.getLong(app, "close_share_float_date_key", 0);
        assertTrue(Math.abs(hour - 3600000L) < 1000);
        // eleven minutes on, the ball is still away
        PrefsUtils.putLong(app, "close_share_float_date_key", System.currentTimeMillis() - 11 * 60000L);
        nextCheck();
        assertEquals(null, FloatWindowManager.getInstance().getBall());
        // the alarm lets it show again
        alarm.operation.send();
        untilBall(true);
        // a dialog closed without a choice returns the ball to its place
        final FloatBallView ball = FloatWindowManager.getInstance().getBall();
        dropOnDeleteArea(ball).cancel();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return ball.getParams().x == 0 && ball.getParams().y == (int) FloatBallView.bottomY;
            }
        });
    }

    @Test
    public void foreverKeepsTheBallAwayUntilSettingsSayNever() throws Exception {
        inFront("com.whatsapp");
        startService();
        untilBall(true);
        dropOnDeleteArea(FloatWindowManager.getInstance().getBall()).getWindow()
                .findViewById(R.id.rl_float_share_disable_forever).performClick();
        untilBall(false);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(null, shadowOf(alarms).peekNextScheduledAlarm());
        PrefsUtils.putLong(app, "close_share_float_date_key", 0L);
        nextCheck();
        assertEquals(null, FloatWindowManager.getInstance().getBall());
        // the settings screen: disable never, save
        Activity settings = openSettings();
        settings.findViewById(R.id.rl_float_ball_disable_never).performClick();
        assertTrue(((CheckBox) settings.findViewById(R.id.cb_float_ball_disable_never)).isChecked());
        settings.findViewById(R.id.bt_float_ball_setting_save).performClick();
        untilBall(true);
    }

    @Test
    public void settingsScreenMakesTheBallSmall() throws Exception {
        Activity settings = openSettings();
        settings.findViewById(R.id.rl_float_ball_size_small).performClick();
        assertTrue(((CheckBox) settings.findViewById(R.id.cb_float_ball_size_small)).isChecked());
        assertTrue(!((CheckBox) settings.findViewById(R.id.cb_float_ball_size_big)).isChecked());
        settings.findViewById(R.id.bt_float_ball_setting_save).performClick();
        assertTrue(settings.isFinishing());
        inFront("com.whatsapp");
        startService();
        untilBall(true);
        assertEquals((int) app.getResources().getDimension(R.dimen.float_ball_small_width),
                FloatWindowManager.getInstance().getBall().getParams().width);
        // the panel's own settings make it big again
        FloatBallView ball = FloatWindowManager.getInstance().getBall();
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_UP, 10, 10);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return FloatWindowManager.getInstance().getStickerView() != null;
            }
        });
        FloatStickerView panel = FloatWindowManager.getInstance().getStickerView();
        panel.findViewById(R.id.iv_float_sticker_setting).performClick();
        panel.findViewById(R.id.rl_float_sticker_size_big).performClick();
        assertTrue(((CheckBox) panel.findViewById(R.id.cb_float_ball_size_big)).isChecked());
        assertTrue(!((CheckBox) panel.findViewById(R.id.cb_float_ball_size_small)).isChecked());
        assertEquals((int) app.getResources().getDimension(R.dimen.float_ball_big_width), ball.getParams().width);
        assertEquals(2, PrefsUtils.getInt(app, "float_ball_size_key", 0));
    }
}
