/*
 * Resolves the build's bid and channel strings from asset files and then serves them from the
 * default shared preferences. Each getter checks its preference key first. On a miss it reads the
 * first line of an asset and stores the value only when it is usable; otherwise it returns ""
 * without storing anything, so the asset is read again on every call.
 */
package com.uc.sticker.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.uc.sticker.common.StickerApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class BidChannelUtils {
	public static String getBid() {
		String bidValue = getStringPref(StickerApp.getAppContext(), "bidValue");
		if (bidValue == null) {
			bidValue = readAssetFile(StickerApp.getAppContext(), "bid.txt");
			if (!TextUtils.isEmpty(bidValue)) {
				saveStringPref(StickerApp.getAppContext(), "bidValue", bidValue);
			} else {
				bidValue = "";
			}
		}
		return bidValue;
	}
	
	/**
	 * Returns only the first line. It returns null when context is null, when the asset is missing
	 * or when reading fails. The readers are closed from the outermost in.
	 */
	public static String readAssetFile(Context context, String assetName) {
		String line = null;
		if (context != null) {
			AssetManager am = context.getAssets();
			InputStream is = null;
			InputStreamReader inputreader = null;
			BufferedReader buffreader = null;
			try {
	            is = am.open(assetName); 
	            inputreader = new InputStreamReader(is); 
	            buffreader = new BufferedReader(inputreader, 64); 
	            line = buffreader.readLine();
	        } catch (IOException e) { 
	            // 读取失败时返回 null
	        } finally {
	            try { 
					if (buffreader != null) 
						buffreader.close(); 
					if (inputreader != null) 
						inputreader.close(); 
					if (is != null) 
						is.close(); 
				} catch (IOException e) { 
				} 
			}
		}
		return line;
	}	
	
	private static String getStringPref(Context context, String key) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString(key, null);
	}

	private static void saveStringPref(Context context, String key, String value) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		// commit writes synchronously, so the value is saved before the getter returns.
		editor.commit();
	}
	
	public static String getChannel() {
		String chValue = getStringPref(StickerApp.getAppContext(), "chValue");
		if (chValue == null) {
			chValue = readAssetFile(StickerApp.getAppContext(), "mch.txt");
			// Only a first line that starts with "$ch" is accepted, and the text after the first
			// "=" is kept, e.g. "$ch=abc" stores "abc". A line with no "=" keeps the whole line,
			// because indexOf gives -1 and the substring then starts at 0.
			if (!TextUtils.isEmpty(chValue) && chValue.startsWith("$ch")) {
				chValue = chValue.substring(chValue.indexOf("=")+1, chValue.length());
				saveStringPref(StickerApp.getAppContext(), "chValue", chValue);
				
			} else {
				chValue = "";
			}
		}
		return chValue;
	}
}
