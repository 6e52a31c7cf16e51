package com.uc.sticker.callback;

import com.uc.sticker.callback2.ResultCallback;

/**
 * Loads the details of this app's latest version (AppDetailsByIdRequest).
 */
public interface AppDetailsLoader {

    void load(ResultCallback callback);
}
