package com.uc.sticker.sharefloat;

import com.uc.sticker.service.StatLogger;
import com.uc.sticker.utils.Logger;
import com.uc.sticker.utils.PrefsUtils;

/**
 * targetAppForeground is unboxed, so it must not be null.
 */
class UpdateShareFloatTask implements Runnable {
    final FloatWindowService service;
    final Boolean targetAppForeground;

    UpdateShareFloatTask(FloatWindowService service, Boolean targetAppForeground) {
        this.service = service;
        this.targetAppForeground = targetAppForeground;
    }

    @Override
    public void run() {
        if (targetAppForeground) {
            Logger.logDebug("sharefloat", service.shouldShowFloatWindow() + "," + !FloatWindowManager.isFloatShowing());
            // The ball is added only when no float is showing, the service allows it, and the flag
            // is true, which is its default.
            if (!FloatWindowManager.isFloatShowing() && service.shouldShowFloatWindow() && PrefsUtils.getBoolean(service, "close_share_float_one_boolean_key", true)) {
                StatLogger.getInstance().logEvent("10010", "2_0_0_0_0");
                FloatWindowManager.addBallView(service.getApplicationContext());
            }
        } else {
            // Removes all three windows, then resets the flag to true.
            if (FloatWindowManager.isFloatShowing()) {
                FloatWindowManager.removeBallView(service.getApplicationContext());
                FloatWindowManager.removeStickerView(service.getApplicationContext());
                FloatWindowManager.removeDeleteView(service.getApplicationContext());
            }
            PrefsUtils.putBoolean(service, "close_share_float_one_boolean_key", true);
        }
    }
}
