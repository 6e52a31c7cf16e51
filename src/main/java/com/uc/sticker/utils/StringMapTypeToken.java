/*
 * A subclass that keeps the Map<String, String> generic type available to Gson at runtime.
 */
package com.uc.sticker.utils;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

final class StringMapTypeToken extends TypeToken<Map<String, String>> {
}
