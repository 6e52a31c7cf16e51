/*
 * Locates external storage and the sticker folder on it, and asks the media scanner to index saved
 * files.
 */
package com.uc.sticker.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class StorageUtils {
	
	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	public static String getExternalStoragePath() {
		// Returns null when storage is not mounted, so callers must handle a missing path.
		return isExternalStorageMounted() ? Environment.getExternalStorageDirectory().getAbsolutePath() : null;
	}

	public static final String getStickerDirectory() {
		String rootPath = null;
		if (isExternalStorageMounted()) {
			rootPath = getExternalStoragePath() + File.separator + "StickerBook";
			// This creates only the storage root above StickerBook, unless StickerBook already
			// exists as a directory; the path is returned whether or not that succeeds.
			FileUtils.ensureParentDirExists(rootPath);
		}

		return rootPath;
	}

	public static void scanMediaFile(Context context, String filePath) {
		if(!TextUtils.isEmpty(filePath))
			MediaScannerConnection.scanFile(context, new String[]{filePath}, null, null);
	}

}
