/*
 * Click handler that starts a download of the given app details. It dismisses the dialog, then
 * enqueues the task from DownloadTasks.createTask (arguments 0, details, 2 and false) on the
 * service held by DownloadServiceConnector. Next it logs StatLogger event "10001" with value
 * "12_2_0_0_0", opens DownloadsActivity with false and 0, and shows the upgrade notification.
 * These steps run in this order on every click, whatever the position.
 */
package com.uc.sticker.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.uc.sticker.bean.AppDetails;
import com.uc.sticker.download.DownloadTasks;
import com.uc.sticker.manager.DownloadServiceConnector;
import com.uc.sticker.manager.NotificationHelper;
import com.uc.sticker.service.StatLogger;
import com.uc.sticker.ui.activity.DownloadsActivity;

final class DownloadClickListener implements View.OnClickListener {
    final AlertDialog dialog;

    final AppDetails details;

    final Context context;

    final int position;

    DownloadClickListener(AlertDialog dialog, AppDetails details,
            Context context, int position) {
        this.dialog = dialog;
        this.details = details;
        this.context = context;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();

        DownloadServiceConnector.getInstance().getService()
                .enqueue(DownloadTasks.createTask(0, details, 2, false));

        StatLogger.getInstance().logEvent("10001", "12_2_0_0_0");

        DownloadsActivity.start(this.context, false, 0);

        NotificationHelper.getInstance().showUpgradeNotification();
        switch (this.position) {
        case 0:

            break;
        case 1:

            break;
        case 2:

            break;
        }
    }
}
