package com.uc.sticker.loader;

/**
 * Pages a sticker list by mode (TopNewStickerFragment).
 */
public interface ExtendedStateListener {

    /**
     * Asks for the page of the mode's list at start. categoryId is used by the category modes. A
     * false plainPage is a refresh, as in PageStateListener.
     */
    void onPageStateChanged(boolean showLoading, boolean plainPage, String mode, int start,
            int size, int categoryId, int loadedCount);
}
