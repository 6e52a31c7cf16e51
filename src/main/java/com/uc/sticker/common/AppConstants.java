package com.uc.sticker.common;

public class AppConstants {

    /**
     * The next view id for a fragment's content layout; BaseStickerFragment takes one per layout.
     */
    public static int nextViewId = 1;
}
