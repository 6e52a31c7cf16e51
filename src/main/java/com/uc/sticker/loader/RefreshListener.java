package com.uc.sticker.loader;

/**
 * Starts the in-app update check (MenuFragment).
 */
public interface RefreshListener {

    void onRefresh();
}
