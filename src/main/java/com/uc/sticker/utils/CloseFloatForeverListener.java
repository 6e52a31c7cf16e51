/*
 * Click handler for the permanent close option. It flips the checkbox, dismisses the dialog, tells
 * the listener (if there is one) code 13, and saves 13 under "close_share_float_key". Clearing
 * DialogUtils.enabled makes FloatDismissListener skip its onClose callback, and a statistics click
 * is reported.
 */
package com.uc.sticker.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.uc.sticker.stat.StatisticsHelper;

final class CloseFloatForeverListener implements View.OnClickListener {
    final CheckBox checkBox;
    final AlertDialog dialog;
    final DialogUtils.FloatShareListener listener;
    final Context context;
    CloseFloatForeverListener(CheckBox checkBox, AlertDialog dialog, DialogUtils.FloatShareListener listener, Context context) {
        this.checkBox = checkBox;
        this.dialog = dialog;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        checkBox.setChecked(!checkBox.isChecked());
        dialog.dismiss();
        if (listener != null)
            listener.onDisable(13);
        PrefsUtils.putInt(context, "close_share_float_key", 13);

        DialogUtils.enabled = false;

        StatisticsHelper.reportEntranceClick("3_{entrance}_3_3_0", 2);
    }
}
