/*
 * Service callbacks that write the bound DownloadService into the connector's package-visible
 * fields and then relay each event to the connector's observers.
 */
package com.uc.sticker.manager;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.uc.sticker.download.DownloadService;
import com.uc.sticker.utils.Logger;

class DownloadServiceConnection implements ServiceConnection{
    
    final DownloadServiceConnector connector;
    
    DownloadServiceConnection(DownloadServiceConnector connector){
        this.connector = connector;
    }
    
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.logDebug("onServiceConnected");
        // Only a connection to DownloadService sets the service and resumes downloads. Observers
        // are notified for any component.
        if (name.getClassName().equals(DownloadService.class.getName())) {
            DownloadService.LocalBinder binder = (DownloadService.LocalBinder) service;
            connector.service = binder.getService();
            connector.bound = true;
            // resumeAll runs right after the service is stored and before observers hear about the
            // connection.
            connector.service.resumeAll();
        }
        connector.notifyConnected(name, service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.logDebug("onServiceDisconnected");
        // Clearing service makes getService return null until the next connection.
        connector.bound = false;
        connector.service = null;
        connector.notifyDisconnected(name);
    }

}
