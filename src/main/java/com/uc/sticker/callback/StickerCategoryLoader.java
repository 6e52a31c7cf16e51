package com.uc.sticker.callback;

import com.uc.sticker.callback2.ResultCallback;

/**
 * Loads a page of sticker categories (CategoryRequest).
 */
public interface StickerCategoryLoader {

    /**
     * A false plainPage drops the cached pages covering loadedCount items first. The page size is
     * CategoryRequest.pageSize, so size is not used.
     */
    void load(boolean plainPage, int start, int size, ResultCallback callback, int loadedCount);
}
