package com.uc.sticker.view;

/**
 * The sticker detail page as StickerDownloadPresenter drives it.
 */
public interface StickerDownloadView {

    /**
     * Leaves the page.
     */
    void closePage();

    /**
     * Share targets, in the order of the share positions 1 to 4.
     */
    void onWhatsappClicked();

    void onMessengerClicked();

    void onTwitterClicked();

    void onFacebookClicked();

    /**
     * Shows the download progress of the current sticker.
     */
    void onProgressUpdate(String text, int percent);
}
