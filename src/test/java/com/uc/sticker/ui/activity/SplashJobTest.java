/*
 * Robolectric tests that drive the splash screen from launch to the start of MainActivity, then
 * check what that path leaves behind: preference flags, started services and the update bundle on
 * the MainActivity intent. Each test starts the local server through Host, except the unreachable
 * case, which points the base URL property elsewhere. It then launches the splash, runs Host so
 * the launch work finishes, clicks a splash view and waits in awaitMain for the MainActivity
 * intent. The first test also launches a second time in the same test, so its second half depends
 * on the flags the first half wrote.
 */
package com.uc.sticker.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.uc.sticker.Host;
import com.uc.sticker.R;
import com.uc.sticker.bean.AppDetails;
import com.uc.sticker.sharefloat.FloatWindowService;
import com.uc.sticker.utils.AppHelper;
import com.uc.sticker.utils.PrefsUtils;

import androidx.test.platform.app.InstrumentationRegistry;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: first and normal launch, from the launcher entry against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SplashJobTest {

    /**
     * Preferences and the started-service queue are read through this application; Robolectric
     * gives each test a new one, so flags start unset.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the looper (and its clock) until the activity starts MainActivity; returns that intent. */
    private static Intent awaitMain(Activity from) {
        // At most 100 rounds, each advancing the main looper's clock 200 ms, so the wait covers 20
        // s of simulated time before failing.
        for (int i = 0; i < 100; i++) {
            Host.run(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Intent next;
            // getNextStartedActivity pops the queue, so every intent started so far is drained and
            // those for other activities are dropped; the first MainActivity intent wins.
            while ((next = shadowOf(from).getNextStartedActivity()) != null) {
                if (MainActivity.class.getName().equals(next.getComponent().getClassName())) {
                    return next;
                }
            }
        }
        throw new AssertionError("MainActivity not started");
    }

    @Test
    public void firstLaunchStartGoesToMain() throws Exception {
        Host.startServer();
        Activity splash = Host.launch();
        // Before any click the splash has already set the shortcut flag and started its services.
        Host.run(300);
        assertTrue(PrefsUtils.getBooleanDefaultFalse(app, "key_shortcut_url"));
        boolean floatBall = false;
        // Drains every started service; the |= keeps floatBall true once FloatWindowService shows
        // up, whatever the order.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            floatBall |= FloatWindowService.class.getName().equals(service.getComponent().getClassName());
        }
        assertTrue(floatBall);
        // The consent check box is left as it launched, which the next test shows counts as
        // agreeing.
        splash.findViewById(R.id.btn_start_sticker).performClick();
        Intent main = awaitMain(splash);
        assertNull(main.getBundleExtra("update_app_bundle")); // the server's version is the app's
        assertTrue(splash.isFinishing());
        assertTrue(PrefsUtils.getBooleanDefaultFalse(app, "key_authorize_whatsapp"));
        // The default is true, so false here proves first_in_flag was written, not merely absent.
        assertFalse(PrefsUtils.getBoolean(app, "first_in_flag", true));

        // a later launch hides the buttons and goes on by itself
        Activity again = Host.launch();
        // first_in_flag is now false, so this launch hides the start button and the consent box.
        assertEquals(View.GONE, again.findViewById(R.id.btn_start_sticker).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.guide_check_box).getVisibility());
        // No click: awaitMain only succeeds because the splash proceeds on its own.
        awaitMain(again);
        assertTrue(again.isFinishing());
    }

    @Test
    public void consentUncheckedStillGoesToMainWithoutAuthorizing() throws Exception {
        Host.startServer();
        Activity splash = Host.launch();
        Host.run(300);
        // A single click turns the consent box from its launched state to unchecked.
        splash.findViewById(R.id.guide_check_box).performClick();
        splash.findViewById(R.id.btn_start_sticker).performClick();
        awaitMain(splash);
        assertFalse(PrefsUtils.getBooleanDefaultFalse(app, "key_authorize_whatsapp"));
        assertFalse(PrefsUtils.getBoolean(app, "first_in_flag", true));
    }

    @Test
    public void newerVersionOnServerReachesMainAsUpgradeDialog() throws Exception {
        Host.startServer();
        // an older install: the server's version code 1 is newer
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        // AppHelper keeps the version code in a static field, so it is set to 0 by reflection as
        // well as in the package info.
        Field cached = AppHelper.class.getDeclaredField("cachedVersionCode");
        cached.setAccessible(true);
        cached.setInt(null, 0);
        Activity splash = Host.launch();
        Host.run(300);
        splash.findViewById(R.id.btn_start_sticker).performClick();
        Intent intent = awaitMain(splash);
        Bundle update = intent.getBundleExtra("update_app_bundle");
        assertNotNull(update);
        // The bundle carries what = 1 and the server's details, whose version code "1" is above
        // the installed 0.
        assertEquals(1, update.getInt("update_app_what"));
        assertEquals("1", update.<AppDetails>getParcelable("update_app_details").getVersionCode());

        // Building MainActivity from that same intent shows the upgrade dialog during setup.
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void serverUnreachableStillGoesToMain() throws Exception {
        String base = System.getProperty("sticker.base.url");
        // The previous value is kept and restored in finally so later tests reach the server
        // again.
        System.setProperty("sticker.base.url", "http://127.0.0.1:9");
        try {
            Activity splash = Host.launch();
            Host.run(300);
            splash.findViewById(R.id.btn_start_sticker).performClick();
            // With the server unreachable the splash still opens MainActivity, just without an
            // update bundle.
            assertNull(awaitMain(splash).getBundleExtra("update_app_bundle"));
        } finally {
            System.setProperty("sticker.base.url", base);
        }
    }

    @Test
    public void termsAgreeOpensMainAndClosesSplash() throws Exception {
        Host.startServer();
        Activity splash = Host.launch();
        Host.run(300);
        // The terms text starts AuthActivity; the splash itself stays open until the terms are
        // agreed.
        splash.findViewById(R.id.guide_text).performClick();
        Intent terms = shadowOf(splash).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), terms.getComponent().getClassName());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(splash); // the terms page covers it
        Activity auth = Robolectric.buildActivity(AuthActivity.class, terms).setup().get();
        auth.findViewById(R.id.home_reviews_ok).performClick();
        awaitMain(auth);
        assertTrue(auth.isFinishing());
        // Agreeing on the terms page also finishes the splash underneath it, and writes both flags
        // like the start button.
        assertTrue(splash.isFinishing());
        assertTrue(PrefsUtils.getBooleanDefaultFalse(app, "key_authorize_whatsapp"));
        assertFalse(PrefsUtils.getBoolean(app, "first_in_flag", true));
    }
}
