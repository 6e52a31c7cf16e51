/*
 * Picks the directory for cached images on external storage and provides checks of the Android API
 * level; all three methods are static and keep no state.
 */
package com.uc.sticker.utils.image;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class ImageCacheDirs {

    /**
     * 获得要使用的图片缓存目录，默认为外部存储的sdcard
     */
    public static File getCacheDir(Context c) {
        File externalCacheDir;
        if (isFroyoOrLater()) {
            // getExternalCacheDir returns null when external storage is unavailable, and that null
            // is passed back unchanged.
            externalCacheDir = c.getExternalCacheDir();
        } else {
            // Before Froyo we need to construct the external cache dir ourselves
            final String cacheDir = "/Android/data/" + c.getPackageName() + "/cache/";
            // Builds the usual app cache path under external storage by hand; the directory is not
            // created here.
            externalCacheDir = new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
        }
        return externalCacheDir;
    }

    public static boolean isFroyoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    public static boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
