/*
 * Runnable that, when run, starts the initializer held by the given StickerApp.
 */
package com.uc.sticker.common;

/**
 * 启动initializer
 */
class StartupTask implements Runnable {
	final StickerApp app;

	StartupTask(StickerApp stickerApp) {
		this.app = stickerApp;
	}

	@Override
	public void run() {
		app.initializer.start();
	}
}
