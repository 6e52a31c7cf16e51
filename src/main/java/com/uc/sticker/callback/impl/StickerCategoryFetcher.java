/*
 * Turns category page loads into CategoryRequests on one fixed path and relays each reply or error
 * unchanged, with its fromCache flag, to the callback given with the latest load.
 */
package com.uc.sticker.callback.impl;

import com.android.volley.VolleyError;
import com.uc.sticker.bean.StickerCategory;
import com.uc.sticker.callback.StickerCategoryLoader;
import com.uc.sticker.callback2.ResultCallback;
import com.uc.sticker.request.CategoryRequest;
import com.uc.sticker.request.GsonRequest;

import java.util.List;

/**
 * Fetches pages of sticker categories and hands each reply, tagged with its request, to the
 * callback.
 */
public class StickerCategoryFetcher implements StickerCategoryLoader, GsonRequest.Listener<List<StickerCategory>> {
    /**
     * The category list; its reply holds data.categories.
     */
    private static final String CATEGORIES_PATH = "/sticker.categories";

    /**
     * Replaced on every load, so a reply to an earlier load goes to the newest callback.
     */
    private ResultCallback callback;

    @Override
    public void load(boolean plainPage, int start, int size, ResultCallback callback, int loadedCount) {
        this.callback = callback;
        if (plainPage) {
            CategoryRequest.create(CATEGORIES_PATH, start, this).enqueue();
        } else {
            // loadedCount reaches only the prefetch form; the plain form gets just the path, start
            // and listener.
            CategoryRequest.createWithPrefetch(CATEGORIES_PATH, start, this, loadedCount).enqueue();
        }
    }

    @Override
    public void onError(VolleyError error, Object tag) {
        callback.onError(error, tag);
    }

    @Override
    public void onResponse(List<StickerCategory> response, Object tag, boolean fromCache) {
        callback.onResult(response, tag, fromCache);
    }
}
