/*
 * Singleton that binds the app to DownloadService and shares the result. The
 * DownloadServiceConnection it creates fills in service and bound. Listeners registered through
 * the inherited Observable methods receive connect and disconnect callbacks. getService returns
 * null until bindService has led to a connection.
 */
package com.uc.sticker.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Observable;
import android.os.IBinder;

import com.uc.sticker.common.StickerApp;
import com.uc.sticker.download.DownloadService;
import com.uc.sticker.observer.ServiceConnectionListener;

public class DownloadServiceConnector extends Observable<ServiceConnectionListener>{
    
    private static DownloadServiceConnector instance = null;
    private Context context = null;
    private ServiceConnection connection = null;
    /**
     * Package-visible so that DownloadServiceConnection can set it. It is null before the first
     * connection and after a disconnect.
     */
    DownloadService service = null;
    boolean bound = false;
    
    private DownloadServiceConnector(){
        context = StickerApp.getAppContext();
        connection = new DownloadServiceConnection(this);
    }
    
    public static DownloadServiceConnector getInstance(){
        if(instance == null){
            synchronized (DownloadServiceConnector.class) {
                if(instance == null)
                    instance = new DownloadServiceConnector();
            }
        }
        return instance;
    }
    
    public DownloadService getService() {
        return service;
    }
    
    public void notifyDisconnected(ComponentName name){
        // Observers are called while the Observable's own lock is held, so registerObserver and
        // unregisterObserver on other threads wait until every listener returns.
        synchronized (mObservers) {
            for (ServiceConnectionListener listener : mObservers) {
                listener.onServiceDisconnected(name);
            }
        }
    }
    
    public void notifyConnected(ComponentName name,IBinder service){
        synchronized (mObservers) {
            for (ServiceConnectionListener listener : mObservers) {
                listener.onServiceConnected(name, service);
            }
        }
    }
    
    public void bindService(){
        Intent intent = new Intent(context,DownloadService.class);
        // BIND_AUTO_CREATE creates the service if it is not running. The connection result arrives
        // later through the connection callbacks, not from this call.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }
}
