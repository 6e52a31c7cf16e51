package com.uc.sticker.callback;

import com.uc.sticker.callback2.ResultCallback;

/**
 * Loads a page of albums (StickerSpecialsRequest).
 */
public interface StickerSpecialLoader {

    /**
     * A false plainPage drops the cached pages covering loadedCount items first.
     */
    void load(boolean plainPage, int start, int size, ResultCallback callback, int loadedCount);
}
