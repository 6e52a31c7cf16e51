package com.uc.sticker.sharefloat.view;

import android.view.View;

/**
 * Forwards a click on tab i to the owner's listener. The listener is read at click time and
 * ignored when null.
 */
class TabClickListener implements View.OnClickListener {

    private final int i;
    private final ShareFloatTabView theLoadingLayout;

    TabClickListener(ShareFloatTabView theLoadingLayout, int i) {
        this.theLoadingLayout = theLoadingLayout;
        this.i = i;
    }

    @Override
    public void onClick(View v) {
        if (theLoadingLayout.listener != null) {
            theLoadingLayout.listener.onTabClick(v, i);
        }
    }
}
