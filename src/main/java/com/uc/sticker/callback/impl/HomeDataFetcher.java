/*
 * Turns home page load calls into enqueued requests and relays every reply or error to the one
 * callback set by load, which must be called before any reply arrives. One listener serves three
 * request types, so replies arrive as plain Object and the receiver tells them apart by tag.
 */
package com.uc.sticker.callback.impl;

import com.android.volley.VolleyError;
import com.uc.sticker.callback.HomeDataLoader;
import com.uc.sticker.callback2.ResultCallback;
import com.uc.sticker.common.RequestManager;
import com.uc.sticker.request.BannerRequest;
import com.uc.sticker.request.GsonRequest;
import com.uc.sticker.request.StickerHomeRequest;
import com.uc.sticker.request.StickerSpecialsRequest;

import java.util.HashMap;

/**
 * Fetches the home page data (banners, home lists, pages of albums) and hands each reply, tagged
 * with its request, to the callback set by load.
 */
public class HomeDataFetcher implements HomeDataLoader, GsonRequest.Listener {
    /**
     * Shared by all three request kinds; a later load replaces it for replies still in flight.
     */
    private ResultCallback callback;

    @Override
    public void load(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void loadHome(boolean refresh) {
        StickerHomeRequest request = StickerHomeRequest.create(this);
        if (refresh) {
            // Keyed by the URL of the request just built, and run before enqueue so the new
            // request is not among those it is given.
            RequestManager.getInstance().cancelRequests(request.getUrl());
        }
        request.enqueue();
    }

    @Override
    public void loadPage(boolean showLoading, boolean plainPage, int start, int size, int loadedCount) {
        // Same choice as StickerSpecialFetcher: true builds the plain page request, false the
        // prefetch form that also takes loadedCount.
        if (plainPage) {
            StickerSpecialsRequest.newSpecialsRequest(start, size, this).enqueue();
        } else {
            StickerSpecialsRequest.prefetchSpecials(start, size, this, loadedCount).enqueue();
        }
    }

    @Override
    public void loadBanners(boolean refresh) {
        BannerRequest request = BannerRequest.create(new HashMap<String, String>(), this);
        if (refresh) {
            RequestManager.getInstance().cancelRequests(request.getUrl());
        }
        request.enqueue();
    }

    @Override
    public void onError(VolleyError error, Object tag) {
        callback.onError(error, tag);
    }

    @Override
    public void onResponse(Object response, Object tag, boolean fromCache) {
        callback.onResult(response, tag, fromCache);
    }
}
