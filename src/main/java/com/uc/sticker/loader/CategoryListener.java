package com.uc.sticker.loader;

import com.uc.sticker.bean.StickerCategory;

/**
 * Pages the category grid and opens a category (CategoryGridFragment).
 */
public interface CategoryListener {

    /**
     * As PageStateListener.onPageStateChanged; the page size is CategoryRequest.pageSize.
     */
    void onPageStateChanged(boolean showLoading, boolean plainPage, int start, int size, int loadedCount);

    void onCategorySelected(StickerCategory stickerCategory, String mode);
}
