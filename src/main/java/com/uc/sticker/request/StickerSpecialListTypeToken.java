/*
 * A Gson type token for List<StickerSpecial>, used by StickerSpecialsRequest to keep the element
 * type when it parses the specials array.
 */
package com.uc.sticker.request;

import com.google.gson.reflect.TypeToken;
import com.uc.sticker.bean.StickerSpecial;

import java.util.List;

class StickerSpecialListTypeToken extends TypeToken<List<StickerSpecial>>
{
    StickerSpecialListTypeToken(StickerSpecialsRequest stickerSpecialsRequest){
        outer= stickerSpecialsRequest;
    }
    final StickerSpecialsRequest outer;
}
