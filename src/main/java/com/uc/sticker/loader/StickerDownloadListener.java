package com.uc.sticker.loader;

import com.uc.sticker.bean.Sticker;
import com.uc.sticker.download.task.DownloadTask;

/**
 * Actions of the sticker share page (StickerSharingFragment).
 */
public interface StickerDownloadListener {

    /**
     * A download changed state (DownloadTask status codes).
     */
    void onDownloadResult(DownloadTask task, Sticker sticker, int reason, String shareFrom);

    /**
     * The "like us on Facebook" row.
     */
    void onLikeFacebookClick();

    /**
     * The Facebook row: the link alone is shared.
     */
    void onFacebookClick(Sticker sticker, String shareUrl, String shareFrom, String pushTitle);

    /**
     * The WhatsApp row.
     */
    void onWhatsappClick(Sticker sticker, String mode, String shareFrom, String pushTitle);

    /**
     * The Messenger row.
     */
    void onMessengerClick(Sticker sticker, String mode, String shareFrom, String pushTitle);

    /**
     * The Twitter row.
     */
    void onTwitterClick(Sticker sticker, String mode, String shareFrom, String pushTitle);
}
