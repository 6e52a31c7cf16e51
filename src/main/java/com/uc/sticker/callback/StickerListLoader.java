package com.uc.sticker.callback;

import com.uc.sticker.callback2.ResultCallback;

/**
 * Loads a page of a sticker list by mode (StickerListRequest).
 */
public interface StickerListLoader {

    /**
     * Pages hold 30 stickers, so size is not used. categoryId is used by the category modes. A
     * false plainPage drops the cached pages covering loadedCount items first.
     */
    void load(boolean plainPage, String mode, int start, int size, int categoryId,
            ResultCallback callback, int loadedCount);
}
