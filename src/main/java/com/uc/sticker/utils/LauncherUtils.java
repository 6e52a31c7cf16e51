/*
 * Decides whether the device's default home launcher is accepted, using the package manager.
 * isBlockedLauncher resolves the default home package and checks that it is a system app. Only
 * then does it accept the given name, and only when that name matches one of the brand names;
 * every other path rejects.
 */
package com.uc.sticker.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

public class LauncherUtils {
	
	private static String[] launcherPackages = new String[9];
	private static String[] brandNames = new String[4];
	static {		
		launcherPackages[0] = "com.miui.home"; // xiaomi stock launcher
		launcherPackages[1] = "org.adwfreak.launcher";
		launcherPackages[2] = "com.huawei.android.launcher"; // Huawei

		launcherPackages[3] = "com.fede.launcher";
		launcherPackages[4] = "com.qihoo360.launcher"; // 360
		launcherPackages[5] = "net.qihoo.launcher"; // 360

		launcherPackages[6] = "com.lge.launcher"; // lg stock launcher
		launcherPackages[7] = "org.adw.launcher"; // adw free version
		launcherPackages[8] = "com.sec.android.app.launcher"; // samsung stock
															// launcher
		brandNames[0] = "Xiaomi";
		brandNames[1] = "Meizu";
		brandNames[2] = "Huawei";
		brandNames[3] = "oppn";
	}

	private static String cachedHomePackage = null;

	public static String getBrand() {
		return Build.BRAND;
	}

	/**
	 * @return 默认的桌面包名 未设置或无法解析时返回空串 不会返回 android
	 */
	public static String getDefaultHomePackage(Context context) {

		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);

		// When no default home is chosen, resolution lands on the system chooser in package
		// "android", and that is returned as an empty string, the same as an unresolved intent.
		ResolveInfo resolveInfo = context.getPackageManager()
				.resolveActivity(homeIntent, 0);

		if (resolveInfo != null && resolveInfo.activityInfo != null) {

			if (resolveInfo.activityInfo.packageName.equals("android")) {
				return "";
			}

			return resolveInfo.activityInfo.packageName;
		} else {
			return "";
		}

	}

	// 判断某个App是否是系统App
	public static boolean isSystemApp(Context context, String packageName) {

		boolean isSysApp = false;

		try {
			// An empty or unknown package throws NameNotFoundException, which is caught, so the
			// app is reported as not a system app.
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(packageName, 0);
			if (packageInfo != null) {

				// 判断是否系统应用
				isSysApp = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
				isSysApp = isSysApp
						|| (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return isSysApp;
	}

	// 验证启动器是否有效 true 拒绝 false 通过
	public static boolean isBlockedLauncher(Context context, String launcherName) {

		// A null context or an empty name is rejected before any package lookup.
		if (TextUtils.isEmpty(launcherName) || context == null) {
			return true;
		}

		// When no default home is set, this is empty, isSystemApp returns false, and the launcher
		// is rejected.
		String deLauncher = getDefaultHomePackage(context);

		Log.i("LauncherUtils", launcherName + "-----");

		// 默认桌面不是系统应用时拒绝，品牌在列表中时通过
		if (isSystemApp(context, deLauncher)) {
			// Names are compared to brand names ignoring case, so "xiaomi" passes whenever the
			// default home is a system app.
			if (brandNames[0].equalsIgnoreCase(launcherName)
					&& launcherPackages[0].equals(deLauncher)) {
				return false;
			}

			for (String brand : brandNames) {
				if (launcherName.equalsIgnoreCase(brand)) {
					return false;
				}
			}

			return true;
		} else {
			return true;
		}
	}
}
