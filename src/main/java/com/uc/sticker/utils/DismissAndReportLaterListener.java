/*
 * Dismisses its dialog, then logs event "10001" with value "12_3_0_0_0" through StatLogger, the
 * same event that DismissAndReportListener logs.
 */
package com.uc.sticker.utils;

import android.app.AlertDialog;
import android.view.View;

import com.uc.sticker.service.StatLogger;

final class DismissAndReportLaterListener implements View.OnClickListener {
    final AlertDialog dialog;

    DismissAndReportLaterListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        StatLogger.getInstance().logEvent("10001", "12_3_0_0_0");
    }
}
