/*
 * A Gson type token for List<Sticker>, which lets StickerListRequest deserialize the stickers
 * array with its element type.
 */
package com.uc.sticker.request;

import com.google.gson.reflect.TypeToken;
import com.uc.sticker.bean.Sticker;

import java.util.List;

class StickerListTypeToken extends TypeToken<List<Sticker>>
{
    StickerListTypeToken(StickerListRequest stickerListRequest){
        outer = stickerListRequest;
    }
    final StickerListRequest outer;
}
