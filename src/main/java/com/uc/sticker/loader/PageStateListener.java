package com.uc.sticker.loader;

/**
 * Pages the album grid (StickerAlbumFragment).
 */
public interface PageStateListener {

    /**
     * Asks for the page at start. showLoading shows the loading state first. A false plainPage is
     * a refresh: the cached pages covering loadedCount items are dropped before the request.
     */
    void onPageStateChanged(boolean showLoading, boolean plainPage, int start, int size, int loadedCount);
}
