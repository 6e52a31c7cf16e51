/*
 * A Gson type token for a single Icon, holding a reference to the IconRequest that created it.
 */
package com.uc.sticker.request;

import com.google.gson.reflect.TypeToken;
import com.uc.sticker.bean.Icon;

class IconTypeToken extends TypeToken<Icon>
{
    IconTypeToken(IconRequest iconRequest){
        outer= iconRequest;
    }
    final IconRequest outer;
}
