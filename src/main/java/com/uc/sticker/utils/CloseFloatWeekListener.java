package com.uc.sticker.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.uc.sticker.stat.StatisticsHelper;

final class CloseFloatWeekListener implements View.OnClickListener {
    final CheckBox cb;
    final AlertDialog d;
    final DialogUtils.FloatShareListener l;
    final Context context;
    CloseFloatWeekListener(CheckBox cb, AlertDialog d, DialogUtils.FloatShareListener l, Context context) {
        this.cb = cb;
        this.d = d;
        this.l = l;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Code 12, span 168 = 7 × 24. Clearing enabled keeps the later dismiss callback from
        // firing onClose.
        cb.setChecked(!cb.isChecked());
        DialogUtils.disableFloatShare(d, l, context, 12, 168, "close_share_float_to_week_action");
        DialogUtils.enabled = false;

        StatisticsHelper.reportEntranceClick("3_{entrance}_3_2_0", 2);
    }
}
