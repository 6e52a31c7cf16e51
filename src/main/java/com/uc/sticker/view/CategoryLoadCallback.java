package com.uc.sticker.view;

import com.uc.sticker.bean.StickerCategory;
import com.uc.sticker.request.CategoryRequest;

import java.util.List;

/**
 * The category grid as StickerCategoryPresenter drives it.
 */
public interface CategoryLoadCallback {

    void showLoading();

    void hideLoading();

    void showEmptyView();

    void onLoadError();

    /**
     * One page of categories; the request carries its "start" parameter.
     */
    void onCategoriesLoaded(List<StickerCategory> results, CategoryRequest request);
}
