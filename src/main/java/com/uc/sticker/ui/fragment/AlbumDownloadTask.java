/*
 * Scans an album's stickers and records each one DownloadTasks does not report ready in the
 * fragment's pending list, keeping totalCount equal to that list's size. Every missing sticker
 * posts an AlbumProgressTask to the main handler, which shows the download-all and progress
 * layouts; if the list is still empty after the scan, a runnable posted instead hides both.
 */
package com.uc.sticker.ui.fragment;

import android.view.View;

import com.uc.sticker.bean.Sticker;
import com.uc.sticker.common.StickerApp;
import com.uc.sticker.download.DownloadTasks;

import java.util.List;

class AlbumDownloadTask implements Runnable {
    final StickerAlbumDetailFragment fragment;
    final List<Sticker> stickers;
    AlbumDownloadTask(StickerAlbumDetailFragment fragment, List<Sticker> stickers) {
        this.fragment = fragment;
        this.stickers = stickers;
    }
    @Override
    public void run() {
        for (Sticker mSticker : stickers) {
            boolean isReady = DownloadTasks.isStickerReady(
                    fragment.context, mSticker);
            // With three missing stickers and a pending list that starts empty, three progress
            // tasks are posted and totalCount ends at 3.
            if (!isReady) {
                /** 检查没有下载成功的图标*/
                StickerApp.getMainHandler().post
                        (new AlbumProgressTask(this));
                /**保存所有没有下载成功的图标路径*/
                fragment.pendingStickers.add(mSticker);
                /***所有下载的图标的数量*/
                fragment.totalCount = fragment.pendingStickers.size();
            }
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
