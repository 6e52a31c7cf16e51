/*
 * Gson type token for a String-to-Integer map, tied to the ConfigRequest that made it.
 */
package com.uc.sticker.request;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class GpReferrerMapType extends TypeToken<Map<String, Integer>> {
	final ConfigRequest owner;
	GpReferrerMapType(ConfigRequest request) {
		this.owner = request;
	}
}
