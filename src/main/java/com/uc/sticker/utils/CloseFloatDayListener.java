/*
 * Click handler for a close option of the floating-share dialog. It flips the checkbox, passes the
 * dialog, the listener, code 11, value 24 and the day action key to DialogUtils.disableFloatShare,
 * and reports a statistics click. Clearing DialogUtils.enabled makes FloatDismissListener skip
 * onClose for this close.
 */
package com.uc.sticker.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.uc.sticker.stat.StatisticsHelper;

final class CloseFloatDayListener implements View.OnClickListener {
    final CheckBox checkBox;
    final AlertDialog dialog;
    final DialogUtils.FloatShareListener listener;
    final Context context;
    CloseFloatDayListener(CheckBox checkBox, AlertDialog dialog, DialogUtils.FloatShareListener listener, Context context) {
        this.checkBox = checkBox;
        this.dialog = dialog;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        checkBox.setChecked(!checkBox.isChecked());
        DialogUtils.disableFloatShare(dialog, listener, context, 11, 24, "close_share_float_to_day_action");
        DialogUtils.enabled = false;

        StatisticsHelper.reportEntranceClick("3_{entrance}_3_1_0", 2);
    }
}
