package com.uc.sticker.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.uc.sticker.sharefloat.FloatWindowService;
import com.uc.sticker.utils.PrefsUtils;

/**
 * Receives the alarms set when the user hides the float ball for a while: the actions
 * close_share_float_to_hour_action, close_share_float_to_day_action and
 * close_share_float_to_week_action.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each action ends the hide that set it (codes 10, 11, 12 under close_share_float_key); a
        // choice made since then stands. It stores 14, the settings screen's "never", and the ball
        // shows again through the service.
        String action = intent.getAction();
        int code = "close_share_float_to_hour_action".equals(action) ? 10
                : "close_share_float_to_day_action".equals(action) ? 11
                : "close_share_float_to_week_action".equals(action) ? 12 : -1;
        if (code != -1 && PrefsUtils.getInt(context, "close_share_float_key", -1) == code) {
            PrefsUtils.putInt(context, "close_share_float_key", 14);
            context.startService(new Intent(context, FloatWindowService.class));
        }
    }
}
