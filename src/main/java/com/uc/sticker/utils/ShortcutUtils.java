/*
 * Builds and sends launcher shortcut broadcasts. Both add methods set the name, a duplicate flag
 * and the intent to start, and differ only in whether the icon is a resource or a bitmap.
 * launchIntent supplies the MAIN/LAUNCHER intent shared by the resource-icon add and by removal,
 * so removeShortcut rebuilds the same intent when given the same title and target.
 */
package com.uc.sticker.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * Adds and removes home-screen shortcuts through the launcher's shortcut broadcasts.
 */
public class ShortcutUtils {

    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    private static final String ACTION_UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";

    /**
     * A shortcut with a resource icon that opens target as the launcher does.
     */
    public static void addShortcut(Context context, String title, int iconRes, Class<?> target, boolean duplicate) {
        Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        shortcut.putExtra("duplicate", duplicate);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent(context, target));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, iconRes));
        context.sendBroadcast(shortcut);
    }

    /**
     * Takes a caller-built launch intent and a bitmap icon instead of a target class and an icon
     * resource, so the shortcut can start any intent.
     */
    public static void addShortcut(Context context, Intent launchIntent, String title, boolean duplicate, Bitmap icon) {
        Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        shortcut.putExtra("duplicate", duplicate);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        context.sendBroadcast(shortcut);
    }

    public static void removeShortcut(Context context, String title, Class<?> target) {
        // No icon or duplicate flag is sent on removal. The name and the intent identify the
        // shortcut.
        Intent shortcut = new Intent(ACTION_UNINSTALL_SHORTCUT);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent(context, target));
        context.sendBroadcast(shortcut);
    }

    private static Intent launchIntent(Context context, Class<?> target) {
        Intent intent = new Intent(context, target);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return intent;
    }
}
