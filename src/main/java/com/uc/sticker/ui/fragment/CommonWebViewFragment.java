/*
 * Pull-to-refresh web page fragment driven by its arguments: url, source "f", title, returnHome
 * and isShowTitleLayout. initView sets up the title header, configures the WebView and loads the
 * page. Network images stay blocked until a page finishes loading. Navigations pass through
 * handleUrl, which catches http links carrying a renderType parameter and either swallows them or
 * reports an app download instead of navigating. The page script can call goBack through the
 * "android" JavaScript interface, and when the host is CommonWebViewActivity a back-press handler
 * is registered on it.
 */
package com.uc.sticker.ui.fragment;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.uc.sticker.R;
import com.uc.sticker.downloader.AppDownloader;
import com.uc.sticker.ui.activity.CommonWebViewActivity;
import com.uc.sticker.ui.widget.TitleHeadLayout;
import com.uc.sticker.utils.UrlUtils;

/**
 * @desc 显示一个网页展示界面
 */
public class CommonWebViewFragment extends DownloadListFragment {

    /**
     * The pull-to-refresh wrapper from the layout; the WebView actually used is taken from it with
     * getRefreshableView.
     */
    PullToRefreshWebView refreshWebView;
    private WebView webView;
    CommonWebViewActivity commonActivity;
    TitleHeadLayout titleLayout;

    private String url;
    private String title;
    /**
     * Sent with every app download report. It is replaced in onCreate by the "f" argument, which
     * may be null.
     */
    private String source = "";
    /**
     * The field defaults are overwritten in onCreate, where a missing key reads as false, so for
     * example arguments without "isShowTitleLayout" hide the title header.
     */
    private boolean returnHome = true;
    private boolean showTitleLayout = true;


    /**
     * Must run after webView is assigned in initView. Images are blocked here and unblocked in
     * onPageFinished, so the text of a page shows before its images are fetched.
     */
    private void initWebSettings() {
        WebSettings setting = webView.getSettings();
        setting.setSupportZoom(true);
        setting.setBuiltInZoomControls(false);
        setting.setJavaScriptEnabled(true);
        setting.setDomStorageEnabled(true);
        setting.setUseWideViewPort(true);
        setting.setBlockNetworkImage(true);

        setting.setSavePassword(false);

        // Exposes this fragment to page script as window.android. Only methods annotated with
        // @JavascriptInterface, here goBack, can be called from the page.
        webView.addJavascriptInterface(this, "android");
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.setWebViewClient(new PageWebViewClient());
    }

    /**
     * Turns the loading state on, which PageWebViewClient.onPageFinished turns off again. It also
     * re-blocks images, so each load, including the second one from lazyLoad, starts text-first.
     */
    private void loadPage() {
        setLoadingState(true);
        if (!TextUtils.isEmpty(UrlUtils.getParam(url, "specialId", null))) {
            prepareSpecialPage();
        }
        webView.getSettings().setBlockNetworkImage(true);
        webView.loadUrl(url);
    }

    private void prepareSpecialPage() {
    }

    private void handleUrl(WebView view, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (URLUtil.isHttpUrl(url) && url.contains("renderType")) {
            String renderType = UrlUtils.getParam(url, "renderType", null);
            if (!TextUtils.isEmpty(renderType)) {
                if (renderType.equalsIgnoreCase("appdetail")) {
                    UrlUtils.getParam(url, "packageName", null);
                    return;
                }
                if (renderType.equalsIgnoreCase("appdownload")) {
                    String packageId = UrlUtils.getParam(url, "packageId", null);
                    reportAppDownload(packageId, source);
                    return;
                }
            }
        }
        view.loadUrl(url);

    }

    /**
     * Links with no packageId are dropped quietly; otherwise AppDownloader fetches the details for
     * that package, tagged with the page source.
     */
    private static void reportAppDownload(String packageId, String source) {
        if (TextUtils.isEmpty(packageId)) {
            return;
        }
        AppDownloader.getInstance().fetchDetails(packageId,source);
    }

    @Override
    protected void onLazyLoad() {

    }

    @Override
    protected void onVisible() {

    }

    @Override
    protected void onInvisible() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_webview_layout;
    }

    /**
     * Relies on the url, title, returnHome and showTitleLayout values read in onCreate. The
     * instanceof test also rejects null, so commonActivity stays null whenever the host is some
     * other activity.
     */
    @Override
    protected void initView() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof CommonWebViewActivity) {
            commonActivity = (CommonWebViewActivity) activity;
        }
        titleLayout = (TitleHeadLayout) contentView.findViewById(R.id.title_header);
        refreshWebView = (PullToRefreshWebView) contentView.findViewById(R.id.pull_refresh_webview);
        webView = refreshWebView.getRefreshableView();

        // When the header is shown, its right element is made invisible and return-home is enabled
        // only if requested. Otherwise the whole header is removed from the layout with GONE.
        if(showTitleLayout) {
            titleLayout.setTitleText(title);
            titleLayout.setVisibilityByRight(View.INVISIBLE);
            if(returnHome) {
                titleLayout.setIsReturnHome(true);
            }
        }else {
            titleLayout.setVisibility(View.GONE);
        }

        initWebSettings();
        loadPage();

        if (commonActivity != null) {
            // Registered only when the host is CommonWebViewActivity, which then lets
            // CommonWebViewCloseHandler act on this fragment when Back is pressed.
            commonActivity.setBackPressListener(new CommonWebViewCloseHandler(this));
        }
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        // Loads the page again, on top of the load already done in initView.
        loadPage();
    }

    /**
     * Returns null until initView has run.
     */
    public TitleHeadLayout getTitleLayout() {
        return titleLayout;
    }

    class PageWebViewClient extends WebViewClient {


        /**
         * Returning true for a non-empty URL leaves the decision to handleUrl. Returning false for
         * an empty one lets the WebView proceed by itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!TextUtils.isEmpty(url)) {
                handleUrl(view, url);
                return true;
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Lifts the image block set in initWebSettings and loadPage and ends the loading state
            // that loadPage started.
            view.getSettings().setBlockNetworkImage(false);
            setLoadingState(false);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap icon) {
            super.onPageStarted(view, url, icon);

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Only the default handling runs, and the default WebViewClient cancels a load whose
            // certificate fails.
            super.onReceivedSslError(view, handler, error);

        }
    }

    class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        url = bundle.getString("url");
        source = bundle.getString("f");
        title = bundle.getString("title");
        returnHome = bundle.getBoolean("returnHome");
        showTitleLayout = bundle.getBoolean("isShowTitleLayout");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

    }

    /**
     * Callable from page script as android.goBack(). It closes the whole host activity rather than
     * going back in WebView history, and does nothing once the fragment is detached.
     */
    @JavascriptInterface
    public void goBack() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
