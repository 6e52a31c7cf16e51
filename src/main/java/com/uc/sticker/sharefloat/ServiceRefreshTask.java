/*
 * A TimerTask that calls refreshStickers on the FloatWindowService it was built with, each time
 * its Timer fires.
 */
package com.uc.sticker.sharefloat;

import java.util.TimerTask;

class ServiceRefreshTask extends TimerTask {
    final FloatWindowService service;

    ServiceRefreshTask(FloatWindowService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.refreshStickers();
    }
}
