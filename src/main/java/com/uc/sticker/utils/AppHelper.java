/*
 * Static helpers that route URLs to an in-app web view, an external viewer or a store app, read
 * package and device details from the system, and create folders under the app's files directory.
 * Version code, version name and the uid are cached in static fields after the first successful
 * lookup, so later calls skip the package manager or preference read. The two URL openers call
 * isBrowser first to choose between viewUrl and openWebView. The store openers probe
 * isPackageAvailable before aiming an intent at a store package, and fall back to a browser or web
 * view otherwise.
 */
package com.uc.sticker.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.uc.sticker.R;
import com.uc.sticker.common.StickerApp;
import com.uc.sticker.ui.activity.CommonWebViewActivity;
import com.uc.sticker.ui.activity.ShareWebviewActivity;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

@SuppressLint("NewApi")
public class AppHelper {
	/**
	 * Zero means not loaded yet, so getVersionCode keeps querying the package manager for as long
	 * as this stays 0.
	 */
	static int cachedVersionCode = 0;
	/**
	 * Null until getVersionName succeeds; a failed lookup leaves it null, so the next call tries
	 * again.
	 */
	static String cachedVersionName = null;
	static String[] cachedStrings = null;
	/**
	 * Null until getUid reads or generates the id; after that every call returns this value
	 * without touching preferences.
	 */
	static String cachedUid = null;

	/**
	 * 从Intent中获取上次传递的数据
	 * 
	 * @param intent
	 *            上次发出的Intent
	 * @return 上次保存的数据
	 */
	public static Bundle extractBundle(Intent intent) {
		// A new Bundle is returned on every path, empty for a null intent, so callers need no null
		// check.
		Bundle b = new Bundle();
		if (intent != null) {
			Uri u = intent.getData();
			// The data Uri goes in under "_uri" before the extras are copied, so an extra that is
			// also named "_uri" replaces it.
			if (u != null)
				b.putParcelable("_uri", u);
			if (intent.getExtras() != null)
				b.putAll(intent.getExtras());
		}
		return b;
	}

	/**
	 * Sends url to an external viewer when its isBrowser parameter is "1", and otherwise to
	 * CommonWebViewActivity, where mustBrowser becomes the returnHome extra. Any exception, for
	 * example when no activity handles the view intent, is swallowed and nothing opens.
	 */
	public static void openUrlOrBrowser(Context context, String url, String f,
			boolean mustBrowser, String title, boolean isShowTitleLayout) {
		try {
			if (isBrowser(url)) {
				viewUrl(context, url);
			} else {
				openWebView(context, url, f, title, mustBrowser,
						isShowTitleLayout);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Same routing as openUrlOrBrowser, but the f extra is never set; exceptions are swallowed the
	 * same way.
	 */
	public static void openUrlWithFallback(Context context, String url,
			boolean mustBrowser, String title, boolean isShowTitleLayout) {
		try {
			if (isBrowser(url)) {
				viewUrl(context, url);
			} else {
				openWebView(context, url, null, title, mustBrowser,
						isShowTitleLayout);
			}
		} catch (Exception ex) {
		}
	}


	/**
	 * Builds an explicit intent for CommonWebViewActivity. An empty title is sent as "" rather
	 * than null, and f is added only when it is non-empty. FLAG_ACTIVITY_NEW_TASK lets a
	 * non-Activity context, such as the application context, start it. Exceptions from
	 * startActivity reach the caller.
	 */
	public static void openWebView(Context context, String url, String f,
			String title, boolean isReturnHome, boolean isShowTitleLayout) {
		Intent intent = new Intent();
		intent.setClass(context, CommonWebViewActivity.class);
		intent.putExtra("url", url);
		if (!TextUtils.isEmpty(f)) {
			intent.putExtra("f", f);
		}
		intent.putExtra("title", TextUtils.isEmpty(title) ? "" : title);
		intent.putExtra("returnHome", isReturnHome);
		intent.putExtra("isShowTitleLayout", isShowTitleLayout);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * True only when UrlUtils.getParam yields "1" for the isBrowser key; null, empty or any other
	 * value, for example "0", gives false.
	 */
	private static boolean isBrowser(String url) {
		String value = UrlUtils.getParam(url, "isBrowser", null);
		return !TextUtils.isEmpty(value) && value.equalsIgnoreCase("1");
	}

	/**
	 * Lets whichever app handles the Uri's scheme open it. ActivityNotFoundException is not caught
	 * here and goes to the caller when nothing can handle the Uri.
	 */
	public static void viewUrl(Context context, String url) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		Uri contentUrl = Uri.parse(url);
		i.setData(contentUrl);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	/**
	 * Does nothing when getLaunchIntentForPackage returns null, for example when the package is
	 * absent; start failures are printed and swallowed.
	 */
	public static void launchApp(Context mContext, String pkgName) {
		try {
			Intent intent = mContext.getPackageManager()
					.getLaunchIntentForPackage(pkgName);
			if (intent != null) {
				mContext.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Routes through openUrlWithFallback, so an external viewer is used only when url carries
	 * isBrowser=1. Other urls open the web view with returnHome true and the title layout shown.
	 */
	public static void openInBrowser(Context context, String url) {
		openUrlWithFallback(context, url, true, null, true);
	}

	/**
	 * Parses an APK file without installing it; returns null when the file can't be parsed or the
	 * call throws.
	 */
	public static PackageInfo getArchiveInfo(Context context,
			String archiveFilePath) {
		PackageInfo packInfo = null;
		try {
			packInfo = context.getPackageManager().getPackageArchiveInfo(
					archiveFilePath, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return packInfo;
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * Returns 0 when the lookup fails, and because 0 is also the not-cached marker, the next call
	 * queries again.
	 */
	public static int getVersionCode(Context context) {
		if (cachedVersionCode != 0)
			return cachedVersionCode;

		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			cachedVersionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return cachedVersionCode;
	}

	/**
	 * A failed lookup returns null and is retried on the next call.
	 */
	public static String getVersionName(Context context) {
		if (cachedVersionName != null)
			return cachedVersionName;

		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			cachedVersionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return cachedVersionName;
	}

	static public int getSdkVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}

	/**
	 * Returns "" when the app context or its resolver is missing; otherwise returns the secure
	 * setting value, which can itself be null.
	 */
	@SuppressLint("HardwareIds")
	public static String getAndroidId() {
		String uuid = "";
		Context context = StickerApp.getAppContext();
		if (context == null) {
			return uuid;
		}

		ContentResolver contentResolver = context.getContentResolver();
		if (contentResolver == null) {
			return uuid;
		}

		uuid = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
		return uuid;
	}

	/**
	 * Any failure, including a SecurityException when the phone-state permission is missing, is
	 * caught and yields null.
	 */
	public static String getDeviceId(Context context) {
		String deviceId = null;
		try {
			deviceId = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deviceId;
	}

	/**
	 * Has no try/catch, so a missing permission, or a null telephony service, throws to the
	 * caller.
	 */
	public static String getSubscriberId(Context context) {
		return ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE))
				.getSubscriberId();
	}

	public static String getModel() {
		return android.os.Build.MODEL;
	}

	public static String getBrand() {
		return android.os.Build.BRAND;
	}

	/**
	 * Returns null when the wifi service or the connection info is unavailable, or when any call
	 * throws.
	 */
	public static String getMacAddress(Context context) {
		try {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = (wifiManager == null) ? null : wifiManager
					.getConnectionInfo();
			if (info != null) {
				return info.getMacAddress();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 从存储器中获得UID，如果没有，则生成一个并保存
	 * 
	 * @param context
	 *            启动的活动
	 * @return UID
	 */
	public static String getUid(Context context) {
		if (cachedUid != null)
			return cachedUid;

		// Only a null result triggers generation; any other stored value is returned and cached as
		// it is.
		cachedUid = PrefsUtils.getString(context, "uid");
		if (cachedUid == null) {
			// 自动生成UID，并保存
			cachedUid = generateUid(context);
		}

		return cachedUid;
	}

	/**
	 * 生成UID
	 * 
	 * @param context
	 *            启动的活动
	 * @return UID
	 */
	public static String generateUid(Context context) {
		// The id is "0000", then a 36-character random UUID string, then the current epoch
		// milliseconds. Each call writes over any stored "uid", so getUid calls this only when
		// none is stored.
		String uid = "0000" + UUID.randomUUID().toString()
				+ System.currentTimeMillis();
		PrefsUtils.putString(context, "uid", uid);
		return uid;
	}

	/**
	 * True when the package manager knows pname; GET_UNINSTALLED_PACKAGES also counts packages
	 * that were removed but kept their data. An empty name, or NameNotFoundException, gives false.
	 */
	public static boolean isAppInstalled(Context context, String pname) {
		if (!TextUtils.isEmpty(pname)) {
			try {
				ApplicationInfo ai = context.getPackageManager()
						.getApplicationInfo(pname, PackageManager.GET_UNINSTALLED_PACKAGES);
				if (ai != null) {
					return true;
				}
			} catch (PackageManager.NameNotFoundException e) {

			}
		}

		return false;
	}

	/**
	 * Tests presence by trying to build a Context for the package; NameNotFoundException means it
	 * is absent, and an empty name gives false without trying.
	 */
	public static boolean isPackageAvailable(Context context, String packageName) {
		if (!TextUtils.isEmpty(packageName)) {
			Context cContext = null;
			try {
				cContext = context.createPackageContext(packageName,
						Context.CONTEXT_IGNORE_SECURITY);
				if (cContext != null) {
					return true;
				}
			} catch (PackageManager.NameNotFoundException e) {

			}
		}

		return false;
	}

	/**
	 * Returns the installed APK path, or null when the package isn't found.
	 */
	public static String getApkSourceDir(Context context, String packageName) {
		String sourceDir = null;
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(packageName, 0);
			if (packageInfo != null) {
				sourceDir = packageInfo.applicationInfo.sourceDir;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return sourceDir;
	}

	/**
	 * 安装Apk
	 * 
	 * @param activity
	 *            启动的活动
	 * @param ft
	 *            需要安装的文件
	 */
	public static boolean installApk(Context activity, File ft) {
		// Returns false without starting anything when the file is null or missing; otherwise it
		// starts the package installer with a file Uri.
		if (ft != null && ft.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(ft),
					"application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
			return true;
		} else {
			return false;
		}
	}

	public static String buildPlayStoreUrl(String pkgname) {
		return "market://details?id=" + pkgname;
	}

	public static boolean isPlayStoreInstalled(Context context) {
		return isPackageAvailable(context, "com.android.vending");
	}

	/**
	 * Aims the intent straight at the store's URL handler activity. If that activity can't be
	 * found, it falls back to the web store page, through viewUrl on API 10 and lower and through
	 * ShareWebviewActivity above that. A missing store package only shows a toast, and an empty
	 * packagename does nothing.
	 */
	public static void openInGooglePlay(Activity activity, String packagename) {
		if (!TextUtils.isEmpty(packagename)) {
			if (isPackageAvailable(activity, "com.android.vending")) {
				try {
					Intent intent = activity.getPackageManager()
							.getLaunchIntentForPackage("com.android.vending");
					intent.setComponent(new ComponentName("com.android.vending",
							"com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
					intent.setData(Uri
							.parse("market://details?id=" + packagename));
					activity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					String urlString = ("http://play.google.com/store/apps/details?id=" + packagename);
					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
						viewUrl(activity, urlString);
					} else {
						// No NEW_TASK flag is set here; the context is an Activity, so none is
						// needed.
						Intent i = new Intent(activity,
								ShareWebviewActivity.class);
						i.putExtra("url", urlString);
						activity.startActivity(i);
					}
				}
			} else {
				DialogUtils.showToast(activity.getResources().getString(
						R.string.text_not_install_gp));
			}
		}
	}

	/**
	 * When the first package checked is present, the view intent is restricted to it; otherwise
	 * any handler of the market Uri may open it. All failures, including having no handler, are
	 * swallowed.
	 */
	public static void openInIndiaApp(Context context, String packagename) {
		try {
			if (isPackageAvailable(context, "com.mobile.indiapp")) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				Uri contentUrl = Uri.parse(buildPlayStoreUrl(packagename));
				i.setData(contentUrl);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setPackage("com.mobile.indiapp");
				context.startActivity(i);
			} else {
				Uri contentUrl = Uri.parse(buildPlayStoreUrl(packagename));
				Intent i = new Intent(Intent.ACTION_VIEW, contentUrl);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * With the store app installed, url goes straight to it. Without the store app, openInBrowser
	 * applies its isBrowser check to choose between an external viewer and the web view.
	 */
	public static void openInPlayStore(Context context, String url) {
		try {
			if (isPlayStoreInstalled(context)) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setPackage("com.android.vending");
				context.startActivity(intent);
			} else {
				openInBrowser(context, url);
			}
		} catch (Exception ex) {
		}
	}


	/**
	 * Resolves to "/system/bin/su" on Android, where File.separator is "/".
	 */
	public static final String suBinaryPath = File.separator + "system"
			+ File.separator + "bin" + File.separator + "su";

	/**
	 * Only this single path is checked.
	 */
	public static boolean isSuInstalled() {
		return new File(suBinaryPath).exists();
	}

	/**
	 * The directory is returned whether or not mkdirs succeeds; an existing directory is left as
	 * it is.
	 */
	public static File getCrashDir(Context context) {
		File dir = new File(context.getFilesDir(), "crash");
		dir.mkdirs();
		return dir;
	}

	public static File getJniCrashDir(Context context) {
		File dir = new File(context.getFilesDir(), "jnicrash");
		dir.mkdirs();
		return dir;
	}

	public static final HashMap<String, String> stringCache = new HashMap<String, String>();
}
