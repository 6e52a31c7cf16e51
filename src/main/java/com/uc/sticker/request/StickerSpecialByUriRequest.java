package com.uc.sticker.request;

import com.uc.sticker.bean.StickerSpecial;

/**
 * Fetches one special from a data-source uri the caller gives, such as
 * /sticker.listBySpecialUrlTag?urlTag=name. The reply is read as in StickerSpecialRequest.
 */
public class StickerSpecialByUriRequest extends StickerSpecialRequest {

    public StickerSpecialByUriRequest(String uri, Listener<StickerSpecial> listener) {
        super(uri, null, listener);
    }

    public static StickerSpecialByUriRequest createRequest(String uri,
            Listener<StickerSpecial> listener)
    {
        return new StickerSpecialByUriRequest(uri, listener);
    }
}
