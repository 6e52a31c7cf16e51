/*
 * Reloads the WebView of the ShareWebviewActivity it holds when the attached view is clicked.
 */
package com.uc.sticker.ui.activity;

import android.view.View;

/**
 * 类描述：重新加载按钮点击事件
 */
class ReloadClickListener implements View.OnClickListener {

    final ShareWebviewActivity activity;

    ReloadClickListener(ShareWebviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
          activity.webView.reload();
    }
}
