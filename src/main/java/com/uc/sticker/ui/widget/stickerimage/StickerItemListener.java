/*
 * Callbacks from a StickerImageView cell for picture clicks, checker toggles and download clicks.
 */
package com.uc.sticker.ui.widget.stickerimage;

import android.view.View;

import com.uc.sticker.bean.Sticker;

/**
 * 图片单个变化回调
 */
public interface StickerItemListener {

	void onItemClick(View v, int pos);

	void onCheckerChanged(View v, Sticker s, boolean check, int pos);

	void onDownloadClick(Sticker s);
}
