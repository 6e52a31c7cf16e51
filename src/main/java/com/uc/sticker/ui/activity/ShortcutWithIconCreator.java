/*
 * Rebuilds the launcher shortcut for the given title so that it opens SplashActivity. It first
 * removes the old shortcut, then adds one using either the bitmap at iconPath, when that file
 * exists, or the default launcher drawable. Afterwards it stores 1 under "key_icon_current_status"
 * in preferences. It matches RedShortcutCreator except for the fallback drawable and this
 * preference write.
 */
package com.uc.sticker.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.uc.sticker.R;
import com.uc.sticker.common.StickerApp;
import com.uc.sticker.utils.PrefsUtils;
import com.uc.sticker.utils.ShortcutUtils;

import java.io.File;

/**
 * 类描述：重新创建启动图标快捷方式，并记录当前图标状态
 */
final class ShortcutWithIconCreator implements Runnable {

    final Context context;
    final String title;
    final String iconPath;

    ShortcutWithIconCreator(Context context, String title, String iconPath) {
        this.context = context;
        this.title = title;
        this.iconPath = iconPath;
    }

    /**
     * The intent is built from the caller's context, but every ShortcutUtils call goes through the
     * application context.
     */
    @Override
    public void run() {

        // 桌面图标的intent
        Intent shortcutIntent = new Intent(context,
                SplashActivity.class);

        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // 点击图标所触发的action
        shortcutIntent
                .setAction(Intent.ACTION_MAIN);

        // 移除原有的图标
        ShortcutUtils.removeShortcut(StickerApp.getAppContext(), title, SplashActivity.class);

        // If iconPath is empty or the file is missing, the fallback uses the bundled ic_launcher
        // drawable instead of a decoded bitmap.
        if((!TextUtils.isEmpty(iconPath)) && (new File(iconPath).exists())) {
            Bitmap iconBmp = BitmapFactory.decodeFile(iconPath);
            ShortcutUtils.addShortcut(StickerApp.getAppContext(), shortcutIntent, title, false, iconBmp);

        }else {
            ShortcutUtils.addShortcut(StickerApp.getAppContext(), title, R.drawable.ic_launcher, SplashActivity.class, false);
        }

        // 在每次图标正常显示时更新一次状态，确保状态总是最新的

        PrefsUtils.putInt(context, "key_icon_current_status", 1);

    }
}
