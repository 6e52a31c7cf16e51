/*
 * Classifies download URLs by file extension and formats download progress for display.
 * getFileType takes the extension from the last path segment after dropping any query, then looks
 * it up in the shared extension map. Unknown or missing extensions give -1.
 */
package com.uc.sticker.utils;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class FileTypeUtils {
	public static final HashMap<String, Integer> extensionTypes = new ExtensionTypeMap();

	/**
	 * The lookup is case-sensitive: ".../b.MP4" yields "MP4", which has no key, so the result is
	 * -1.
	 */
	public static int getFileType(String url) {
		String extension = getExtension(url);
		if (TextUtils.isEmpty(extension)) {
			return -1;
		}
		Integer result = extensionTypes.get(extension);
		return result == null ? -1 : result;
	}

	/**
	 * The input is in KB/s: 512 gives "512KB/S", and 2048 gives 2.0 MB, so "2.00MB/S".
	 */
	public static String formatSpeed(double speed) {
		double kbSpeed = speed / 1024;
		if (1 > kbSpeed) {
			return (int) speed + "KB/S";
		} else {
			return new DecimalFormat("0.00").format(kbSpeed) + "MB/S";
		}
	}

	public static String formatPercent(double downloadSize, double fileLength) {
		// Lengths below 1 also truncate to 0 and give an empty string; 512 of 2048 formats as
		// "25%".
		if ((int) fileLength == 0)
			return "";
		return new DecimalFormat("0%").format(downloadSize / fileLength);
	}
	
	public static boolean isBlank(String value) {
        // The literal text "null", in any letter case, also counts as blank.
        if (value == null || value.length() == 0 || value.equalsIgnoreCase("null")) {
                return true;
        } else {
                int strLen = value.length();
                for (int i = 0; i < strLen; ++i) {
                        if (!Character.isWhitespace(value.charAt(i))) {
                                return false;
                        }
                }

                return true;
        }
	}

	static final Pattern queryPattern = Pattern.compile("\\S*[?]\\S*");

	private static String getExtension(String url) {
		Matcher matcher = queryPattern.matcher(url);
		String extension;
		String[] sp = url.toString().split("/");
		String resource = sp[sp.length - 1];
		if (matcher.find()) {
			resource = resource.split("\\?")[0];
		}

		if (resource.contains(".")) {
			String[] split = resource.split("\\.");
			extension = split[split.length - 1];
		} else
			extension = null;
		return extension;
	}
}
