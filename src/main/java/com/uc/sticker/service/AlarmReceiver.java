package com.uc.sticker.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarms set when the user hides the float ball for a while: the actions
 * close_share_float_to_hour_action, close_share_float_to_day_action and
 * close_share_float_to_week_action.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
