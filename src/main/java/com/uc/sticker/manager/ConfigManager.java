/*
 * Requests the remote config from /config and keeps the latest response, copying its sticker icon
 * URL into StickerApp. getConfig returns a default Config until a response arrives, and an error
 * leaves the current config in place.
 */
package com.uc.sticker.manager;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.uc.sticker.bean.Config;
import com.uc.sticker.common.StickerApp;
import com.uc.sticker.request.ConfigRequest;
import com.uc.sticker.request.GsonRequest;

public class ConfigManager implements GsonRequest.Listener{
    
    private static ConfigManager instance = null;
    private Config config = new Config();
    Runnable emptyTask = new ConfigNoopTask(this);
    
    private ConfigManager(){
    }
    
    public static ConfigManager getInstance(){
        if(instance == null){
            synchronized (ConfigManager.class) {
                if(instance == null)
                    instance = new ConfigManager();
            }
        }
        return instance;
    }
    
    private void applyConfig(Config config){
        if(config != null){
            String stickerIcon = config.getStickerIcon();
            // An empty or missing icon keeps the current StickerApp.stickerIconUrl value.
            if(!TextUtils.isEmpty(stickerIcon)){
                StickerApp.stickerIconUrl = stickerIcon;
            }
        }
    }
    
    public Config getConfig() {
        return config;
    }

    @Override
    public void onResponse(Object response, Object tag, boolean fromCache) {
        // The response is cast without a type check, so the request must deliver a Config. A null
        // response sets the stored config to null, and applyConfig then skips it.
        config = (Config)response;
        applyConfig(config);
    }
    
    public void fetchConfig(){
        // enqueue only queues the request. The stored config changes later, when onResponse runs.
        ConfigRequest request = new ConfigRequest("/config", this);
        request.enqueue();
    }

    @Override
    public void onError(VolleyError error, Object tag) {
       
    }
}
