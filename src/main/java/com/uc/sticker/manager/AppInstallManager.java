/*
 * Chooses how to obtain an app from its details. On a Google Play build it opens a Play or web
 * link; otherwise it queues an APK download through the bound download service. The singleton
 * keeps the application context it took at construction.
 */
package com.uc.sticker.manager;

import android.content.Context;
import android.text.TextUtils;

import com.uc.sticker.bean.AppDetails;
import com.uc.sticker.common.StickerApp;
import com.uc.sticker.download.DownloadTasks;
import com.uc.sticker.download.task.DownloadTask;
import com.uc.sticker.utils.AppHelper;
import com.uc.sticker.utils.FileTypeUtils;
import com.uc.sticker.utils.GooglePlayUtils;

public class AppInstallManager {
    
    private static AppInstallManager instance = null;
    private Context context = null;
    
    private AppInstallManager(){
        this.context = StickerApp.getAppContext();
    }
    
    public static AppInstallManager getInstance(){
        if(instance == null){
            synchronized (AppInstallManager.class) {
                if(instance == null)
                    instance = new AppInstallManager();
            }
        }
        return instance;
    }
    
    /**
     * Returns -1 for null details and 0 when a Play link was opened or none exists. Returns 1
     * after a download has been enqueued.
     */
    public int startInstall(AppDetails appdetails,int position){
        if(appdetails == null)
            return -1;
        int ret = 1;
        final boolean isGooglePlay = GooglePlayUtils.isGooglePlay(context);
        if (isGooglePlay) {
            String url = null;
            // googlePlay takes precedence over gpUrl355. If both are blank, the method returns 0
            // without opening anything.
            if (!FileTypeUtils.isBlank(appdetails.getGooglePlay())) {
                url = appdetails.getGooglePlay();
            } else if (!FileTypeUtils.isBlank(appdetails.getGpUrl355()))
                url = appdetails.getGpUrl355();
            else {
                return 0;
            }     
            // A link containing "http" anywhere, in any case, opens in the browser. Any other link
            // is handed to the Play Store.
            if (url.toLowerCase().indexOf("http") >= 0)
                AppHelper.openInBrowser(context, url);
            else
                AppHelper.openInPlayStore(context, url);
            ret = 0;
        } else {
            int apkId = 2;
            String url = appdetails.getApkDownloadUrl();
            // An empty or null APK URL leaves the current download address unchanged.
            if (!TextUtils.isEmpty(url)) {
                appdetails.setDownloadAddress(url);
            }
            DownloadTask task = DownloadTasks.createTask(position, appdetails, apkId, true);
            // getService returns null until the connector's service connection has been
            // established, so bindService must have completed before this call.
            DownloadServiceConnector.getInstance().getService()
                    .enqueue(task);
        }
        return ret;
    }

}
