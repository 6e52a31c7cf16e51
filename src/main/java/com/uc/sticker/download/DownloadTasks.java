/*
 * Static helpers that build DownloadTask objects from app details, resource details, stickers or
 * bare URLs, and that query or drive the DownloadManager singleton. Sticker downloads have two
 * modes: downloadStickerIfNeeded enqueues a silent task, while downloadSticker and
 * downloadStickerWithStats either enqueue a new visible task or promote a completed silent one
 * through saveTask. Sticker tasks are looked up by the sticker's stat picture URL, which is also
 * the task URL. Enqueue, save and reset go through the service returned by
 * DownloadServiceConnector.
 */
package com.uc.sticker.download;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.uc.sticker.R;
import com.uc.sticker.bean.AppDetails;
import com.uc.sticker.bean.ResourceDetail;
import com.uc.sticker.bean.Sticker;
import com.uc.sticker.common.StickerApp;
import com.uc.sticker.download.task.DownloadManager;
import com.uc.sticker.download.task.DownloadTask;
import com.uc.sticker.manager.DownloadServiceConnector;
import com.uc.sticker.service.StatLogger;
import com.uc.sticker.utils.AppHelper;
import com.uc.sticker.utils.BidChannelUtils;
import com.uc.sticker.utils.FileTypeUtils;
import com.uc.sticker.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;

public class DownloadTasks {

	/**
	 * 
	 * @Description:
	 * 
	 *                                                  得到下载任务
	 * 
	 * @param type
	 * @param data
	 * @param action
	 * @param isFree
	 * @return
	 * 
	 */
	public static DownloadTask createTask(int type, Object data, int action,
			boolean isFree) {
		// Null data gives null. Type 7 needs a Sticker and type 8 a String URL; any other
		// combination is cast to AppDetails, so mismatched data throws ClassCastException.
		if (data == null) {
			return null;
		}
		DownloadTask task = new DownloadTask();
		if (type == 7 && data instanceof Sticker) {
			task = createStickerTask((Sticker) data, action, isFree);
		} else if (type == 8 && data instanceof String) {
			task.setUrl((String) data);
			task.setDownloadUrl((String) data);
			task.setActionType(action);
			task.setUpdateType(8);
		} else {
			AppDetails appDetails = (AppDetails) data;
			task.setUrl(appDetails.getDownloadAddress());
			task.setDownloadUrl(appDetails.getDownloadAddress());
			task.setHash(appDetails.getIcon());
			task.setName(appDetails.getTitle());
			task.setUpdateType(type);
			task.setActionType(action);
			// An empty version code becomes 0, while a non-numeric one makes parseInt throw
			// NumberFormatException.
			task.setVersionCode(Integer.parseInt(TextUtils.isEmpty(appDetails
					.getVersionCode()) ? "0" : appDetails.getVersionCode()));
			task.setVersionName(appDetails.getVersionName());
			task.setPackageName(appDetails.getPackageName());
			task.setPublicId(appDetails.getPublishId());
			task.setAppType(appDetails.getType());
		}
		return task;
	}

	/**
	 * 
	 * @Description:
	 * 
	 *                                                  通过应用详情得到下载任务
	 * 
	 * @param resDetail
	 * @return
	 * 
	 */
	public static DownloadTask createTaskFromDetail(ResourceDetail resDetail) {
		if (resDetail == null) {
			return null;
		}
		DownloadTask task = new DownloadTask();
		task.setUrl(resDetail.getDownloadAddress());
		task.setDownloadUrl(resDetail.getDownloadAddress());
		task.setHash(resDetail.getIcon());
		task.setName(resDetail.getFileName());
		// The update type is derived from the download address, and type 0 tasks get action type
		// 2, the value DownloadNotificationHandler checks before auto-installing; every other type
		// gets 0.
		task.setUpdateType(FileTypeUtils.getFileType(resDetail
				.getDownloadAddress()));
		task.setActionType(task.getUpdateType() == 0 ? 2
				: 0);
		task.setVersionCode(Integer
				.parseInt(TextUtils.isEmpty(resDetail.getVersionCode()) ? "0"
						: resDetail.getVersionCode()));
		task.setPackageName(resDetail.getPackageName());
		task.setPublicId(resDetail.getPublishId());
		return task;
	}

	/**
	 * 
	 * @Description: 创建sticker业务类型的下载任务
	 * 
	 * @param sticker
	 * @param action
	 * @param isFree
	 *            是否是免费贴纸
	 * @return DownloadTask
	 */
	private static DownloadTask createStickerTask(Sticker sticker, int action,
			boolean isFree) {
		if (sticker == null) {
			return null;
		}
		DownloadTask task = new DownloadTask();
		// Both task URLs are the stat picture URL, the key that later getTask lookups use.
		task.setUrl(sticker.getStatPictureUrl());
		task.setDownloadUrl(sticker.getStatPictureUrl());
		task.setHash(sticker.getThumbPictureUrl());
		task.setName(sticker.getName());
		task.setUpdateType(7);
		task.setActionType(action);
		task.setShareUrlExtra(sticker.getShareUrl());
		// Sticker data is stored in these task fields as assigned; readers must use the same
		// mapping, e.g. stickerId holds the sticker id and downloadSingle 1 marks a free sticker.
		task.stickerName = sticker.getName();
		task.resSize = sticker.getResSize();
		task.email = sticker.getEmail();
		task.desc = sticker.getPictureUrl();
		task.category = sticker.getThumbPictureUrl();
		task.shareUrl = sticker.getStatPictureUrl();
		task.appTitle = sticker.getShareHomeUrl();
		task.iconUrl = sticker.urlTag;
		task.updateTime = sticker.getUpdateTime();
		task.shareSpecialId = sticker.shareSpecialId;
		task.downloadSingle = isFree ? 1 : 0;
		task.stickerId = sticker.getId();

		// The checksum joins five sticker fields as label-->value pairs separated by <>, e.g.
		// sticker_shareUrl-->u<>sticker_updatetime-->t and so on; a null field appears as the text
		// null.
		StringBuilder sticker_checksum = new StringBuilder();
		sticker_checksum.append("sticker_shareUrl").append("-->").append(sticker.getShareUrl());
		sticker_checksum.append("<>").append("sticker_updatetime").append("-->").append(sticker.getUpdateTime());
		sticker_checksum.append("<>").append("sticker_share_home_Url").append("-->").append(sticker.getShareHomeUrl());
		sticker_checksum.append("<>").append("sticker_email").append("-->").append(sticker.getEmail());
		sticker_checksum.append("<>").append("sticker_newpicurl").append("-->").append(sticker.newPickUrl);
		task.setChecksum(sticker_checksum.toString());

		return task;
	}

	/**
	 * 
	 * @Description: 通过URL地址获取任务的文件路径
	 * 
	 * @param url
	 * @return
	 * 
	 */
	public static String getLocalPath(String url) {
		// Null for an empty URL or when DownloadManager holds no task for it.
		String filePath = null;
		if (!TextUtils.isEmpty(url)) {
			DownloadTask task = DownloadManager.getInstance().getTask(url);
			if (task != null) {
				filePath = task.getFilePath();
			}
		}
		return filePath;
	}

	/**
	 * Returns an unconnected connection with headers and timeouts set; the caller opens and closes
	 * it.
	 */
	public static HttpURLConnection openConnection(URL url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// The User-Agent joins a fixed client tag, this app's version code and name, and
		// BidChannelUtils.getBid() with slashes.
		conn.addRequestProperty("User-Agent",
				"ANDROID/9AppsClient/"
						+ AppHelper.getVersionCode(StickerApp.getAppContext())
						+ "/"
						+ AppHelper.getVersionName(StickerApp.getAppContext())
						+ "/" + BidChannelUtils.getBid());
		conn.addRequestProperty("Accept", "text/xml,text/javascript,text/html,*/*");
		conn.setReadTimeout(30 * 1000);
		conn.setConnectTimeout(30 * 1000);
		// 设置允许连接遵循重定向
		conn.setInstanceFollowRedirects(true);
		conn.setDoInput(true);
		conn.setRequestProperty("Connection", "Keep-Alive");
		return conn;
	}

	/**
	 * 下载Sticker，已静默下载完成的任务转为正常任务
	 */
	public static void downloadSticker(Sticker sticker, String statsInfo, boolean isFree) {
		if (sticker == null) {
			return;
		}
		String statPictureUrl = sticker.getStatPictureUrl();
		String name = sticker.getName();
		// A sticker with an empty URL or name is ignored.
		if (!TextUtils.isEmpty(statPictureUrl) && !TextUtils.isEmpty(name)) {
			DownloadManager manager = DownloadManager.getInstance();
			DownloadTask task = manager.getTask(statPictureUrl);
			if (task != null) {
				// A completed visible task is left alone and nothing is logged; an existing task
				// that has not completed matches neither branch and is also left unchanged.
				if (task.isCompletedStatus() && !task.silentSticker) {
				} else if (task.isCompletedStatus() && task.silentSticker) {
					// Promotion clears the silent flags, bumps the update time and passes the task
					// to saveTask, which hands it to DownloadManager.saveTask.
					reportDownloadEvent(statsInfo, null);
					task.setSilentDownload(false);
					task.silentSticker = false;
					task.setLastUpdateTime(System.currentTimeMillis());
					DownloadServiceConnector.getInstance().getService().saveTask(task);
				}
			} else {
				reportDownloadEvent(statsInfo, null);
				// A new task uses action type 0 and is enqueued as visible, and the stats event is
				// logged before enqueueing.
				task = createTask(7, sticker, 0, isFree);
				task.setSilentDownload(false);
				task.silentSticker = false;
				DownloadServiceConnector.getInstance().getService().enqueue(task);
			}
		}
	}

	/**
	 * Like downloadSticker, but promotion keys on isSilentDownload and sets downloadSingle 1 whatever
	 * isFree is.
	 */
	public static void downloadStickerWithStats(Sticker sticker, String statsInfo, boolean isFree, HashMap<String, String> extraInfo) {
		if (sticker == null) {
			return;
		}
		String statPictureUrl = sticker.getStatPictureUrl();
		String name = sticker.getName();
		if (!TextUtils.isEmpty(statPictureUrl) && !TextUtils.isEmpty(name)) {
			DownloadManager manager = DownloadManager.getInstance();
			DownloadTask task = manager.getTask(statPictureUrl);
			if (task != null) {
				if (task.isCompletedStatus() && !task.isSilentDownload()) {
				} else if (task.isCompletedStatus() && task.isSilentDownload()) {
					// Here the stats event also carries extraInfo.
					reportDownloadEvent(statsInfo, extraInfo);
					task.setSilentDownload(false);
					task.silentSticker = false;
					task.setLastUpdateTime(System.currentTimeMillis());
					task.downloadSingle = 1;
					DownloadServiceConnector.getInstance().getService().saveTask(task);
				}
			} else {
				reportDownloadEvent(statsInfo, extraInfo);
				task = createTask(7, sticker, 0, isFree);
				task.setSilentDownload(false);
				task.silentSticker = false;
				DownloadServiceConnector.getInstance().getService().enqueue(task);
			}
		}
	}

	/**
	 * [静默下载]
	 *
	 */

	public static void downloadStickerIfNeeded(Sticker sticker, boolean isFree) {
		// Any completed task for the URL counts as downloaded, silent or not, and no toast is
		// shown; an existing incomplete task does not prevent a new task from being enqueued.
		boolean isDownloaded = DownloadTasks.isStickerDownloaded(
				StickerApp.getAppContext(), sticker, false);
		DownloadTask task = null;
		if (!isDownloaded) {
			task = createTask(7, sticker,
					0, isFree);
			// Marked silent and silentSticker so a later downloadSticker can promote it once
			// completed.
			task.setSilentDownload(true);
			task.silentSticker = true;
			DownloadServiceConnector.getInstance().getService().enqueue(task);
		}
	}

	private static void reportDownloadEvent(String statsInfo, HashMap<String, String> extraData) {
		// Empty statsInfo logs nothing; the event id is fixed.
		if (!TextUtils.isEmpty(statsInfo)) {
			StatLogger.getInstance().logEventFull("10003", statsInfo, null, extraData);
		}
	}

	/**
	 * 是否有非静默的下载任务正在运行
	 */

	public static boolean hasRunningDownload() {
		// Checks that the active list exists, then scans the full task map and returns true at the
		// first active, non-silent task.
		if (DownloadManager.getInstance().getActiveTasks() != null) {
			Collection<DownloadTask> tasks = DownloadManager.getInstance().getTaskMap().values();
			for (DownloadTask task : tasks) {
				if (task.isActiveStatus() && !task.isSilentDownload())
					return true;
			}
		}
		return false;
	}

	/**
	 * 状态值为5或12时返回true
	 */

	public static boolean isTerminalStatus(int state) {
		return 5 == state || 12 == state;
	}

	public static boolean isStickerReady(Context context, Sticker sticker) {
		if (sticker != null) {
			String url = sticker.getStatPictureUrl();
			String name = sticker.getName();
			if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(name)) {
				DownloadManager manager = DownloadManager.getInstance();
				DownloadTask task = manager.getTask(url);
				if (task != null) {
					// Ready only for a completed non-silentSticker task whose file still exists; a
					// missing file passes the task to deleteTask(task, true) and returns false.
					if (task.isCompletedStatus() && !task.silentSticker) {
						boolean exists = new File(task.getFilePath()).exists();
						if (exists) {
							return true;
						} else {
							manager.deleteTask(task, true);
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * [静默下载中的贴纸可点击]
	 */
	public static boolean isStickerDownloaded(Context context, Sticker sticker,
			boolean showTToastFlag) {
		// Unlike isStickerReady, any completed task counts here, silent ones included, and the
		// file's existence is not checked.
		if (sticker != null) {
			String url = sticker.getStatPictureUrl();
			String name = sticker.getName();
			if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(name)) {
				DownloadManager manager = DownloadManager.getInstance();
				DownloadTask task = manager.getTask(url);
				if (task != null && task.isCompletedStatus()) {
					// The toast fills the sticker name into the sticker_is_downloaded string
					// through String.format.
					if (showTToastFlag) {
						Toast.makeText(
								context,
								String.format(
										context.getResources().getString(
												R.string.sticker_is_downloaded),
										name), Toast.LENGTH_SHORT).show();
					}
					return true;
				}
			}
		}
		return false;
	}

	public static boolean resetIfFileMissing(DownloadTask task) {
		boolean reset = false;
		// Returns true only when the file is missing and the task was handed to resetTask
		// (DownloadManager.resetTask); an existing file is left untouched.
		if (FileUtils.fileExists(task.getFilePath())) {
			reset = false;
		} else {
			DownloadServiceConnector.getInstance().getService().resetTask(task);
			reset = true;
		}
		return reset;
	}

	/**
	 * After checking that the active list exists, it counts getUnfinishedTasks rather than that
	 * list; it returns 0 when the active list is null.
	 */
	public static int getActiveTaskCount() {
		if (DownloadManager.getInstance().getActiveTasks() != null) {
			return DownloadManager.getInstance().getUnfinishedTasks().size();
		}
		return 0;
	}

	/**
	 * 下载Sticker
	 */
	public static void downloadStickerWithStats(Sticker sticker, String statsInfo,
			boolean isFree) {
		// Delegates with no extra stats data.
		downloadStickerWithStats(sticker, statsInfo, isFree, null);
	}

	/**
	 * [是否有安装任务]
	 */

	public static boolean hasCompletedDownloads() {
		// True as soon as any completed task is an APK (update type 0).
		if (DownloadManager.getInstance().getTaskMap() != null) {
			Collection<DownloadTask> tasks = DownloadManager.getInstance().getTaskMap().values();
			for (DownloadTask task : tasks) {
				if (task.isCompletedStatus()
						&& task.getUpdateType() == 0) {
					return true;
				}
			}
		}
		return false;
	}

}
