package com.uc.sticker.common;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.request.target.ViewTarget;
import com.uc.sticker.R;
import com.uc.sticker.bean.Sticker;
import com.uc.sticker.download.listener.DownloadDispatcher;
import com.uc.sticker.manager.ConfigManager;
import com.uc.sticker.manager.DownloadServiceConnector;
import com.uc.sticker.manager.PushInitializer;

import java.util.List;

/**
 * The application. It holds the application context and the main-thread handler, and at start
 * sets going the push library, the download service connection, the download notifications and
 * the startup tasks.
 */
public class StickerApp extends Application {

    /**
     * The server used when the system property sticker.base.url is not set.
     */
    private static final String DEFAULT_BASE_URL = "http://127.0.0.1:8765";

    public static Context context;

    /**
     * Set by AppInitTask from the preference key_first_time.
     */
    public static boolean isFirstTime;

    /**
     * The sticker icon url from the server config.
     */
    public static String stickerIconUrl;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static List<Sticker> topStickers;

    private static List<Sticker> newStickers;

    /**
     * Runs AppInitTask; StartupTask starts it.
     */
    Thread initializer;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Lists tag their image views with task urls; Glide keeps its own request under an id.
        ViewTarget.setTagId(R.id.glide_request);
        PushInitializer.initPush();
        DownloadServiceConnector.getInstance().bindService();
        // Download and install notifications follow the download engine's callbacks.
        DownloadNotificationHandler notificationHandler = new DownloadNotificationHandler();
        DownloadDispatcher.getInstance().addTaskListener(notificationHandler);
        DownloadDispatcher.getInstance().addBatchListener(notificationHandler);
        initializer = new Thread(new AppInitTask(this));
        post(new StartupTask(this));
    }

    public static Context getAppContext() {
        return context;
    }

    public static Context getContext() {
        return context;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Runs the runnable on the main thread.
     */
    public static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * The API server, from the system property sticker.base.url.
     */
    public static String getBaseUrl() {
        return System.getProperty("sticker.base.url", DEFAULT_BASE_URL);
    }

    /**
     * The help page the server's config names ("sticker.help.url"), else the server's /help.html.
     */
    public static String getHelpUrl() {
        // The help page's address comes with the server's config ("sticker.help.url").
        return ConfigManager.getInstance().getConfig().getStickerHelpUrl();
    }

    public static List<Sticker> getTopStickers() {
        return topStickers;
    }

    public static void setTopStickers(List<Sticker> stickers) {
        topStickers = stickers;
    }

    public static List<Sticker> getNewStickers() {
        return newStickers;
    }

    public static void setNewStickers(List<Sticker> stickers) {
        newStickers = stickers;
    }
}
