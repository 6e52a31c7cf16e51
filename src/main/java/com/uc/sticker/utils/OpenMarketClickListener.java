/*
 * Click handler that dismisses its dialog and, only when the context is an Activity, acts on url.
 * When the bid is gp, url goes to openInGooglePlay as the package name. Otherwise
 * ResourceDownloader.fetchDetails receives url and the Activity is finished. With a non-Activity
 * context, only the dismiss happens.
 */
package com.uc.sticker.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.uc.sticker.downloader.ResourceDownloader;
import com.uc.sticker.common.StickerApp;

final class OpenMarketClickListener implements View.OnClickListener {

	final Context context;
	final String url;
	final AlertDialog dialog;

	OpenMarketClickListener(AlertDialog dialog, Context context, String url) {
		this.dialog = dialog;
		this.context = context;
		this.url = url;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();

		if (context instanceof Activity) {
			// 打开市场进行下载
			if(GooglePlayUtils.isGooglePlay(StickerApp.getAppContext())) {
				AppHelper.openInGooglePlay((Activity)context, url);
			} else {
				ResourceDownloader.getInstance().fetchDetails(url);
				((Activity) context).finish();
			}

		}
	}
}
