/*
 * Reacts to download task callbacks by refreshing notifications through NotificationHelper.
 * Progress for this app's own APK (update type 0 whose package equals the app's package) is drawn
 * into the notification stored under id 20000. Completion, running, change and deletion callbacks
 * re-show the general download notification, install APKs, pass sticker files to a media scan, or
 * cancel per-package notifications keyed by the package name hash. Several of the listener methods
 * it implements have empty bodies.
 */
package com.uc.sticker.common;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.text.format.Formatter;

import com.uc.sticker.R;
import com.uc.sticker.download.DownloadPaths;
import com.uc.sticker.download.listener.BatchListener;
import com.uc.sticker.download.listener.TaskListener;
import com.uc.sticker.download.task.DownloadTask;
import com.uc.sticker.manager.NotificationHelper;
import com.uc.sticker.observer.ServiceConnectionListener;
import com.uc.sticker.observer.ServiceListener;
import com.uc.sticker.service.StatLogger;
import com.uc.sticker.ui.activity.DownloadsActivity;
import com.uc.sticker.utils.AppHelper;
import com.uc.sticker.utils.FileTypeUtils;
import com.uc.sticker.utils.StorageUtils;

import java.io.File;
import java.util.List;

/**
 * 下载任务通知栏图标主要操作类
 */
public class DownloadNotificationHandler implements TaskListener,
		BatchListener, ServiceListener, ServiceConnectionListener {

	@Override
	public void onFinished() {

	}

	@Override
	public void onStateChanged(int state) {

	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {

	}

	@Override
	public void onServiceDisconnected(ComponentName name) {

	}

	@Override
	public void onTaskStarted(DownloadTask task) {

	}

	// 更新自身应用下载进度的通知
	@Override
	public void onTaskProgress(DownloadTask task, int downloadedSize) {
		// 更新通知栏信息
		if (task.getUpdateType() == 0
				&& task.getPackageName().equals(
						StickerApp.getAppContext().getPackageName())) {
			// Looks up the notification NotificationHelper keeps under id 20000; if none is
			// stored, nothing is updated.
			Notification notifyUserMessage = NotificationHelper.getInstance()
					.getNotifications().get(20000);
			if (notifyUserMessage != null) {
				// task.getFileSize() is used as the bar maximum (total size) and downloadedSize as the progress
				// (bytes done), so both must be in the same unit.
				notifyUserMessage.contentView.setProgressBar(R.id.progressBar1,
						task.getFileSize(), downloadedSize, false);
				// The label text is downloaded/total, each side formatted by
				// Formatter.formatFileSize, and the percentage is shown beside it.
				String fileTotalSize = Formatter.formatFileSize(
						StickerApp.getAppContext(), task.getFileSize());
				String fileDownSize = Formatter.formatFileSize(
						StickerApp.getAppContext(), downloadedSize);
				String fileSize = fileDownSize + "/" + fileTotalSize;
				notifyUserMessage.contentView.setTextViewText(
						R.id.update_number, fileSize);
				// Multiplying by 1.0 passes the downloaded size as a double.
				notifyUserMessage.contentView.setTextViewText(
						R.id.update_percentage, FileTypeUtils.formatPercent(
								downloadedSize * 1.0, task.getFileSize()));

				PendingIntent pendingIntent = null;
				// Completion is judged by the formatted text equalling 100%, so it depends on how
				// formatPercent rounds.
				if (FileTypeUtils
						.formatPercent(downloadedSize * 1.0, task.getFileSize())
						.equals("100%")) {
					// Assigning flags replaces any flags already set. When done, a tap sends a
					// broadcast carrying packageName and filePath; the package name hash as
					// request code gives each package its own PendingIntent, and
					// FLAG_UPDATE_CURRENT refreshes its extras.
					notifyUserMessage.flags = Notification.FLAG_AUTO_CANCEL;
					Intent downloaded = new Intent(
							"ACTION_INSTALL_CLICK_NOTIFICATION_NEW");
					downloaded.putExtra("packageName", task.getPackageName());
					downloaded.putExtra("filePath", task.getFilePath());
					pendingIntent = PendingIntent.getBroadcast(
							StickerApp.getAppContext(), task.getPackageName()
									.hashCode(), downloaded,
							PendingIntent.FLAG_UPDATE_CURRENT);
				} else {
					// While running, the notification is ongoing and opens DownloadsActivity;
					// request code 0 is shared, so FLAG_CANCEL_CURRENT replaces the earlier
					// PendingIntent on every update.
					notifyUserMessage.flags = Notification.FLAG_ONGOING_EVENT;
					Intent downloading = null;
					downloading = new Intent();
					downloading.setClass(StickerApp.getAppContext(),
							DownloadsActivity.class);
					pendingIntent = PendingIntent.getActivity(
							StickerApp.getAppContext(), 0, downloading,
							PendingIntent.FLAG_CANCEL_CURRENT);
				}
				notifyUserMessage.contentIntent = pendingIntent;
				// Posting again under id 20000 updates the same notification in place.
				NotificationHelper.getInstance().getNotificationManager()
						.notify(20000, notifyUserMessage);
			}
		}
	}

	/**
	 * 
	 * @Description: 处理部分任务状态
	 * 
	 */
	@Override
	public void onBatchUpdated(List<DownloadTask> tasks, int state) {
		// Only state 9 is handled: the download notification is shown first, then the per-package
		// notifications of APK tasks are cancelled.
		switch (state) {
		case 9:
			// 显示通知
			NotificationHelper.getInstance().showDownloadNotification();
			for (DownloadTask task : tasks) {
				// APK tasks (update type 0) lose the notification keyed by their package name
				// hash, and this app's own package also loses id 20000.
				if (task.getUpdateType() == 0) {
					String packname = task.getPackageName();
					// 退出通知栏
					NotificationHelper.getInstance().cancelNotification(
							packname.hashCode());
					// 自身应用的任务
					if (task.getPackageName().equals(
							StickerApp.getAppContext().getPackageName())) {
						// 退出通知栏
						NotificationHelper.getInstance().cancelNotification(
								20000);
					}
				}
			}
			break;
		}

	}

	// 处理任务状态回调
	public void onTaskStateChanged(DownloadTask task, int state) {
		// A completed state refreshes the download notification, then independently: sticker files
		// (update type 7) go to StorageUtils.scanMediaFile whether silent or not, action type 2
		// installs when the auto_install preference allows (default true), and APK tasks get an
		// install notification.
		if (task.isCompletedStatusCode(state)) {
			// 处理任务成功情况
			updateDownloadNotification(task);
			// 处理sticker情况
			if (task.getUpdateType() == 7) {
				if (!task.isSilentDownload()) {
				}
				StorageUtils.scanMediaFile(StickerApp.getAppContext(),
						task.getFilePath());

			}
			// 处理应用自动安装
			if (task.getActionType() == 2
					&& DownloadPaths.isAutoInstallEnabled(StickerApp
							.getAppContext())) {
				AppHelper.installApk(StickerApp.getAppContext(),
						new File(task.getFilePath()));
			}
			// 通知消息
			if (task.getUpdateType() == 0) {
				// 打点上报
				if (AppHelper.getPackageName(StickerApp.getAppContext())
						.equals(task.getPackageName())) {
					// The stat event is logged only when the finished APK is this app itself.
					StatLogger.getInstance().logEvent("10010", "12_5_0_0_0");
				}
				if (task.getPackageName().equals(
						StickerApp.getAppContext().getPackageName())) {
					Notification notification = NotificationHelper.getInstance()
							.getNotifications().get(20000);
				}
				NotificationHelper.getInstance().showInstallNotification(
						task.getPackageName(), R.drawable.ic_launcher,
						task.getHash(), task.getName(),
						StickerApp.getAppContext().getResources()
								.getString(R.string.notification_install_text),
						task.getFilePath());
			}

		} else if (task.isRunningStatus(state)) {
			// 处理下载中的情况
			updateDownloadNotification(task);
		} else if (task.isErrorStatusCode(state)) {
		}

	}

	// 处理任务变化
	public void onTaskChanged(DownloadTask task, int state) {
		// State 3 only refreshes the notification; state 2 installs a completed APK task directly,
		// without consulting the auto_install preference; other states do nothing.
		switch (state) {
		case 3:
			updateDownloadNotification(task);

			break;
		case 2:
			if (task.isCompletedStatus()
					&& task.getUpdateType() == 0) {
				AppHelper.installApk(StickerApp.getAppContext(),
						new File(task.getFilePath()));
			}
			break;
		}

	}

	// 处理任务状态回调
	public void onTaskDeleted(DownloadTask task, int state) {
		// Only state 8 is acted on, with the same per-package cancellation as onBatchUpdated.
		if (state == 8) {
			updateDownloadNotification(task);

			if (task.getUpdateType() == 0) {
				String packname = task.getPackageName();
				// 退出通知栏
				NotificationHelper.getInstance().cancelNotification(
						packname.hashCode());
				// 自身应用的任务
				if (task.getPackageName().equals(
						StickerApp.getAppContext().getPackageName())) {
					// 退出通知栏
					NotificationHelper.getInstance().cancelNotification(
							20000);
				}
			}
		}

	}

	// 控制通知消息
	private void updateDownloadNotification(DownloadTask task) {
		// Silent downloads never bring up the download notification.
		if (!task.isSilentDownload())
			NotificationHelper.getInstance().showDownloadNotification();
	}
}
