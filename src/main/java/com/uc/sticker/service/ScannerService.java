package com.uc.sticker.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * The sticker scan service. AppInitTask starts it at every app start, and the consent screens
 * schedule a scan through scheduleScan.
 */
public class ScannerService extends Service {

    public static void scheduleScan(Context context) {
        context.startService(new Intent(context, ScannerService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
