package com.uc.sticker.view;

import com.uc.sticker.bean.AppDetails;

/**
 * The update check as UpdateCheckPresenter drives it.
 */
public interface UpdateView {

    /**
     * True when a check may run (the network is connected).
     */
    boolean checkNetwork();

    /**
     * Shows the progress dialog while the check runs.
     */
    void showProgress();

    void hideProgress();

    /**
     * Tells the user the installed version is the newest.
     */
    void showAboutNewMessage();

    /**
     * Offers the newer version.
     */
    void showAppDetails(AppDetails result);
}
