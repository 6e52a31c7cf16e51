/*
 * Checks that the launcher entry started by Host.launch is SplashActivity, and that after half a
 * second of Host.run the guide checkbox is ticked, the start control is a shown Button and the
 * guide text is not empty.
 */
package com.uc.sticker.ui.activity;

import android.app.Activity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.uc.sticker.Host;
import com.uc.sticker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherEntryShowsTheSplashScreen() throws Exception {
        Host.startServer();
        Activity activity = Host.launch();
        Host.run(500);
        assertEquals(SplashActivity.class, activity.getClass());
        assertTrue(((CheckBox) activity.findViewById(R.id.guide_check_box)).isChecked());
        assertTrue(activity.findViewById(R.id.btn_start_sticker) instanceof Button);
        assertTrue(activity.findViewById(R.id.btn_start_sticker).isShown());
        assertTrue(((TextView) activity.findViewById(R.id.guide_text)).getText().length() > 0);
    }
}
