package com.uc.sticker;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.bumptech.glide.request.target.ViewTarget;
import com.uc.sticker.common.StickerApp;

import org.robolectric.Robolectric;

/**
 * The app as Robolectric hosts it (robolectric.properties names it): binding one of the app's own
 * services creates that service and connects its binder, as the system does on a device; Robolectric
 * alone connects no service. Each start is a new process: library statics set once per process
 * (Glide's tag id) start unset, which Robolectric, keeping them between tests, does not do.
 */
public class HostApp extends StickerApp {

    @Override
    public void onCreate() {
        try {
            java.lang.reflect.Field tagId = ViewTarget.class.getDeclaredField("tagId");
            tagId.setAccessible(true);
            tagId.set(null, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    @Override
    public boolean bindService(Intent intent, final ServiceConnection connection, int flags) {
        final ComponentName name = intent.getComponent();
        try {
            Service service = Robolectric.buildService(
                    Class.forName(name.getClassName()).asSubclass(Service.class), intent).create().get();
            final IBinder binder = service.onBind(intent);
            post(new Runnable() {
                @Override
                public void run() {
                    connection.onServiceConnected(name, binder);
                }
            });
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
