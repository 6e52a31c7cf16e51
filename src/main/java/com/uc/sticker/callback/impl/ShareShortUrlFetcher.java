package com.uc.sticker.callback.impl;

import com.uc.sticker.bean.Sticker;
import com.uc.sticker.request.GsonRequest;
import com.uc.sticker.stat.StatisticsHelper;
import com.uc.sticker.utils.ShareUtils;

/**
 * Asks for the short share URL of a sticker from the detail page. The listener receives the
 * ShortUrlRequest reply.
 */
public class ShareShortUrlFetcher {

    /**
     * Share key type of the detail page; the float panel uses 1 and the downloads list 2.
     */
    private static final int DETAIL_SHARE = 3;

    /**
     * type is the share target: 1 WhatsApp, 2 Messenger, 3 Twitter, 4 Facebook.
     */
    public void fetch(int type, Sticker sticker, GsonRequest.Listener listener) {
        ShareUtils.shareShortUrl(StatisticsHelper.buildShareKey(DETAIL_SHARE, type), sticker, listener);
    }
}
