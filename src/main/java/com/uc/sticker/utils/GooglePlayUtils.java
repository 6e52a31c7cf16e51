/*
 * Reads store-related values from a private preferences file and compares them with the bid from
 * BidChannelUtils.
 */
package com.uc.sticker.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.uc.sticker.common.StickerApp;

/**
 * 交互方式工具类
 */
@SuppressLint("NewApi")
public class GooglePlayUtils {

	/** 是否是GooglePlay */
	static int gpEnabled = 0;
	static {
		// Runs once at class load, so StickerApp's context must already be available; the value is
		// not refreshed afterwards.
		gpEnabled = getGpEnable(StickerApp.getAppContext());
	};

	public static String getAppNature(Context context) {
		// Compares the bid with the stored "gp_app_" value, whose default is "555". On a match,
		// appNature is read with a default of "0"; otherwise "5" is returned. getBid never returns
		// null, so the comparison can't throw.
		boolean IsGooglePlay = BidChannelUtils.getBid().equalsIgnoreCase(
				getGpAppValue(context));
		if (IsGooglePlay) {
			SharedPreferences sp = context.getSharedPreferences("9apps_sp", Context.MODE_PRIVATE);
			return sp.getString("appNature", "0");
		}
		return "5";
	}

	public static boolean isGooglePlay(Context context) {
		// The comparison ignores case, so "GP" also counts; unlike getAppNature, no stored
		// preference is consulted.
		return "gp".equalsIgnoreCase(BidChannelUtils.getBid());
	}

	public static String getGpAppValue(Context context) {
		SharedPreferences sp = context.getSharedPreferences("9apps_sp", Context.MODE_PRIVATE);
		return sp.getString("gp_app_", "555");
	}

	public static int getGpEnable(Context context) {
		SharedPreferences sp = context.getSharedPreferences("9apps_sp", Context.MODE_PRIVATE);
		return sp.getInt("gp_app_gpenable", 0);
	}
}
