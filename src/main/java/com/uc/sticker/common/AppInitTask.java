/*
 * Performs one-time startup work for the app: loads the first-run flag from preferences into
 * StickerApp.isFirstTime, and on a first run stores the first run time and clears the flag, then
 * calls UninstallTracker.trackUninstall and starts ScannerService.
 */
package com.uc.sticker.common;

import android.content.Intent;

import com.uc.sticker.manager.UninstallTracker;
import com.uc.sticker.service.ScannerService;
import com.uc.sticker.utils.PrefsUtils;

/**
 * 应用启动时的初始化工作
 */
class AppInitTask implements Runnable {
	final StickerApp app;

	AppInitTask(StickerApp stickerApp) {
		this.app = stickerApp;
	}

	@Override
	public void run() {
		// 是否第一次使用
		StickerApp.isFirstTime = PrefsUtils.getBoolean(StickerApp.context,
				"key_first_time", true);
		// 记录第一次使用时间
		if (StickerApp.isFirstTime) {
			PrefsUtils.putLong(StickerApp.context, "key_first_run_time",
					System.currentTimeMillis());
			// 记录首次启动完成
			PrefsUtils.putBoolean(StickerApp.context, "key_first_time", false);
		}

		UninstallTracker.trackUninstall();

		//开启Sticker的扫描服务
		Intent scannerIntent = new Intent(app.getApplicationContext(), ScannerService.class);
		app.startService(scannerIntent);
		
	}
}
