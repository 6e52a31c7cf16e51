/*
 * Opens a finished download in the sticker viewer. The task is converted to a single Sticker in a
 * one-element list shown at position 0 under fragment 81, with click and share templates whose
 * placeholders stay unfilled here.
 */
package com.uc.sticker.utils;

import android.content.Context;
import android.os.Bundle;

import com.uc.sticker.bean.Sticker;
import com.uc.sticker.download.task.DownloadTask;
import com.uc.sticker.ui.activity.SubActivity;

import java.util.ArrayList;

public class StickerOpener {
	public static void openDownloadedSticker(Context context, DownloadTask task) {
		Sticker sticker = Sticker.convertToSticker(task);
		ArrayList<Sticker> stickers = new ArrayList<Sticker>();
		stickers.add(sticker);

		Bundle args = new Bundle();
		args.putString("sticker_type", "DOWNLOADED");
		args.putParcelableArrayList("sticker_list", stickers);
		args.putInt("sticker_position", 0);
		args.putString("key_click_f", "90_10_{optype}_0_0");
		args.putString("key_share_f", "90_10_2_0_{pubID}");

		SubActivity.startWithFragment(context, 81, args);
	}
}
