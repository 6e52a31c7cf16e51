/*
 * Gson type token for a single Sticker, holding the StickerRequest that made it.
 */
package com.uc.sticker.request;

import com.google.gson.reflect.TypeToken;
import com.uc.sticker.bean.Sticker;

class StickerType extends TypeToken<Sticker> {
	final StickerRequest owner;
	StickerType(StickerRequest request) {
		this.owner = request;
	}
}
