/*
 * Gson type token for a String-to-String map, used for the appUpgrade section of ConfigRequest.
 */
package com.uc.sticker.request;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class UpgradeMapType extends TypeToken<Map<String, String>> {
	final ConfigRequest owner;
	UpgradeMapType(ConfigRequest request) {
		this.owner = request;
	}
}
