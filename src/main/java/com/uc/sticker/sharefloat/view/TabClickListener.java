package com.uc.sticker.sharefloat.view;

import android.view.View;

/**
 * Forwards a tab's click and position to the owner's listener. The listener is read at click time and
 * ignored when null.
 */
class TabClickListener implements View.OnClickListener {

    private final int position;
    private final ShareFloatTabView tabView;

    TabClickListener(ShareFloatTabView tabView, int position) {
        this.tabView = tabView;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (tabView.listener != null) {
            tabView.listener.onTabClick(v, position);
        }
    }
}
