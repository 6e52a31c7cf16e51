package com.uc.sticker.view;

import com.uc.sticker.bean.StickerSpecial;
import com.uc.sticker.request.StickerSpecialsRequest;

import java.util.List;

/**
 * The album grid as StickerListPresenter drives it.
 */
public interface AlbumLoadCallback {

    void showLoading();

    void hideLoading();

    void showEmptyView();

    void onLoadError();

    /**
     * One page of albums; the request carries its "start" parameter.
     */
    void onAlbumsLoaded(List<StickerSpecial> results, StickerSpecialsRequest request);
}
