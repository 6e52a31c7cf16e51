/*
 * Shows a short toast saying no SD card is available; TaskCreate posts it when external storage is
 * not mounted.
 */
package com.uc.sticker.download.task;

import android.widget.Toast;

import com.uc.sticker.R;
import com.uc.sticker.common.StickerApp;

class NoSdcardToast implements Runnable {
	
	final TaskCreate creator;
	
	NoSdcardToast(TaskCreate taskCreate) {
        this.creator = taskCreate;
    }
	
    @Override
    public void run() {
        Toast.makeText(StickerApp.getAppContext(), R.string.download_no_sdcard, Toast.LENGTH_SHORT).show();
    }
}
