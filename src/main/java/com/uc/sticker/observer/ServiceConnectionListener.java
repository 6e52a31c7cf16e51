package com.uc.sticker.observer;

import android.content.ComponentName;
import android.os.IBinder;

/**
 * Observer of DownloadServiceConnector: told when the download service connects or disconnects.
 */
public interface ServiceConnectionListener {

	void onServiceConnected(ComponentName name, IBinder service);

	void onServiceDisconnected(ComponentName name);
}
