package com.uc.sticker.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.uc.sticker.stat.StatisticsHelper;

final class CloseFloatForeverListener implements View.OnClickListener {
    final CheckBox cb;
    final AlertDialog d;
    final DialogUtils.FloatShareListener l;
    final Context context;
    CloseFloatForeverListener(CheckBox cb, AlertDialog d, DialogUtils.FloatShareListener l, Context context) {
        this.cb = cb;
        this.d = d;
        this.l = l;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Stores 13 directly instead of calling disableFloatShare, so no time span is kept.
        // Clearing enabled after dismiss still works because Dialog delivers onDismiss later
        // through a posted message.
        cb.setChecked(!cb.isChecked());
        d.dismiss();
        if (l != null)
            l.onDisable(13);
        PrefsUtils.putInt(context, "close_share_float_key", 13);

        DialogUtils.enabled = false;

        StatisticsHelper.reportEntranceClick("3_{entrance}_3_3_0", 2);
    }
}
