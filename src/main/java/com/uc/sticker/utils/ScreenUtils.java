/*
 * Screen metric helpers. Width and height are read from the default display and cached in static
 * fields. The status bar height comes from reflection on internal dimension resources, and dp
 * values are converted using the display density.
 */
package com.uc.sticker.utils;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class ScreenUtils {

	// 屏幕宽度
	public static int screenWidth;
	public static int screenHeight;

	/**
	 * 屏幕宽度
	 */
	@SuppressWarnings("deprecation")
	public static int getScreenWidth(Context context) {
		// Zero doubles as the not-cached marker, and nothing here resets it, so the width from the
		// first call is kept after later rotations.
		if (screenWidth != 0) {
			return screenWidth;
		}

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		screenWidth = display.getWidth();
		return screenWidth;
	}

	/**
	 * 屏幕高度
	 */
	@SuppressWarnings("deprecation")
	public static int getScreenHeight(Context context) {
		// Cached the same way as the width, so height and width both come from whichever display
		// state the first call saw.
		if (screenHeight != 0) {
			return screenHeight;
		}

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		screenHeight = display.getHeight();
		return screenHeight;
	}

	/**
	 * 屏幕尺寸
	 */
	public static String getScreenSize(Context context) {
		// Produces text such as "1080x1920", with width first; each side is read from its own
		// cache.
		return getScreenWidth(context) + "x" + getScreenHeight(context);
	}


	/**
	 * 状态栏高度
	 */
	public static int getStatusBarHeight(Context context) {
		int sbarH = 0;

		try {
			// Any failure in the reflection chain, such as a missing class or field, is printed
			// and leaves the result at 0.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = (Integer) field.get(obj);
			sbarH = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return sbarH;
	}

	/**
	 * 虚拟按键高度
	 */
	public static int getNavigationBarHeight(Context context) {
		int nbarH = 0;

		return nbarH;
	}

	/**
	 * dp转px
	 */
	public static int dpToPx(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel for positive values: 10dp at
		// density 2.75 is 27.5, plus 0.5 gives 28. For negative values the cast truncates toward
		// zero, so -3dp at 1.5 gives -4.
		return (int) (dp * scale + 0.5f);
	}
}
