/*
 * Foreground service that uses a timer to check whether a target app is in front. Each check posts
 * the float window update to the main thread. While that app is in front, the top and new sticker
 * lists are kept cached in StickerApp and their files are downloaded. Network replies return
 * through onResponse, where a top list reply continues into loadNewStickers. Foreground detection
 * depends on the API level: the top running task up to KitKat Watch, and process importance, usage
 * stats or the proc-based process list above it. shouldShowFloatWindow reads the close choice and
 * close time stored in preferences.
 */
package com.uc.sticker.sharefloat;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.library.util.CollectionUtils;
import com.android.volley.VolleyError;
import com.uc.sticker.bean.Sticker;
import com.uc.sticker.common.StickerApp;
import com.uc.sticker.download.DownloadTasks;
import com.uc.sticker.download.task.DownloadManager;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.uc.sticker.request.GsonRequest;
import com.uc.sticker.request.StickerListRequest;
import com.uc.sticker.utils.Logger;
import com.uc.sticker.utils.PrefsUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FloatWindowService extends Service implements GsonRequest.Listener {


    private static final String TAG = FloatWindowService.class.getSimpleName();
    /**
     * This and activityManager are assigned only in onStartCommand. They are null until the first
     * start command arrives.
     */
    Context appContext;
    private ActivityManager activityManager;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Built when the service is created, which is on the main thread, so posted tasks run there.
     */
    private Handler mainHandler = new Handler();
    private boolean shouldCheckForeground = true;
    /**
     * This becomes true the first time a non-empty cached top list is seen and never goes back.
     * From then on, later checks skip the top list request.
     */
    private boolean useTopList = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs the service in the foreground under notification id 1, which raises its priority
        // against being killed.
        startForeground(1, new Notification());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            // The timer is set to null so that the next onStartCommand builds a fresh schedule.
            timer.cancel();
            timer = null;
        }
        // restart the service so that it keeps running
        Intent intent = new Intent(this, FloatWindowService.class);
        startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        appContext = getApplicationContext();
        activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Repeated start commands reuse the existing timer, so only one schedule ever runs per
        // timer instance.
        if (timer == null) {
            timer = new Timer();
            timerTask = new ServiceRefreshTask(this);

            // The first run comes after 1000 ms, and later runs follow every 3000 ms with fixed
            // delay on the timer's own thread.
            timer.schedule(timerTask, 1000, 3000);
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onResponse(Object result, Object requestTag, boolean fromCache) {
        if (result != null && result instanceof List) {
            if (requestTag != null) {
                if (requestTag.toString().contains("/sticker.topList")) {
                    List<Sticker> stickers = (List<Sticker>) result;
                    StickerApp.setTopStickers(stickers);
                    if (stickers != null && stickers.size() > 0) {
                        for (Sticker sticker : stickers) {
                            DownloadTasks.downloadStickerIfNeeded(sticker, false);
                        }
                    }
                    // A top list reply always goes on to the new list, which is reused from the
                    // cache or requested in turn.
                    loadNewStickers();

                } else if (requestTag.toString().contains("/sticker.newList")) {
                    List<Sticker> newList = (List<Sticker>) result;
                    StickerApp.setNewStickers(newList);
                    if (newList != null && newList.size() > 0) {
                        for (Sticker sticker : newList) {
                            DownloadTasks.downloadStickerIfNeeded(sticker, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * A failed request leaves the cached lists unchanged, so a later check tries again.
     */
    @Override
    public void onError(VolleyError error, Object requestTag) {

    }

    /**
     * The target package is fixed here with a class name of ".Conversation" and package-only
     * matching. The class name is used only on the older API path.
     */
    final void refreshStickers() {
        final boolean isTargetAppForeground = isTargetAppForeground("com.whatsapp", ".Conversation", false);
        // The update task is posted on every check with the current result, whether the app is in
        // front or not.
        mainHandler.post(new UpdateShareFloatTask(this, isTargetAppForeground));
        if (isTargetAppForeground) {
            List<Sticker> topStickers = StickerApp.getTopStickers();
            if (topStickers != null && topStickers.size() > 0) {
                useTopList = true;
                downloadStickers(topStickers);
            }
            // useTopList is tested after the cached list has been handled. Before the first top
            // list arrives, the check requests it, and the reply then triggers the new list.
            if (useTopList) {
                loadNewStickers();
            } else {
                GsonRequest getStickerListRequest = StickerListRequest.newStickerList("/sticker.topList", 0, 8, this);
                getStickerListRequest.enqueue();
            }
        }
    }

    private void downloadStickers(List<Sticker> stickers) {
        for (Sticker sticker : stickers) {
            String filePathStr = sticker.getStickerDownloadFilePath();
            if (!TextUtils.isEmpty(filePathStr)) {
                File file = new File(filePathStr);
                // When a download path is recorded but the file is gone, the stale download task
                // for the sticker's URL is deleted before the download is requested again.
                if (!file.exists()) {
                    DownloadManager.getInstance().deleteTaskByUrl(sticker.getStatPictureUrl(),
                            false);
                }
            }
            DownloadTasks.downloadStickerIfNeeded(sticker, false);
        }
    }

    /**
     * Reuses the stored new list when it has entries, otherwise requests it. The reply arrives in
     * onResponse.
     */
    private void loadNewStickers() {
        List<Sticker> stickers = StickerApp.getNewStickers();
        if (stickers != null && stickers.size() > 0) {
            downloadStickers(stickers);
        } else {
            GsonRequest getStickerListRequest = StickerListRequest.newStickerList("/sticker.newList", 0, 8, this);
            getStickerListRequest.enqueue();
        }
    }

    public boolean isTargetAppForeground(String packageName, String className, boolean fullClassMatch) {
        boolean result;
        // Above KITKAT_WATCH (API 20), only the package is checked, through the process list. At
        // or below it, the top running task is compared.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            result = isProcessForeground(packageName);
        } else {
            result = isTopActivityMatch(packageName, className, fullClassMatch);
        }
        return result;
    }

    /**
     * Returns false for an empty package or class name, an empty task list, or any exception. A
     * full match compares the package plus the short class name, so "a.b" with ".Main" matches a
     * top activity a.b/.Main.
     */
    public boolean isTopActivityMatch(String packageName, String className, boolean fullClassMatch) {
        boolean result = false;
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className)) {
            // Depends on activityManager having been set in onStartCommand.
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
            if (runningTaskInfos == null || runningTaskInfos.size() == 0) {
                return false;
            }
            try {
                ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfos.get(0);
                ComponentName cn = runningTaskInfo.topActivity;
                if (fullClassMatch) {
                    if (null != cn && ((packageName + className).equals(cn.getPackageName() + cn.getShortClassName()))) {
                        result = true;
                    }
                } else {
                    if (null != cn && packageName.equals(cn.getPackageName())) {
                        result = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private boolean isProcessForeground(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // processState is read by reflection from RuntimeException-free code only if the field
            // exists, and any failure here or in the loop is rethrown unchecked.
            Field processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField
                    ("processState");
            processStateField.setAccessible(true);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                    .getRunningAppProcesses();
            if (CollectionUtils.isEmpty(appProcesses)) {
                return false;
            } else {
                for (ActivityManager.RunningAppProcessInfo info : appProcesses) {
                    // Processes are visited in list order. A foreground process with an unknown
                    // reason code decides the answer only when its state is 2, and then only its
                    // first package is compared. The first process that fails this test returns
                    // the usage-stats answer at once if the usage access settings screen exists.
                    if ((info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                            && info.importanceReasonCode == ActivityManager.RunningAppProcessInfo.REASON_UNKNOWN) {

                        int state = processStateField.getInt(info);
                        if (state == 2) {
                            return packageName.equals(info.pkgList[0]);
                        }

                    } else if (isUsageAccessSupported()) {
                        return isForegroundByUsageStats(packageName);
                    }
                }
                return false;
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Queries stats from epoch 0 until now and compares only the first entry after sorting with
     * UsageStatsComparator. An empty result, as when usage access is not granted, falls back to
     * the process list.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean isForegroundByUsageStats(String packageName) {
        UsageStatsComparator sortUsageStatsCompare = new UsageStatsComparator(this);
        final long end = System.currentTimeMillis();
        UsageStatsManager usm = (UsageStatsManager) getApplicationContext().getSystemService(Context
                .USAGE_STATS_SERVICE);
        // INTERVAL_BEST over the span from epoch 0 to now lets the system choose the buckets.
        List<UsageStats> queryUsageStats = usm.queryUsageStats(UsageStatsManager
                .INTERVAL_BEST, 0, end);
        if (queryUsageStats == null || queryUsageStats.isEmpty()) {
            return isForegroundByProcessList(packageName);
        } else {
            Collections.sort(queryUsageStats, sortUsageStatsCompare);
            Logger.logDebug("jdoe", "queryUsageStats.get(0).getPackageName():" + queryUsageStats.get(0).getPackageName());
            return packageName.equals(queryUsageStats.get(0).getPackageName());

        }
    }

    /**
     * Scans the process list built by the AndroidProcesses library and returns true at the first
     * foreground process whose package matches. A null or empty list gives false.
     */
    private boolean isForegroundByProcessList(String packageName) {
        boolean result = false;
        List<AndroidAppProcess> processes = AndroidProcesses.getRunningAppProcesses();
        if (!CollectionUtils.isEmpty(processes)) {
            for (AndroidAppProcess appProcess : processes) {
                Logger.logDebug("jdoe", "getLinuxCoreInfo:" + appProcess.getPackageName());
                if (appProcess.foreground && packageName.equals(appProcess.getPackageName())) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    // 13 disables the float window for good; 10, 11 and 12 hide it for an hour, a day and a week, as their alarms do
    final boolean shouldShowFloatWindow() {
        boolean shouldShow = false;
        // A missing close key reads as -1, which falls to the final else and shows the window.
        if (PrefsUtils.getInt(appContext, "close_share_float_key", -1) != 13) {
            // A missing close time reads as -1, so the elapsed time is huge and any timed close
            // counts as expired.
            long dateTime = PrefsUtils.getLong(appContext, "close_share_float_date_key", -1L);
            if (PrefsUtils.getInt(appContext, "close_share_float_key", -1) == 10) {
                // 1 hour = 3,600,000 ms.
                if (System.currentTimeMillis() - dateTime >= 60 * 60 * 1000) {
                    shouldShow = true;
                }
            } else if (PrefsUtils.getInt(appContext, "close_share_float_key", -1) == 11) {
                // 24 hours is 86,400,000 ms. For example, a close with code 11 at time T keeps the
                // window hidden at T + 23 h and shows it again from T + 24 h.
                if (System.currentTimeMillis() - dateTime >= 24 * 60 * 60 * 1000) {
                    shouldShow = true;
                }
            } else if (PrefsUtils.getInt(appContext, "close_share_float_key", -1) == 12) {
                // 168 hours = 604,800,000 ms, still within int range before widening to long.
                if (System.currentTimeMillis() - dateTime >= 168 * 60 * 60 * 1000) {
                    shouldShow = true;
                }
            } else {
                shouldShow = true;
            }
        }
        return shouldShow;
    }


    /**
     * Tells only whether some activity handles the usage access settings screen, not whether
     * access has been granted.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean isUsageAccessSupported() {
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        return getApplicationContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

}
