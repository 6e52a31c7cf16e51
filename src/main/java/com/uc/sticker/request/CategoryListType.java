/*
 * Gson type token for a list of StickerCategory, holding the CategoryRequest that created it.
 */
package com.uc.sticker.request;

import com.google.gson.reflect.TypeToken;
import com.uc.sticker.bean.StickerCategory;

import java.util.List;

class CategoryListType extends TypeToken<List<StickerCategory>> {
	final CategoryRequest owner;
	CategoryListType(CategoryRequest request) {
		this.owner = request;
	}
}
