package com.uc.sticker.callback;

import com.uc.sticker.callback2.ResultCallback;

/**
 * Loads the home page data: banners, the home lists and pages of albums. Every result goes to the
 * callback given to load, tagged with its request.
 */
public interface HomeDataLoader {

    /**
     * Sets the callback for all later loads.
     */
    void load(ResultCallback callback);

    /**
     * The home lists (StickerHomeRequest); true drops the cached reply first.
     */
    void loadHome(boolean refresh);

    /**
     * A page of albums (StickerSpecialsRequest). A false plainPage drops the cached pages covering
     * loadedCount items first.
     */
    void loadPage(boolean showLoading, boolean plainPage, int start, int size, int loadedCount);

    /**
     * The banners (BannerRequest); true drops the cached reply first.
     */
    void loadBanners(boolean refresh);
}
