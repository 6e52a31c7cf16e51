/*
 * A Gson type token for a single StickerSpecial. StickerSpecialRequest creates it and is kept in
 * outer.
 */
package com.uc.sticker.request;

import com.google.gson.reflect.TypeToken;
import com.uc.sticker.bean.StickerSpecial;

class StickerSpecialTypeToken extends TypeToken<StickerSpecial>
{
    StickerSpecialTypeToken(StickerSpecialRequest stickerSpecialRequest){
        outer= stickerSpecialRequest;
    }
    final StickerSpecialRequest outer;
}
