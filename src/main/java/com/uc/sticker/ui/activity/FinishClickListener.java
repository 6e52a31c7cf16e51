/*
 * Closes the ShareWebviewActivity this listener was built with whenever the view it is attached to
 * is clicked.
 */
package com.uc.sticker.ui.activity;

import android.view.View;

/**
 * 类描述：关闭按钮的事件
 */
class FinishClickListener implements View.OnClickListener {

    final ShareWebviewActivity activity;

    FinishClickListener(ShareWebviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
