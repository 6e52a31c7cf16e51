/*
 * WebViewClient for ShareWebviewActivity that keeps every navigation inside the same WebView. It
 * steers two fixed URLs back to the page URL supplied at construction. The activity's loaded flag
 * makes the first of those redirects fire at most once.
 */
package com.uc.sticker.ui.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 类描述：呈现外部网页的ShareWebviewActivity，其webView的WebViewClient
 */
class ShareWebViewClient extends WebViewClient {

    final ShareWebviewActivity activity;
    /**
     * The target page URL that redirects are sent back to; it is separate from the url parameter
     * of shouldOverrideUrlLoading.
     */
    final String url;

    ShareWebViewClient(ShareWebviewActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // The first time the fixed start URL is reached, the flag is set and the target page is
        // loaded instead; later visits to that URL load normally.
        if (activity.loaded == false && "https://mobile.twitter.com/".equals(url)) {
            activity.loaded = true;
            view.loadUrl(this.url);
        } else if (url.contains("https://www.facebook.com/plugins/close_popup.php")) {
            view.loadUrl(this.url);
        } else {
            view.loadUrl(url);
        }

        // Returning true tells the WebView that the navigation was handled here, since each branch
        // already called loadUrl itself.
        return true;
    }
}
