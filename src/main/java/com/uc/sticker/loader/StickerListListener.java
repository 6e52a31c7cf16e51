package com.uc.sticker.loader;

import com.uc.sticker.bean.Sticker;
import com.uc.sticker.bean.StickerCategory;
import com.uc.sticker.bean.StickerSpecial;

import java.util.List;

/**
 * Loads and acts on the home page (HomeStickerFragment).
 */
public interface StickerListListener {

    /**
     * Asks for a page of albums, as PageStateListener.onPageStateChanged.
     */
    void onPageStateChanged(boolean showLoading, boolean plainPage, int start, int size, int loadedCount);

    /**
     * Asks for the banners; true drops the cached ones first.
     */
    void loadBanners(boolean refresh);

    /**
     * Asks for the home lists; true drops the cached ones first.
     */
    void loadHome(boolean refresh);

    /**
     * "More" of the new list.
     */
    void onNewMoreClick();

    /**
     * Downloads every sticker of the list.
     */
    void onDownloadAllClick(List<Sticker> stickers);

    /**
     * "More" of the top list.
     */
    void onTopMoreClick();

    void onSpecialSelected(StickerSpecial stickerSpecial);

    void onCategoryClick(int index, List<StickerCategory> stickerCategories);
}
