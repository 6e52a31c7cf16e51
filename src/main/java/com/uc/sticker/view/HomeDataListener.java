package com.uc.sticker.view;

import com.uc.sticker.bean.BannerBean;
import com.uc.sticker.bean.StickerHome;
import com.uc.sticker.bean.StickerSpecial;
import com.uc.sticker.request.StickerSpecialsRequest;

import java.util.List;

/**
 * The home page as HomePresenter drives it. Each data method may receive null.
 */
public interface HomeDataListener {

    void showLoadingView();

    void showLoadingBar();

    void hideLoadingBar();

    void onReset();

    void showEmptyView();

    /**
     * A request failed; the argument is the request.
     */
    void onError(Object request);

    void onHomeData(StickerHome home);

    void onSpecialData(StickerSpecialsRequest request, List<StickerSpecial> specials);

    void onBannerData(List<BannerBean> banners);
}
