/*
 * Turns network replies about apps and resources into download tasks, as a lazily made singleton
 * that is the listener for several request types. onResponse picks the action from the request
 * type that answered. Resource and plain app downloads are queued on the download service and then
 * open the downloads screen. Apps looked up by id are queued without opening it. Resources fetched
 * through ResourceDetailRequest first get the user id added to their address.
 */
package com.uc.sticker.downloader;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.uc.sticker.bean.AppDetails;
import com.uc.sticker.bean.ResourceDetail;
import com.uc.sticker.common.StickerApp;
import com.uc.sticker.download.DownloadTasks;
import com.uc.sticker.download.task.DownloadTask;
import com.uc.sticker.manager.DownloadServiceConnector;
import com.uc.sticker.request.AppDetailsByIdRequest;
import com.uc.sticker.request.AppDetailsRequest;
import com.uc.sticker.request.GsonRequest;
import com.uc.sticker.request.ResourceDetailDataRequest;
import com.uc.sticker.request.ResourceDetailRequest;
import com.uc.sticker.request.ResourceStatusRequest;
import com.uc.sticker.ui.activity.DownloadsActivity;
import com.uc.sticker.utils.AppHelper;

public class ResourceDownloader implements GsonRequest.Listener {

    private static ResourceDownloader instance = null;

    /**
     * Uses double-checked locking, so at most one instance is made even with concurrent first
     * calls.
     */
    public static ResourceDownloader getInstance() {
        if (instance == null) {
            synchronized (ResourceDownloader.class) {
                if (instance == null) {
                    instance = new ResourceDownloader();
                }
            }
        }
        return instance;
    }

    private ResourceDownloader() {
    }

    private void downloadApp(AppDetails details) {
        // Queues the task on the service connector's service, so that service must already be
        // bound when a reply arrives.
        DownloadTask task = DownloadTasks.createTask(0, details,
                2, false);
        DownloadServiceConnector.getInstance().getService().enqueue(task);
        handleTaskState(task);
        showDownloads();
    }

    private void downloadResource(ResourceDetail detail) {
        DownloadTask task = DownloadTasks.createTaskFromDetail(detail);
        DownloadServiceConnector.getInstance().getService().enqueue(task);
        handleTaskState(task);
        showDownloads();
    }

    private void downloadResourceWithPriority(ResourceDetail detail, int priority) {
        DownloadTask task = DownloadTasks.createTaskFromDetail(detail);
        // The priority is stored as the task's update type before the task is queued.
        task.setUpdateType(priority);
        DownloadServiceConnector.getInstance().getService().enqueue(task);
        handleTaskState(task);
        showDownloads();
    }

    private void handleTaskState(DownloadTask task) {
        switch (task.getUpdateType()) {
        case 0:
            break;
        }
    }

    private void showDownloads() {
        DownloadsActivity.start(StickerApp.getAppContext(), true, 0);
    }

    public void fetchDetails(String packName) {
        // Passes null as the second argument and the package name as the third; the reply comes
        // back through onResponse as an AppDetailsByIdRequest.
        AppDetailsByIdRequest.create(StickerApp.getAppContext(), null, packName, this).enqueue();
    }

    private void downloadForUser(ResourceDetail detail, int priority) {
        // Joins the user id with "&", so the download address is expected to already carry a query
        // string.
        detail.setDownloadAddress(detail.getDownloadAddress() + "&uid="
                + AppHelper.getUid(StickerApp.getAppContext()));
        downloadResourceWithPriority(detail, priority);
    }

    @Override
    public void onResponse(Object obj, Object param, boolean fromCache) {
        // Null replies and unlisted request types are ignored; ResourceDetailDataRequest and
        // ResourceStatusRequest both lead to a plain resource download.
        if (obj != null) {
            if (param instanceof AppDetailsRequest) {
                downloadApp((AppDetails) obj);
            } else if (param instanceof ResourceDetailDataRequest) {
                downloadResource((ResourceDetail) obj);
            } else if (param instanceof ResourceStatusRequest) {
                downloadResource((ResourceDetail) obj);
            } else if (param instanceof AppDetailsByIdRequest) {
                AppDetails appDetails = (AppDetails) obj;
                // Uses the APK URL as the download address only when it is non-empty; otherwise
                // the reply's own address is kept.
                if (!TextUtils.isEmpty(appDetails.getApkDownloadUrl())) {
                    appDetails.setDownloadAddress(appDetails.getApkDownloadUrl());
                }
                DownloadServiceConnector.getInstance().getService().enqueue(
                        DownloadTasks.createTask(0, appDetails, 2, false));
            } else if (param instanceof ResourceDetailRequest) {
                // Resources from this request are queued with priority 0 after the user id is
                // added.
                downloadForUser((ResourceDetail) obj, 0);
            }
        }
    }

    @Override
    public void onError(VolleyError error, Object param) {
    }
}
