package com.uc.sticker.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.uc.sticker.manager.NotificationHelper;
import com.uc.sticker.ui.activity.DownloadsActivity;
import com.uc.sticker.utils.AppHelper;

import java.io.File;

/**
 * Receives the broadcasts of the app's notifications (NotificationHelper, DownloadNotificationHandler):
 * a tap on an install notification installs its file, a tap on the download or upgrade notification
 * opens the Downloads screen, and a dismissed notification leaves NotificationHelper's list.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("ACTION_INSTALL_CLICK_NOTIFICATION_NEW".equals(action)) {
            AppHelper.installApk(context, new File(intent.getStringExtra("filePath")));
        } else if ("ACTION_REFRESHDOWNLOAD_CLICK_NOTIFICATION_NEW".equals(action)
                || "ACTION_UPGRADING_APPLICATIONS".equals(action)) {
            DownloadsActivity.start(context, true, 0);
        } else if ("ACTION_DELETE_NOTIFICATION_NEW".equals(action)) {
            NotificationHelper.getInstance().getNotifications().remove(intent.getIntExtra("notificationId", 0));
        }
    }
}
