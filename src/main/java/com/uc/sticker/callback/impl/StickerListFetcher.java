/*
 * Maps a list mode to its endpoint, builds a plain or prefetching StickerListRequest for that page
 * and relays the reply or error, with fromCache, to the latest callback.
 */
package com.uc.sticker.callback.impl;

import com.android.volley.VolleyError;
import com.uc.sticker.bean.Sticker;
import com.uc.sticker.callback.StickerListLoader;
import com.uc.sticker.callback2.ResultCallback;
import com.uc.sticker.request.GsonRequest;
import com.uc.sticker.request.StickerListRequest;

import java.util.List;

/**
 * Fetches pages of the top, new or category sticker list and hands each reply, tagged with its
 * request, to the callback.
 */
public class StickerListFetcher implements StickerListLoader, GsonRequest.Listener<List<Sticker>> {
    private ResultCallback callback;

    @Override
    public void load(boolean plainPage, String mode, int start, int size, int categoryId,
            ResultCallback callback, int loadedCount) {
        // Stored before the mode check, so even a load that enqueues nothing replaces the callback
        // for replies still pending.
        this.callback = callback;
        StickerListRequest request = null;
        // Modes other than these fetch nothing.
        if ("TOP".equalsIgnoreCase(mode) || "NEW".equalsIgnoreCase(mode)) {
            // TOP, NEW and CATEGORY match in any case, so "top" picks /sticker.topList, while
            // stickerHomeCategory must match exactly.
            String url = "TOP".equalsIgnoreCase(mode) ? "/sticker.topList" : "/sticker.newList";
            request = plainPage ? StickerListRequest.newDefaultStickerList(url, start, this)
                    : StickerListRequest.prefetchStickerList(url, start, this, loadedCount);
        } else if ("CATEGORY".equalsIgnoreCase(mode) || "stickerHomeCategory".equals(mode)) {
            // Both category modes share one endpoint and are the only ones that pass categoryId;
            // the top and new lists ignore it.
            request = plainPage ? StickerListRequest.newCategoryStickerList("/sticker.listByCategory",
                    categoryId, start, this)
                    : StickerListRequest.prefetchCategoryStickerList("/sticker.listByCategory",
                    categoryId, start, this, loadedCount);
        }
        // For an unmatched mode request stays null, and no callback method runs for that load.
        if (request != null) {
            request.enqueue();
        }
    }

    @Override
    public void onError(VolleyError error, Object tag) {
        callback.onError(error, tag);
    }

    @Override
    public void onResponse(List<Sticker> response, Object tag, boolean fromCache) {
        callback.onResult(response, tag, fromCache);
    }
}
