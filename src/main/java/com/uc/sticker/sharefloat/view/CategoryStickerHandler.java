/*
 * Applies a finished category load to CategoryStickerView on the handler's thread. Message 300
 * resets which of the empty view and the list is shown, gives a non-empty list to the adapter,
 * moves loadedCount to the list size for the next page, and closes an active load-more.
 */
package com.uc.sticker.sharefloat.view;

import android.os.Handler;
import android.os.Message;

class CategoryStickerHandler extends Handler {
    private final CategoryStickerView theCategoryStickerView;

    CategoryStickerHandler(CategoryStickerView theCategoryStickerView) {
        this.theCategoryStickerView = theCategoryStickerView;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // This runs before loadingMore is cleared, so an empty list during a load-more still
        // leaves the list visible.
        theCategoryStickerView.updateEmptyView();
        switch (msg.what) {
            case 300:
                if (theCategoryStickerView.stickers != null && theCategoryStickerView.stickers.size() > 0) {
                    theCategoryStickerView.adapter.setItems(theCategoryStickerView.stickers);
                } else {
                    theCategoryStickerView.onEmpty();
                }
                // loadedCount becomes the next page offset. With 20 stickers merged it is 20, so
                // the next fetch starts at 20. A null list keeps the old offset.
                theCategoryStickerView.loadedCount = theCategoryStickerView.stickers != null ? theCategoryStickerView.stickers.size()
                        : theCategoryStickerView.loadedCount;
                if (theCategoryStickerView.loadingMore) {
                    theCategoryStickerView.recyclerView.setLoadMoreComplement(true);
                    theCategoryStickerView.loadingMore = false;
                }
                break;

        }
    }
}
