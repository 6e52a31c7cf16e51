/*
 * Entry activity: it shows SplashFragment full screen, adds the launcher shortcut once on first
 * launch, and logs a fixed statistics event each time it is created. A preference flag makes sure
 * the shortcut is added a single time.
 */
package com.uc.sticker.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.uc.sticker.R;
import com.uc.sticker.common.StickerApp;
import com.uc.sticker.service.StatLogger;
import com.uc.sticker.ui.fragment.SplashFragment;
import com.uc.sticker.utils.PrefsUtils;
import com.uc.sticker.utils.ShortcutUtils;

public class SplashActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, because the platform
        // rejects feature requests once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.root_empty_layout);


        SplashFragment splashFragment = SplashFragment.newInstance();

        // The splash content comes entirely from the fragment placed into root_container of the
        // empty root layout.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.root_container, splashFragment)
                .commit();

        // 首次启动时创建桌面快捷方式
        if (!PrefsUtils.getBooleanDefaultFalse(this, "key_shortcut_url")) {
            // The shortcut uses the app name and the default launcher icon and points back at this
            // activity.
            ShortcutUtils.addShortcut(StickerApp.getAppContext(),
                    getResources().getString(R.string.app_name), R.drawable.ic_launcher, SplashActivity.class, false);
            // The flag is written after the shortcut is added, so every later launch skips this
            // block.
            PrefsUtils.putBoolean(this, "key_shortcut_url", true);
        }
        // Logged on every creation, including recreations after a configuration change, not only
        // on first launch.
        StatLogger.getInstance().logEvent("10001", "90_0_0_0_0");
    }

}
