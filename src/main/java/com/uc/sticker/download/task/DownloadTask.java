/*
 * Holds one download's data: core fields such as url, sizes, status and paths, plus typed extras
 * kept in a Bundle. toExtendString writes the extras as "key-->value<>key-->value", and
 * parseExtendMap reads such a string back, both limited to the key lists by type. Status helpers
 * map the codes: 1 and 2 are active, 3 pending, 5 completed, 6 error. Speed samples collected
 * during a download give the average logged on completion.
 */
package com.uc.sticker.download.task;

import android.os.Bundle;
import android.text.TextUtils;

import com.uc.sticker.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DownloadTask {

	public Long sortKey;

	String url;

	int fileSize;//文件大小

	boolean resumable;//断点支持

	int downloadedSize;//已下载大小

	String downloadUrl;

	int status;

	long lastUpdateTime;//最近更新时间

	long rowId;

	int errorCode;

	String tempFilePath;

	String filePath;

	public int shareSpecialId;

	String name;

	public String shareUrl;

	public String iconUrl;

	public String shareType;

	public String email;

	public String stickerName;

	public String updateTime;

	public String category;

	public String desc;

	public String resSize;

	/** 扩展属性，序列化格式：key-->value<>key-->value */
	Bundle extras = new Bundle();

	public int downloadSingle;

	public boolean silentSticker;

	public int stickerId;

	/**
	 * DownloadManager and UpdateStateRunnable branch on it: 1 makes completion merge an
	 * incremental package, 0 reads package info from the file, and 7 hides silent tasks from
	 * getActiveTasks.
	 */
	int updateType;

	String hash;

	String checksum;

	public String extra;

	public String appTitle;

	/**
	 * These arrays decide which extras keys are written and read back; a key put into extras but
	 * not listed here is never saved. Keys and values must not contain "<>" or "-->", or parsing
	 * splits them wrongly.
	 */
	String[] stringKeys = new String[]{"package_name", "version_name", "sticker_shareUrl",
			"sticker_updatetime", "sticker_share_home_Url", "app_type",
			"sticker_email", "sticker_newpicurl"};

	String[] intKeys = new String[]{"version_code", "action_type"};

	String[] longKeys = new String[]{"public_id"};

	String[] booleanKeys = new String[]{"wifi_only", "silence_download", "chunked_download"};

	String[] doubleKeys = new String[]{"download_speed"};

	/**
	 * Samples are only ever appended, so the average covers every sample since the object was
	 * built.
	 */
	ArrayList<Double> speedSamples = new ArrayList<Double>();

	/**
	 * Samples 100.0 and 200.0 give 150.0; no samples give 0.0 rather than a division by zero.
	 */
	public double getAverageSpeed() {
		int count = speedSamples.size();
		double speed = 0.0;
		for (int i = 0; i < count; i++) {
			speed += speedSamples.get(i);
		}
		return count == 0 ? 0.0 : speed / count;
	}

	public String getUrl() {
		return url;
	}

	public void setDownloadSpeed(double speed) {
		extras.putDouble("download_speed", speed);
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public void setRowId(long rowId) {
		this.rowId = rowId;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getShareUrl() {
		return extras.getString("sticker_shareUrl");
	}

	public String getShareHomeUrl() {
		return extras.getString("sticker_share_home_Url");
	}

	public void setResumable(boolean resumable) {
		this.resumable = resumable;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	/**
	 * new File(null) throws NullPointerException, so tempFilePath must be set, and filePath too when
	 * deleteFile is true.
	 */
	public void deleteFiles(boolean deleteFile) {
		File f = new File(getTempFilePath());
		if (f != null && f.exists()) {
			f.delete();
		}
		if (deleteFile) {
			File file = new File(getFilePath());
			if (file.exists()) {
				file.delete();
			}
		}
	}


	public void addSpeedSample(double speed) {
		speedSamples.add(speed);
	}

	public void setDownloadedSize(int downloadedSize) {
		this.downloadedSize = downloadedSize;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public void setSilentDownload(boolean silent) {
		extras.putBoolean("silence_download", silent);
	}

	public void setUpdateType(int updateType) {
		this.updateType = updateType;
	}

	public void setPublicId(long publicId) {
		extras.putLong("public_id", publicId);
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setChunkedDownload(boolean bSuport) {
		extras.putBoolean("chunked_download", bSuport);
	}

	public int getDownloadedSize() {
		return downloadedSize;
	}


	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}


	public void setTempFilePath(String tempFilePath) {
		this.tempFilePath = tempFilePath;
	}

	public String getFilePath() {
		return filePath;
	}


	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Tests the given value rather than this task's status; isActiveStatus is the same test on
	 * getStatus.
	 */
	public boolean isRunningStatus(int value) {
		switch (value) {
		case 1:
		case 2:
			return true;
		default:
			return false;
		}
	}

	public String getTempFilePath() {
		return tempFilePath;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public boolean isCompletedStatusCode(int value) {
		return value == 5;
	}

	public String getName() {
		return name;
	}

	public void setPackageName(String pkgName) {
		extras.putString("package_name", pkgName);
	}

	public boolean isErrorStatusCode(int value) {
		return value == 6;
	}

	public int getUpdateType() {
		return updateType;
	}

	public void setVersionName(String versionName) {
		extras.putString("version_name", versionName);
	}

	public boolean isPendingStatusCode(int value) {
		return value == 3;
	}

	public int getStatus() {
		return status;
	}

	public void setVersionCode(int versionCode) {
		extras.putInt("version_code", versionCode);
	}

	public void setAppType(String appType) {
		extras.putString("app_type", appType);
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setActionType(int actionType) {
		extras.putInt("action_type", actionType);
	}

	public void setShareUrlExtra(String shareUrl) {
		extras.putString("sticker_shareUrl", shareUrl);
	}

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * A null or empty string leaves extras unchanged. "version_code-->12<>wifi_only-->true" puts
	 * int 12 and boolean true. An entry like "a-->" or "a-->b-->c" does not split into exactly two
	 * parts and is dropped. A non-numeric int, long or double value makes valueOf throw, ending
	 * the parse; Boolean.valueOf gives false for any text other than "true" in any case.
	 */
	public void parseExtendMap(String extendString) {
		// The start time is used only for the debug log of how long parsing took.
		long b = System.currentTimeMillis();
		if (!TextUtils.isEmpty(extendString)) {
			Map<String, String> extendMap = new HashMap<String, String>();
			String[] entryStrings = extendString.split("<>");
			for (String entryStr : entryStrings) {
				String[] entryPair = entryStr.split("-->");
				if (entryPair.length == 2) {
					extendMap.put(entryPair[0], entryPair[1]);
				}
			}
			String v = null;
			for (String key : stringKeys) {
				v = extendMap.get(key);
				if (v != null) {
					extras.putString(key, v);
				}
			}

			for (String key : intKeys) {
				v = extendMap.get(key);
				if (v != null) {
					extras.putInt(key, Integer.valueOf(v));
				}
			}

			for (String key : longKeys) {
				v = extendMap.get(key);
				if (v != null) {
					extras.putLong(key, Long.valueOf(v));
				}
			}

			for (String key : booleanKeys) {
				v = extendMap.get(key);
				if (v != null) {
					extras.putBoolean(key, Boolean.valueOf(v));
				}
			}
			for (String key : doubleKeys) {
				v = extendMap.get(key);
				if (v != null) {
					extras.putDouble(key, Double.valueOf(v));
				}
			}
			Logger.logDebug("parseExtendMap cost time:" + (System.currentTimeMillis() - b));
		}
	}

	public boolean isResumable() {
		return resumable;
	}

	public String getChecksum() {
		return checksum;
	}

	public boolean isActiveStatus() {
		int statusCode = getStatus();
		switch (statusCode) {
		case 1:
		case 2:
			return true;
		default:
			return false;
		}
	}

	public boolean isCompletedStatus() {
		return getStatus() == 5;
	}

	public boolean isErrorStatus() {
		return getStatus() == 6;
	}

	public boolean isPendingStatus() {
		return getStatus() == 3;
	}

	/**
	 * Returns the task to status 0 with size, progress, resume flag and error code cleared. Both
	 * the saved and temp files are deleted, so both paths must be set.
	 */
	public void reset() {
		setFileSize(0);
		setDownloadedSize(0);
		setResumable(false);
		setStatus(0);
		setErrorCode(0);
		setLastUpdateTime(System.currentTimeMillis());
		deleteFiles(true);
	}

	public String getPackageName() {
		return extras.getString("package_name");
	}

	public String getVersionName() {
		return extras.getString("version_name");
	}

	public int getVersionCode() {
		return extras.getInt("version_code");
	}

	public double getDownloadSpeed() {
		return extras.getDouble("download_speed");
	}

	public int getActionType() {
		return extras.getInt("action_type");
	}

	public boolean isSilentDownload() {
		// The explicit false default matters only for a Bundle with no such key; getBoolean with
		// no default also returns false.
		return extras.getBoolean("silence_download", false);
	}

	public boolean isChunkedDownload() {
		return extras.getBoolean("chunked_download");
	}

	/**
	 * String keys are written only when their value is non-empty, but every int, long, boolean and
	 * double key is always written, with 0 or false when absent. With only version_code set to 12
	 * the result is
	 * "version_code-->12<>action_type-->0<>public_id-->0<>wifi_only-->false<>silence_download-->false<>chunked_download-->false<>download_speed-->0.0".
	 */
	public String toExtendString() {
		long b = System.currentTimeMillis();
		StringBuilder extStrBuilder = new StringBuilder();
		String v = null;
		for (String key : stringKeys) {
			v = extras.getString(key);
			if (!TextUtils.isEmpty(v)) {
				// The separator is added only once the builder holds an entry, so the string never
				// starts with "<>".
				if (extStrBuilder.length() > 0) {
					extStrBuilder.append("<>");
				}
				extStrBuilder.append(key).append("-->").append(v);
			}
		}
		for (String key : intKeys) {
			int vi = extras.getInt(key);
			if (extStrBuilder.length() > 0) {
				extStrBuilder.append("<>");
			}
			extStrBuilder.append(key).append("-->").append(vi);
		}
		for (String key : longKeys) {
			long lv = extras.getLong(key);
			if (extStrBuilder.length() > 0) {
				extStrBuilder.append("<>");
			}
			extStrBuilder.append(key).append("-->").append(lv);
		}
		for (String key : booleanKeys) {
			boolean bv = extras.getBoolean(key);
			if (extStrBuilder.length() > 0) {
				extStrBuilder.append("<>");
			}
			extStrBuilder.append(key).append("-->").append(bv);
		}
		for (String key : doubleKeys) {
			double dv = extras.getDouble(key);
			if (extStrBuilder.length() > 0) {
				extStrBuilder.append("<>");
			}
			extStrBuilder.append(key).append("-->").append(dv);
		}
		Logger.logDebug("writeExtendMap cost time:" + (System.currentTimeMillis() - b));
		return extStrBuilder.toString();
	}
}
