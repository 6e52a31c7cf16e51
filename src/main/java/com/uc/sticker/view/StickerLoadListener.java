package com.uc.sticker.view;

import com.uc.sticker.bean.Sticker;
import com.uc.sticker.request.StickerListRequest;

import java.util.List;

/**
 * The top and new sticker grids as TopListPresenter drives them.
 */
public interface StickerLoadListener {

    void showLoadingIndicator();

    void hideLoadingIndicator();

    void onLoadError();

    /**
     * One page of stickers; the request carries its "start" parameter.
     */
    void onStickerListLoaded(List<Sticker> stickers, StickerListRequest request);
}
