package com.uc.sticker.loader.impl;

import android.content.Context;

import com.uc.sticker.R;
import com.uc.sticker.bean.Sticker;
import com.uc.sticker.download.DownloadTasks;
import com.uc.sticker.loader.StickerActionListener;
import com.uc.sticker.callback.impl.ShareShortUrlFetcher;
import com.uc.sticker.request.GsonRequest;
import com.uc.sticker.utils.DialogUtils;
import com.uc.sticker.view.StickerDownloadView;

import java.util.HashMap;

/**
 * Handles sticker taps, tab position changes and sharing. The mode recorded through setMode picks
 * the download variant.
 */
public class StickerDownloadPresenter implements StickerActionListener {
	private String mode;
	private StickerDownloadView view;
	private Context context;
	private ShareShortUrlFetcher model;
	
	public StickerDownloadPresenter(Context context,StickerDownloadView view){
		this.context = context;
		this.view = view;
		model = new ShareShortUrlFetcher();
	}
	
	@Override
	public void onBackClick() {
		view.closePage();
	}

	@Override
	public void onShareClick(int target) {
		// Only targets 1 to 4 map to a view callback. Any other value is ignored.
		switch (target) {
		case 1:
			view.onWhatsappClicked();
			break;
		case 2:
			view.onMessengerClicked();
			break;
		case 3:
			view.onTwitterClicked();
			break;
		case 4:
			view.onFacebookClicked();
			break;
		}
	}

	@Override
	public void requestShortUrl(int type, Sticker sticker,GsonRequest.Listener listener) {
		model.fetch(type,sticker,listener);
	}

	@Override
	public void setMode(String mode) {
		this.mode =mode;
	}

	@Override
	public void onDownloadClick(Sticker sticker,String objectId,HashMap<String, String> stats) {
		// The download is skipped when the sticker is already ready, and the user is told instead.
		if (sticker == null) {
            return;
        }
		if(DownloadTasks.isStickerReady(context,sticker)){
			DialogUtils.showToast(context.getResources().getString(R.string.is_sticker_downloaded_exit));
			return;
		}else{
			// Only "ALBUM" mode passes false. A null mode, before setMode has run, takes the true
			// branch.
			if ("ALBUM".equals(mode)) {
				DownloadTasks.downloadStickerWithStats(sticker, objectId, false, stats);
			} else {
				DownloadTasks.downloadStickerWithStats(sticker, objectId, true, stats);
        	}
			// Progress starts at "0%" only if the sticker still isn't ready after the download
			// call.
			if (!DownloadTasks.isStickerReady(context, sticker)) {
				view.onProgressUpdate("0%",0 );
			}
		}
	}

}
