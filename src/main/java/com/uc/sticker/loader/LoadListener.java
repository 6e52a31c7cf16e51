package com.uc.sticker.loader;

/**
 * The splash flow as SplashFragment drives it.
 */
public interface LoadListener {

    /**
     * The splash views are being set up.
     */
    void onLoadStart();

    /**
     * Set-up is done: first or normal launch is decided.
     */
    void onLoadComplete();

    /**
     * The start button was pressed.
     */
    void onStartClick();

    /**
     * The splash screen is being destroyed.
     */
    void onDestroy();
}
