/*
 * Merges string maps that Gson parses from a JSON array, using a type token subclass to keep the
 * generic map type.
 */
package com.uc.sticker.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

public class JsonMapUtils {
	/**
	 * JsonArray中的object都应该是String Map。该方法可以将JsonArray中的所有String Map合并（意味着相同key会覆盖）成一个map返回。
	 */
	public static Map<String, String> mergeStringMaps(JsonArray array, Gson gson) {
		Map<String, String> merged = new HashMap<String, String>();

		for (JsonElement element : array) {
			Map<String, String> map = gson.fromJson(element, new StringMapTypeToken().getType());
			// Later elements win: [{"a":"1"},{"a":"2","b":"3"}] yields a=2 and b=3.
			merged.putAll(map);
		}

		return merged;
	}
}
