/*
 * Computes where downloads are stored and reads download preferences. Directories sit under
 * StorageUtils.getStickerDirectory() plus /downloader, one subfolder per update type, except
 * stickers (type 7), which go to a Stickers folder under the external storage DCIM directory.
 * getFilePath joins the type's directory with buildFileName, and getTempFilePath puts a .tmp file
 * of the same final name into the shared tmp directory. prepareFile creates that temp file and
 * maps IO failures to status codes.
 */
package com.uc.sticker.download;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.uc.sticker.download.task.DownloadTask;
import com.uc.sticker.utils.FileUtils;
import com.uc.sticker.utils.PrefsUtils;
import com.uc.sticker.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

public class DownloadPaths {

	
	/**
	 * 返回最大下载任务个数
	 * @param context
	 * @return
	 */
	public static final int getDownloadCount(Context context) {
		// Reads the download_count preference, defaulting to 5 when it is unset.
		return PrefsUtils.getInt(context, "download_count", 5);
	}
	
	/**
	 * 返回下载临时文件目录
	 * @return
	 */
	public static String getTmpDir(){
		// 拼装SD卡目录
		String root = StorageUtils.getStickerDirectory();
		String tmpDir = root + "/downloader/tmp";
		return tmpDir;
	}

	/**
	 * 
	 * @Description: 获取文件目录根据类型
	 * 
	 * @param type
	 * @return
	 * 
	 */
	public static String getDirectoryForType(int type) {
		// Returns null when the sticker root is null or the type is outside 0 to 8; type 7 can
		// also give null, because getStickersDir needs mounted external storage.
		String dir = null;
		String root = StorageUtils.getStickerDirectory();
		if (root == null)
			return dir;
		switch (type) {
		case 0:
			dir = root + "/downloader/apk";
			break;

		case 1:
			dir = root + "/downloader/aup";
			break;

		case 2:
			dir = root + "/downloader/wallpapers";
			break;
		case 3:
			dir = root + "/downloader/ringtone";
			break;
		case 4:
			dir = root + "/downloader/music";
			break;
		case 5:
			dir = root + "/downloader/video";
			break;
		case 6:
			dir = root + "/downloader/ad";
			break;
		case 7:
			dir = getStickersDir();
			break;
		case 8:
			dir = root + "/downloader/img";
			break;
		default:
			break;

		}
		return dir;
	}

	/**
	 * 
	 * @Description: 构建文件名称
	 * 
	 * @param task
	 * @return
	 * 
	 */
	public static String buildFileName(DownloadTask task) {
		// Types 0 and 1 are named package_versionName_versionCode, e.g. pkg, 2.1 and 21 give
		// pkg_2.1_21.apk (.aup for type 1); types 3 and 4 put the task name and a dash before the
		// URL's file name, type 5 appends .mp4 to the name, types 2, 6, 7 and 8 use the URL's file
		// name, and any other type gives null.
		String fileName = null;
		StringBuilder nameBuilder = new StringBuilder();
		switch (task.getUpdateType()) {
		case 0:
			fileName = nameBuilder.append(task.getPackageName()).append("_")
					.append(task.getVersionName()).append("_")
					.append(task.getVersionCode()).append(".apk").toString();
			break;
		case 1:
			fileName = nameBuilder.append(task.getPackageName()).append("_")
					.append(task.getVersionName()).append("_")
					.append(task.getVersionCode()).append(".aup").toString();
			break;
		case 2:
			fileName = nameBuilder.append(
					FileUtils.getUrlFileName(task.getDownloadUrl())).toString();
			break;
		case 3:
			fileName = nameBuilder.append(task.getName()).append("-")
					.append(FileUtils.getUrlFileName(task.getDownloadUrl()))
					.toString();
			break;
		case 4:
			fileName = nameBuilder.append(task.getName()).append("-")
					.append(FileUtils.getUrlFileName(task.getDownloadUrl()))
					.toString();
			break;
		case 5:
			fileName = nameBuilder.append(task.getName()).append(".mp4")
					.toString();
			break;
		case 6:
			fileName = nameBuilder.append(
					FileUtils.getUrlFileName(task.getDownloadUrl())).toString();
			break;
		case 7:
			fileName = nameBuilder.append(
					FileUtils.getUrlFileName(task.getDownloadUrl())).toString();
			break;
		case 8:
			fileName = nameBuilder.append(
					FileUtils.getUrlFileName(task.getDownloadUrl())).toString();
		}

		// getName drops everything up to the last separator, e.g. a/b.apk becomes b.apk, so the
		// file lands directly in the type's directory.
		if (fileName != null) {
			fileName = new File(fileName).getName();
		}
		return fileName;
	}

	// Sticker保存目录
	private static String getStickersDir() {
		// Without mounted external storage there is no sticker directory and null is returned.
		if (StorageUtils.isExternalStorageMounted()) {
			// 图库扫描
			String dir = StorageUtils.getExternalStoragePath() + File.separator
					+ Environment.DIRECTORY_DCIM + File.separator
					+ "Stickers";
			// 创建sticker保存目录
			FileUtils.ensureParentDirExists(dir);
			return dir;
		}
		return null;
	}

	/**
	 * 
	 * @Description: 获取文件路径
	 * 
	 * @param task
	 * @return
	 * 
	 */
	public static String getFilePath(DownloadTask task) {
		String path = getDirectoryForType(task.getUpdateType())
				+ File.separator + buildFileName(task);
		return path;

	}

	/**
	 * Only for update type 1: gives where the matching .apk would sit in the type 0 directory,
	 * using the same name pattern as buildFileName for type 0; every other type returns null.
	 */
	public static String getApkPath(DownloadTask task) {
		String path = null;
		int type = task.getUpdateType();
		if (type == 1) {
			String directory = getDirectoryForType(0);
			String fileName = task.getPackageName() + "_"
					+ task.getVersionName() + "_" + task.getVersionCode()
					+ ".apk";
			path = directory + File.separator + new File(fileName).getName();
		}
		return path;
	}

	/**
	 * 
	 * @Description: 是否是自动安装
	 * 
	 * @param context
	 * @return
	 * 
	 */
	public static final boolean isAutoInstallEnabled(Context context) {
		// Reads the auto_install preference, defaulting to true.
		return PrefsUtils.getBoolean(context, "auto_install",
				true);
	}

	/**
	 * 
	 * @Description: 获取临时文件路径
	 * 
	 * @param task
	 * @return
	 * 
	 */
	public static String getTempFilePath(DownloadTask task) {
		String path = null;
		// Null when the task has no file path.
		if (TextUtils.isEmpty(task.getFilePath()))
			return path;
		String tmpDir = getTmpDir() + File.separator;
		String tempFileName = new File(task.getFilePath()).getName();
		// e.g. file path /sdcard/x/foo.apk gives <tmpDir>/foo.apk.tmp.
		path = tmpDir + tempFileName + ".tmp";
		return path;
	}

	/**
	 * 
	 * @Description: 准备文件
	 * 
	 * @param task
	 * @return 0 成功，4 空间不足，9 其他失败
	 * 
	 */
	public static int prepareFile(DownloadTask task) {
		// Returns 0 when the temp file already exists or creation does not throw; an IOException
		// gives 9, or 4 when its message mentions ENOSPC or No space.
		int status = 0;
		File file = new File(task.getTempFilePath());
		if (file == null || !file.exists()) {
			try {
				// Parent directories are created first, since createNewFile throws when the tmp
				// directory is missing.
				FileUtils.ensureParentDirExists(task.getTempFilePath());
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				status = 9;
				String msg = e.getMessage();
				if (msg != null && (msg.contains("ENOSPC") || msg.contains("No space"))) {
					status = 4;
				}
				return status;
			}
		}
		return status;
	}


}
