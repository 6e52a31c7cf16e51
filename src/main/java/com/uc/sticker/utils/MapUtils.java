/*
 * Treats a null map the same as an empty one.
 */
package com.uc.sticker.utils;

import java.util.Map;

public class MapUtils {
	public static boolean isNullOrEmpty(Map map) {
		return map == null || map.isEmpty();
	}
}
