package com.uc.sticker.callback.impl;

import com.android.volley.VolleyError;
import com.uc.sticker.bean.AppDetails;
import com.uc.sticker.callback.AppDetailsLoader;
import com.uc.sticker.callback2.ResultCallback;
import com.uc.sticker.common.StickerApp;
import com.uc.sticker.manager.ConfigManager;
import com.uc.sticker.request.AppDetailsByIdRequest;
import com.uc.sticker.request.GsonRequest;

/**
 * Fetches the details of this app's latest version, by the package the config names for updates,
 * and hands the reply, tagged with its request, to the callback.
 */
public class AppDetailsFetcher implements AppDetailsLoader, GsonRequest.Listener<AppDetails> {
    private ResultCallback callback;

    @Override
    public void load(ResultCallback callback) {
        this.callback = callback;
        String appId = ConfigManager.getInstance().getConfig().getUpdateConfigPkg();
        AppDetailsByIdRequest.create(StickerApp.getAppContext(), null, appId, this).enqueue();
    }

    @Override
    public void onError(VolleyError error, Object tag) {
        callback.onError(error, tag);
    }

    @Override
    public void onResponse(AppDetails response, Object tag, boolean fromCache) {
        callback.onResult(response, tag, fromCache);
    }
}
