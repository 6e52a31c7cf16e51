/*
 * Calls loadData on the share panel it holds; BaseShareFloatView posts it with a delay from its
 * constructor.
 */
package com.uc.sticker.sharefloat.view;

class RefreshRunnable implements Runnable {
    final BaseShareFloatView shareFloatView;

    RefreshRunnable(BaseShareFloatView floatView) {
        this.shareFloatView = floatView;
    }

    @Override
    public void run() {
        shareFloatView.loadData();
    }
}
