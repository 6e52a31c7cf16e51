package com.uc.sticker.ui.fragment;

import android.view.View;

import com.uc.sticker.bean.Sticker;
import com.uc.sticker.common.StickerApp;
import com.uc.sticker.download.DownloadTasks;

import java.util.List;

/**
 * Runs on the thread pool. It checks each sticker's readiness and collects the ones not ready in
 * the fragment's pendingStickers, keeping totalCount equal to its size.
 */
class AlbumDownloadTask implements Runnable {
    final StickerAlbumDetailFragment fragment;
    final List stickers;
    AlbumDownloadTask(StickerAlbumDetailFragment fragment, List stickers) {
        this.fragment = fragment;
        this.stickers = stickers;
    }
    @Override
    public void run() {
        int i = 0;
        for (Object object : stickers) {
            // The list is raw, so every element must be a Sticker or the cast throws.
            Sticker mSticker = (Sticker) object;
            boolean isReady = DownloadTasks.isStickerReady(
                    fragment.context, mSticker);
            if (!isReady) {
                /** 检查没有下载成功的图标*/
                StickerApp.getMainHandler().post
                        (new AlbumProgressTask(this));
                /**保存所有没有下载成功的图标路径*/
                fragment.pendingStickers.add(mSticker);
                /***所有下载的图标的数量*/
                fragment.totalCount = fragment.pendingStickers.size();
            }
            i++;
        }
        if(fragment.pendingStickers.isEmpty()){
            // Every sticker is ready: the main thread hides download-all and the progress.
            StickerApp.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
            fragment.downloadAllLayout.setVisibility(View.GONE);
            fragment.albumProgressLayout.setVisibility(View.GONE);
                }
            });
        }
    }
}
