/*
 * Starts an app install after looking up its details on the network, as a lazily made singleton
 * that is itself the request's listener. fetchDetails records the source name and enqueues an
 * AppDetailsRequest. A non-null reply passes to downloadApp, which opens the downloads screen only
 * when the install call reports 1.
 */
package com.uc.sticker.downloader;

import com.android.volley.VolleyError;
import com.uc.sticker.bean.AppDetails;
import com.uc.sticker.common.StickerApp;
import com.uc.sticker.manager.AppInstallManager;
import com.uc.sticker.request.AppDetailsRequest;
import com.uc.sticker.request.GsonRequest;
import com.uc.sticker.ui.activity.DownloadsActivity;

public class AppDownloader implements GsonRequest.Listener {

    private static AppDownloader instance = null;
    private String sourceName = "";

    private AppDownloader() {
    }

    /**
     * Double-checked locking, so concurrent first calls still build only one instance.
     */
    public static AppDownloader getInstance() {
        if (instance == null) {
            synchronized (AppDownloader.class) {
                if (instance == null) {
                    instance = new AppDownloader();
                }
            }
        }
        return instance;
    }

    public void fetchDetails(String pkgName, String sourceName) {
        setSourceName(sourceName);
        AppDetailsRequest.create(StickerApp.getAppContext(), pkgName, this).enqueue();
    }

    private void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    private void downloadApp(AppDetails details) {
        // The result decides whether the downloads screen opens; only a value of 1 opens it.
        int result = AppInstallManager.getInstance().startInstall(details,
                0);

        onDetailsLoaded(details);

        if (result == 1) {
            showDownloads();
        }
    }

    private void showDownloads() {
        DownloadsActivity.start(StickerApp.getAppContext(), false, 0);
    }

    private void onDetailsLoaded(AppDetails details) {
    }

    @Override
    public void onResponse(Object obj, Object param, boolean fromCache) {
        // Null replies and replies to any other request type are ignored.
        if (obj != null) {
            if (param instanceof AppDetailsRequest) {
                downloadApp((AppDetails) obj);
            }
        }
    }

    @Override
    public void onError(VolleyError error, Object param) {
    }
}
