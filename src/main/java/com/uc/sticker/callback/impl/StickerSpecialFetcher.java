/*
 * Turns album page loads into StickerSpecialsRequests and relays each reply or error unchanged,
 * with fromCache, to the callback given with the latest load.
 */
package com.uc.sticker.callback.impl;

import com.android.volley.VolleyError;
import com.uc.sticker.bean.StickerSpecial;
import com.uc.sticker.callback.StickerSpecialLoader;
import com.uc.sticker.callback2.ResultCallback;
import com.uc.sticker.request.GsonRequest;
import com.uc.sticker.request.StickerSpecialsRequest;

import java.util.List;

/**
 * Fetches pages of albums and hands each reply, tagged with its request, to the callback.
 */
public class StickerSpecialFetcher implements StickerSpecialLoader, GsonRequest.Listener<List<StickerSpecial>> {
    /**
     * Overwritten by every load; replies from earlier loads still in flight reach the newest
     * callback.
     */
    private ResultCallback callback;

    @Override
    public void load(boolean plainPage, int start, int size, ResultCallback callback, int loadedCount) {
        this.callback = callback;
        // true builds a request from start and size alone; false builds the prefetch form, which
        // also takes loadedCount.
        if (plainPage) {
            StickerSpecialsRequest.newSpecialsRequest(start, size, this).enqueue();
        } else {
            StickerSpecialsRequest.prefetchSpecials(start, size, this, loadedCount).enqueue();
        }
    }

    @Override
    public void onError(VolleyError error, Object tag) {
        callback.onError(error, tag);
    }

    @Override
    public void onResponse(List<StickerSpecial> response, Object tag, boolean fromCache) {
        callback.onResult(response, tag, fromCache);
    }
}
