/*
 * Singleton observable that passes finish and progress events to ServiceListener observers
 * registered through the inherited Observable methods. It also holds an int seeded from
 * NetworkUtils.getNetworkClass at construction and overwritten by setIconSize.
 */
package com.uc.sticker.manager;

import android.database.Observable;

import com.uc.sticker.common.StickerApp;
import com.uc.sticker.observer.ServiceListener;
import com.uc.sticker.utils.NetworkUtils;

public class StatusObservable extends Observable<ServiceListener>{
    
    private static StatusObservable instance = null;
    /**
     * Starts as the value returned by NetworkUtils.getNetworkClass and is replaced by setIconSize.
     */
    protected int iconSize = 0;
    
    private StatusObservable(){
        iconSize = NetworkUtils.getNetworkClass(StickerApp.getAppContext());
    }
    
    public static StatusObservable getInstance(){
        if(instance == null){
            synchronized (StatusObservable.class) {
                if(instance == null)
                    instance = new StatusObservable();
            }
        }
        return instance;
    }
    
    public void setIconSize(int size){
        this.iconSize = size;
    }
    
    public void notifyUpdated(){
        // The Observable's lock is held while observers run, so registering or unregistering from
        // another thread waits for the loop to finish.
        synchronized (mObservers) {
            for (ServiceListener listener : mObservers) {
                listener.onFinished();
            }
        }
    }
    
    /**
     * percent reaches each observer's onStateChanged unchanged; no range check is done here.
     */
    public void notifyProgress(int percent){
        synchronized (mObservers) {
            for (ServiceListener listener : mObservers) {
                listener.onStateChanged(percent);
            }
        }
    }
}
