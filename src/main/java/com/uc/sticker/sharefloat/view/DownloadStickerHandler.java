/*
 * Applies the results of a downloaded-sticker load to DownloadStickerView on the handler's thread.
 * Message 300 means a page arrived. It fills the adapter or shows the no-sticker text, advances
 * loadedCount and ends load-more. Message 301 means the store returned null, so it only ends
 * load-more and leaves the list and offset unchanged.
 */
package com.uc.sticker.sharefloat.view;

import android.os.Handler;
import android.os.Message;

class DownloadStickerHandler extends Handler {

    private final DownloadStickerView theDownloadStickerView;

    DownloadStickerHandler(DownloadStickerView theDownloadStickerView) {
        this.theDownloadStickerView = theDownloadStickerView;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // This runs for both codes before the switch, so it sees loadingMore as it was during the
        // load.
        theDownloadStickerView.updateEmptyView();
        switch (msg.what) {
            case 300:
                if (theDownloadStickerView.stickers != null && theDownloadStickerView.stickers.size() > 0) {
                    theDownloadStickerView.adapter.setItems(theDownloadStickerView.stickers);
                } else {
                    theDownloadStickerView.showNoSticker();
                }
                theDownloadStickerView.loadedCount = theDownloadStickerView.stickers != null ? theDownloadStickerView.stickers.size()
                        : theDownloadStickerView.loadedCount;
                if (theDownloadStickerView.loadingMore) {
                    theDownloadStickerView.recyclerView.setLoadMoreComplement(true);
                    theDownloadStickerView.loadingMore = false;
                }
                break;
            case 301:
                if (theDownloadStickerView.loadingMore) {
                    theDownloadStickerView.recyclerView.setLoadMoreComplement(true);
                    theDownloadStickerView.loadingMore = false;
                }
                break;
        }
    }
}
