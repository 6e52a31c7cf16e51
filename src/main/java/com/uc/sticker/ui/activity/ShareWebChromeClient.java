/*
 * Chrome client for ShareWebviewActivity that reports each page-load progress value to the
 * activity through updateProgress before passing it to the default handling.
 */
package com.uc.sticker.ui.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 类描述：呈现外部网页(http)时的WebChromeClient对象
 */
class ShareWebChromeClient extends WebChromeClient {

    final ShareWebviewActivity activity;

    ShareWebChromeClient(ShareWebviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        activity.updateProgress(newProgress);
        super.onProgressChanged(view, newProgress);
    }
}
