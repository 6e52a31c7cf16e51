/*
 * Initialises the JPush SDK with the application context in one static call.
 */
package com.uc.sticker.manager;

import cn.jpush.android.api.JPushInterface;

import com.uc.sticker.common.StickerApp;

public class PushInitializer {
    
    public static void initPush(){
        JPushInterface.init(StickerApp.getAppContext());
    }
}
