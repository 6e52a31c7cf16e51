package com.uc.sticker.loader;

import com.uc.sticker.bean.Sticker;
import com.uc.sticker.request.GsonRequest;

import java.util.HashMap;

/**
 * Actions of the sticker detail page (StickerDetailFragment).
 */
public interface StickerActionListener {

    /**
     * The back button.
     */
    void onBackClick();

    /**
     * A share button: 1 WhatsApp, 2 Messenger, 3 Twitter, 4 Facebook.
     */
    void onShareClick(int target);

    /**
     * Asks for the short share URL of the sticker for share type type.
     */
    void requestShortUrl(int type, Sticker sticker, GsonRequest.Listener listener);

    /**
     * Sets the list mode of the page.
     */
    void setMode(String mode);

    /**
     * The save button.
     */
    void onDownloadClick(Sticker sticker, String objectId, HashMap<String, String> stats);
}
