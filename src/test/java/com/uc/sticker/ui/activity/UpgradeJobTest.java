package com.uc.sticker.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.uc.sticker.Host;
import com.uc.sticker.R;
import com.uc.sticker.manager.NotificationHelper;
import com.uc.sticker.utils.AppHelper;
import com.uc.sticker.utils.ShareUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 20: updating the app, installing other apps, and the app's web view; issues 26 and 27: taps on its
 * notifications and the Downloads row menu. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeJobTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void storage() throws Exception {
        Host.startServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // each test is a new process: no notification helper holds an earlier test's app
        Field helper = NotificationHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    /** The launcher's start, the splash's start button and the main screen it opens. */
    private Activity openMain() throws Exception {
        Activity splash = Host.launch();
        Host.run(500);
        splash.findViewById(R.id.btn_start_sticker).performClick();
        Host.run(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity())
                .setup().get();
        Host.run(300);
        return main;
    }

    /** Waits for the install intent of the downloaded APK; asserts the file holds the server's APK. */
    private void assertInstalled(String file, String served) {
        Intent install = null;
        for (int i = 0; i < 150 && install == null; i++) {
            Host.run(100);
            Intent started;
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (Intent.ACTION_VIEW.equals(started.getAction()) && started.getData().getPath().endsWith(file)) {
                    install = started;
                }
            }
        }
        assertNotNull("install intent for " + file, install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(new File("stubs/server/data/files/apps/" + served).length(),
                new File(install.getData().getPath()).length());
    }

    private static Dialog dialogOk() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.home_reviews_ok).performClick();
        return dialog;
    }

    @Test
    public void upgradeDialogDownloadsAndInstallsTheNewVersion() throws Exception {
        // installed build older than the server's record: the splash passes the update to the main screen
        Field cached = AppHelper.class.getDeclaredField("cachedVersionCode");
        cached.setAccessible(true);
        cached.setInt(null, 0);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        openMain();
        assertEquals("Version 1.0.", ((TextView) dialogOk().findViewById(R.id.dialog_title)).getText().toString());
        assertInstalled("com.uc.sticker_1.0_1.apk", "sticker.apk");
        NotificationManager manager = NotificationHelper.getInstance().getNotificationManager();
        Notification installNote = shadowOf(manager).getNotification(app.getPackageName().hashCode());
        assertNotNull(installNote);
        assertNotNull(shadowOf(manager).getNotification(20000));
        // taps: the install notification installs the file, the download summary opens the Downloads screen
        installNote.contentIntent.send();
        assertInstalled("com.uc.sticker_1.0_1.apk", "sticker.apk");
        Notification summary = shadowOf(manager).getNotification(9999);
        summary.contentIntent.send();
        Host.run(200);
        Intent downloads = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DownloadsActivity.class.getName(), downloads.getComponent().getClassName());
        assertTrue(downloads.getBooleanExtra("return_home", false));
        // dismissing it takes it off the helper's list
        summary.deleteIntent.send();
        Host.run(200);
        assertNull(NotificationHelper.getInstance().getNotifications().get(9999));
        // on that screen, a long press on the APK's row opens its menu, whose share opens the app-sharing page
        Activity screen = Robolectric.buildActivity(DownloadsActivity.class, downloads).setup().get();
        Host.run(300);
        ListView rows = (ListView) screen.findViewById(R.id.download_listview);
        rows.layout(0, 0, 480, 4000);
        View row = Host.row(rows, shadowOf(installNote).getContentTitle().toString());
        assertTrue(row.findViewById(R.id.download_item_container).performLongClick());
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.llshare).performClick();
        Activity sharing = Robolectric.buildActivity(AppSharingActivity.class, shadowOf(screen).getNextStartedActivity())
                .setup().get();
        Host.run(200);
        // its "others" item sends that APK
        sharing.findViewById(R.id.app_sharing_others_column_layout).performClick();
        Intent send = shadowOf(sharing).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri apk = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(apk.getPath().endsWith("com.uc.sticker_1.0_1.apk") && new File(apk.getPath()).exists());
    }

    @Test
    public void notInstalledDialogDownloadsTheMissingApp() throws Exception {
        ShareUtils.shareApp(null, openMain(), "2");
        Activity sharing = Robolectric.buildActivity(AppSharingActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // Facebook is not installed either: the config's share text, plain words, goes to its web share page
        sharing.findViewById(R.id.app_sharing_facebook_column_layout).performClick();
        Intent web = shadowOf(sharing).getNextStartedActivity();
        assertEquals(ShareWebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=Funny+stickers+for+your+chats%3A+",
                web.getStringExtra("url"));
        // WhatsApp is not installed here
        sharing.findViewById(R.id.app_sharing_whatsapp_column_layout).performClick();
        assertTrue(((TextView) dialogOk().findViewById(R.id.dialog_title)).getText().toString().startsWith("WhatsApp"));
        assertTrue(sharing.isFinishing());
        assertInstalled("com.whatsapp_2.0_2.apk", "whatsapp.apk");
    }

    @Test
    public void webViewLoadsTheHelpPageAndItsAppdownloadLinkInstalls() throws Exception {
        Activity main = openMain();
        main.findViewById(R.id.home_header_help).performClick();
        Activity web = Robolectric.buildActivity(CommonWebViewActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        Host.run(300);
        WebView page = ((PullToRefreshWebView) web.findViewById(R.id.pull_refresh_webview)).getRefreshableView();
        assertEquals(Host.BASE + "/files/help.html", shadowOf(page).getLastLoadedUrl());
        // a link the page follows: fetched through /appdownload/<pkg>.json, then downloaded and installed
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                Host.BASE + "/files/help.html?renderType=appdownload&packageId=com.example.stickerkeyboard");
        assertInstalled("com.example.stickerkeyboard_1.2_3.apk", "stickerkeyboard.apk");
        // the page's script bridge closes the page
        Object bridge = shadowOf(page).getJavascriptInterface("android");
        bridge.getClass().getMethod("goBack").invoke(bridge);
        assertTrue(web.isFinishing());
    }
}
