package com.uc.sticker.view;

/**
 * The sticker share page as StickerPresenter drives it.
 */
public interface SharingView {

    /**
     * Shows or hides the progress bar of one channel: 1 WhatsApp, 2 Messenger, 3 Twitter,
     * 4 Facebook.
     */
    void setProgressVisible(int channel, boolean visible);
}
