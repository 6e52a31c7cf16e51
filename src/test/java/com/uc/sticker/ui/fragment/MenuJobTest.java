/*
 * Tests of the drawer menu rows on the main screen: checking for updates, the version, privacy and
 * warranty pages, the float ball setting and app sharing. Before each test, openMain starts the
 * local server and launches the splash. It then clicks start, runs Host and idles the looper until
 * the splash has started MainActivity, and builds main from that intent. checkForUpdate clicks the
 * update row and returns the newest dialog once the check's progress dialog has closed. open
 * clicks a row, asserts which activity it starts and builds that page. installedVersion sets the
 * package's version code and clears AppHelper's static cache, so an update check compares against
 * it.
 */
package com.uc.sticker.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.uc.sticker.Host;
import com.uc.sticker.R;
import com.uc.sticker.ui.activity.AppSharingActivity;
import com.uc.sticker.ui.activity.ChatFloatBallSettingActivity;
import com.uc.sticker.ui.activity.MainActivity;
import com.uc.sticker.ui.activity.PrivacyPracticesActivity;
import com.uc.sticker.ui.activity.VersionActivity;
import com.uc.sticker.ui.activity.WarrantyDisclaimerActivity;
import com.uc.sticker.utils.AppHelper;
import com.uc.sticker.utils.ShareUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 19: the drawer menu's pages, from the main screen the splash opens. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobTest {

    /**
     * Built fresh by openMain before every test; each helper below clicks its views.
     */
    private Activity main;

    @Before
    public void openMain() throws Exception {
        Host.startServer();
        Activity splash = Host.launch();
        Host.run(500);
        splash.findViewById(R.id.btn_start_sticker).performClick();
        // The long run plus 2 s of looper time lets the splash start MainActivity before its queue
        // is read.
        Host.run(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        Host.run(300);
    }

    /** The installed build's version code, as the package manager reports it (AppHelper caches it). */
    static void installedVersion(int code) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The version code lives on the package manager's mutable package info, so the app's own
        // lookup sees it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = code;
        Field cached = AppHelper.class.getDeclaredField("cachedVersionCode");
        cached.setAccessible(true);
        // The cached value is zeroed too, so AppHelper does not keep a version code that no longer
        // matches the package info.
        cached.setInt(null, 0);
    }

    private Dialog checkForUpdate() {
        // The dialog shown before the click is kept so the check must produce a different, newer
        // one.
        Dialog before = ShadowDialog.getLatestDialog();
        main.findViewById(R.id.rl_check_for_update).performClick();
        Host.run(2500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != before && dialog.isShowing());
        // the progress dialog shown while the check ran is gone
        boolean progress = false;
        // Goes over every dialog shown so far: at least one ProgressDialog must have appeared, and
        // none may still be showing.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            progress |= shown instanceof ProgressDialog;
            assertFalse(shown instanceof ProgressDialog && shown.isShowing());
        }
        assertTrue(progress);
        return dialog;
    }

    @Test
    public void updateRowOffersTheServersNewerVersion() throws Exception {
        // Version 0 makes the server's version 1 newer, so the upgrade dialog appears.
        installedVersion(0);
        Dialog dialog = checkForUpdate();
        // the upgrade dialog with the server record's changelog and its download button
        assertEquals("Version 1.0.", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        // The upgrade dialog's OK button is the download button and must be visible.
        assertTrue(dialog.findViewById(R.id.home_reviews_ok).isShown());
    }

    @Test
    public void updateRowWithoutNewerVersionSaysSo() {
        // The installed version is left as is, so the check finds nothing newer and shows
        // about_is_new_msg.
        Dialog dialog = checkForUpdate();
        assertEquals(main.getString(R.string.about_is_new_msg),
                ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
    }

    private Activity open(int row, Class<? extends Activity> page) {
        main.findViewById(row).performClick();
        // The row must start exactly the given page; its intent then builds that page.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(page, intent).setup().get();
        Host.run(200);
        return activity;
    }

    @Test
    public void menuRowsOpenTheirPages() throws Exception {
        Activity version = open(R.id.rl_version, VersionActivity.class);
        assertEquals("Version 1.0", ((TextView) version.findViewById(R.id.tv_version_name)).getText().toString());
        Activity privacy = open(R.id.rl_privacy_practices, PrivacyPracticesActivity.class);
        WebView terms = (WebView) privacy.findViewById(R.id.tv_privacy_practices_content);
        assertEquals("file:///android_asset/terms_of_service.html", shadowOf(terms).getLastLoadedUrl());
        Activity warranty = open(R.id.rl_warranty_disclaimer, WarrantyDisclaimerActivity.class);
        WebView disclaimer = (WebView) warranty.findViewById(R.id.frag_warranty_webview);
        assertEquals("file:///android_asset/warranty_disclaimer.html", shadowOf(disclaimer).getLastLoadedUrl());
        // Each asset must open and yield at least one byte; read() returns -1 only on an empty
        // stream.
        for (String asset : new String[] {"terms_of_service.html", "warranty_disclaimer.html"}) {
            assertTrue(main.getAssets().open(asset).read() >= 0);
        }
        Activity floatBall = open(R.id.rl_chat_float_ball, ChatFloatBallSettingActivity.class);
        // The float ball page shows its size options.
        assertTrue(floatBall.findViewById(R.id.rl_float_ball_size_big).isShown());
    }

    @Test
    public void appSharingSendsTheApk() {
        String apk = "/sdcard/StickerBook/downloader/apk/com.uc.sticker_1.0_1.apk";
        // The APK path is shared without creating the file; the send intents only carry its file
        // URI.
        ShareUtils.shareApp(apk, main, "2");
        Activity sharing = Robolectric.buildActivity(AppSharingActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        Host.run(200);
        // another app: the APK itself as the share's stream
        sharing.findViewById(R.id.app_sharing_others_column_layout).performClick();
        Intent send = shadowOf(sharing).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream is the path turned into a file URI.
        assertEquals(Uri.parse("file://" + apk), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Bluetooth: its own page, whose button sends the APK through the system's chooser
        sharing.findViewById(R.id.app_sharing_bluetooth_column_layout).performClick();
        Host.run(200);
        sharing.findViewById(R.id.bluetooth_button_share_button).performClick();
        Intent chooser = shadowOf(sharing).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent bluetooth = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser's inner intent names a target package, and its stream is the same APK URI.
        assertNotNull(bluetooth.getPackage());
        assertEquals(Uri.parse("file://" + apk), bluetooth.getParcelableExtra(Intent.EXTRA_STREAM));
        // Sending through Bluetooth leaves the sharing page open.
        assertFalse(sharing.isFinishing());
    }
}
