/*
 * Gson type token for a list of BannerBean, holding the BannerRequest that created it.
 */
package com.uc.sticker.request;

import com.google.gson.reflect.TypeToken;
import com.uc.sticker.bean.BannerBean;

import java.util.List;

class BannerListType extends TypeToken<List<BannerBean>> {
	final BannerRequest owner;
	BannerListType(BannerRequest request) {
		this.owner = request;
	}
}
