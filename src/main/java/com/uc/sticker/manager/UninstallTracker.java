package com.uc.sticker.manager;

/**
 * Called by AppInitTask at every start. Nothing in the app reports or acts on an uninstall, so
 * there is nothing to set up.
 */
public class UninstallTracker {

    public static void trackUninstall() {
    }
}
