package com.uc.sticker.view;

/**
 * The splash screen as SplashScreenPresenter drives it.
 */
public interface SplashView {

    /**
     * First launch: the consent box, start button and guide link take their listeners.
     */
    void setupViews();

    /**
     * Normal launch: the first-launch controls are hidden while the app moves on.
     */
    void hideViews();
}
