/*
 * Replaces the launcher shortcut for the given title with one that opens SplashActivity. The icon
 * comes from a bitmap file when iconPath names an existing file, and otherwise from the red
 * launcher drawable. Unlike ShortcutWithIconCreator, it records no icon status in preferences.
 */
package com.uc.sticker.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.uc.sticker.R;
import com.uc.sticker.common.StickerApp;
import com.uc.sticker.utils.ShortcutUtils;

import java.io.File;

final class RedShortcutCreator implements Runnable {

    final Context context;
    final String title;
    final String iconPath;

    RedShortcutCreator(Context context, String title, String iconPath) {
        this.context = context;
        this.title = title;
        this.iconPath = iconPath;
    }

    @Override
    public void run() {

        // 桌面图标的intent
        Intent shortcutIntent = new Intent(context,
                SplashActivity.class);

        // The launcher category and ACTION_MAIN make the shortcut start the app the same way its
        // own launcher entry does.
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // 点击图标所触发的action
        shortcutIntent
                .setAction(Intent.ACTION_MAIN);

        // 移除原有的图标
        ShortcutUtils.removeShortcut(StickerApp.getAppContext(), title, SplashActivity.class);
        // Both checks are needed: an empty path skips the file lookup, and a path to a missing
        // file also falls through to the bundled drawable.
        if((!TextUtils.isEmpty(iconPath)) && (new File(iconPath).exists())) {
            Bitmap iconBmp = BitmapFactory.decodeFile(iconPath);
            ShortcutUtils.addShortcut(StickerApp.getAppContext(), shortcutIntent, title, false, iconBmp);
        }else {
            ShortcutUtils.addShortcut(StickerApp.getAppContext(), title, R.drawable.ic_launcher_red, SplashActivity.class, false);
        }
    }
}
