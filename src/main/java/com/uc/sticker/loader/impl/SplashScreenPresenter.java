/*
 * Drives the splash screen. When loading completes, a returning user skips the intro views and
 * goes straight to the update check, while a first run shows the views and waits for the start
 * tap. The update check fetches app details only outside Google Play builds. A details result, a
 * null result or a details error each end in a delayed switch to MainActivity through
 * NavigateRunnable, carrying the update details in a bundle when a newer version code exists. A
 * broadcast receiver registered in onLoadStart and removed in onDestroy lets another component
 * close the splash activity.
 */
package com.uc.sticker.loader.impl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.android.library.fragment.BaseFragment;
import com.android.volley.VolleyError;
import com.uc.sticker.bean.AppDetails;
import com.uc.sticker.callback2.ResultCallback;
import com.uc.sticker.common.StickerApp;
import com.uc.sticker.loader.LoadListener;
import com.uc.sticker.callback.AppDetailsLoader;
import com.uc.sticker.callback.impl.AppDetailsFetcher;
import com.uc.sticker.request.AppDetailsByIdRequest;
import com.uc.sticker.service.ScannerService;
import com.uc.sticker.service.StatLogger;
import com.uc.sticker.utils.AppHelper;
import com.uc.sticker.utils.GooglePlayUtils;
import com.uc.sticker.utils.PrefsUtils;
import com.uc.sticker.view.SplashView;

import java.lang.ref.WeakReference;

public class SplashScreenPresenter implements ResultCallback,LoadListener {
    FragmentActivity activity;
    AppDetailsLoader model;
    private CloseSplashReceiver closeReceiver;
    private SplashView view;
    private BaseFragment host;

    public SplashScreenPresenter(SplashView view,BaseFragment host){
        this.view = view;
        this.host = host;
        activity = host.getActivity();
        model = new AppDetailsFetcher();
    }

    /**
     * Posts on a Handler created on the calling thread, so this must run on a thread with a
     * Looper. The delay is in milliseconds, and every caller passes 1000.
     */
    private void navigateToMain(int delay,Bundle bundle){
        new Handler().postDelayed(new NavigateRunnable(this,bundle), delay);
    }

    private void checkUpdate(AppDetails appDetails){
        // An empty version code becomes -1, so against an installed code of zero or more no update
        // is offered. For example, server 42 against installed 40 takes the update branch.
        int newVerCode = !TextUtils.isEmpty(appDetails.getVersionCode())?Integer.valueOf(appDetails.getVersionCode()):-1;
        int currentVerCode = AppHelper.getVersionCode(activity);
        if(currentVerCode < newVerCode){
            //有最新版本
            StatLogger.getInstance().logEvent("10010","12_0_0_0_0");
            // A later launch reads this flag in onLoadComplete, where it decides whether the
            // version-change event is logged.
            PrefsUtils.putBoolean(activity, "current_need_to_update",true);
            Bundle bundle = new Bundle();
            bundle.putParcelable("update_app_details", appDetails);
            bundle.putInt("update_app_what", 1);
            navigateToMain(1000,bundle);
        }else{
            navigateToMain(1000,null);
            PrefsUtils.putBoolean(activity, "current_need_to_update",false);
        }
    }

    private void checkNetworkAndNavigate(){
    	// Google Play builds skip the details request and go to the main screen after one second,
    	// with no update bundle.
    	if (!GooglePlayUtils.isGooglePlay(StickerApp.getAppContext())) {
    		model.load(this);
    	}else{
            navigateToMain(1000,null);
    	}
    }

    @Override
    public void onLoadStart() {
        // The receiver lets another component finish the splash screen. It stays registered until
        // onDestroy.
        closeReceiver = new CloseSplashReceiver(activity);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.uc.sticker.CLOSE_SPLASH");
        activity.registerReceiver(closeReceiver, intentFilter);
    }

    @Override
    public void onError(VolleyError error,Object request) {
        // Only a details-request error navigates. Errors from any other request leave the splash
        // screen in place.
        if(request instanceof AppDetailsByIdRequest){
            navigateToMain(1000,null);
        }
    }

    @Override
    public void onResult(Object result,Object request,boolean fromCache) {
        // A null result navigates before the request type is checked.
        if (result == null) {
            navigateToMain(1000,null);
            return;
        }
        if(request instanceof AppDetailsByIdRequest){
            checkUpdate((AppDetails) result);
        }
    }

    @Override
    public void onDestroy() {
        if(closeReceiver!=null) {
            activity.unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
    }

    @Override
    public void onStartClick() {
        // 判断第一次进来，是否已经授权过
        if (!PrefsUtils.getBooleanDefaultFalse(activity, "key_authorize_whatsapp")){
            if(PrefsUtils.getBooleanDefaultFalse(activity, "key_save_whatsapp")){
                // 已经授权过了，把标志设置true
                PrefsUtils.putBoolean(activity, "key_authorize_whatsapp", true);
                StatLogger.getInstance().logEvent("10001","90_12_0_0_0");
                ScannerService.scheduleScan(activity);
            }
            // Clearing the first-run flag makes the next onLoadComplete take the returning-user
            // branch.
            PrefsUtils.putBoolean(activity, "first_in_flag",false);
            checkNetworkAndNavigate();
        }
    }

    @Override
    public void onLoadComplete() {
        int version = AppHelper.getVersionCode(activity);
        if(!PrefsUtils.getBoolean(activity, "first_in_flag", true)){
            view.hideViews();
            // When no version has been stored yet, the current one is the default, so the version
            // comparison below is false.
            int lastVersion = PrefsUtils.getInt(activity, "current_version_code",version);      //上次打开appversion
            // Example: stored 40, running 41, the earlier details check flagged an update, and
            // this is not a Google Play build, so the event is logged.
            if(version>lastVersion&&PrefsUtils.getBoolean(activity, "current_need_to_update", false)&&!GooglePlayUtils.isGooglePlay(activity)){
                StatLogger.getInstance().logEvent("10010","12_6_0_0_0");
            }
            checkNetworkAndNavigate();
        }else {
            view.setupViews();
            // The version is stored only while the first-run flag is still set, so later launches
            // compare against the version saved before the first start tap.
            PrefsUtils.putInt(activity, "current_version_code", version);
        }
    }

    private static class CloseSplashReceiver extends BroadcastReceiver {
        /**
         * Held weakly so the registered receiver does not keep a finished activity in memory. A
         * cleared reference makes onReceive do nothing.
         */
        private WeakReference<Activity> activityRef;

        public CloseSplashReceiver(Activity activity) {
            super();
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!"com.uc.sticker.CLOSE_SPLASH".equals(intent.getAction())) {
                return;
            }
            if (activityRef == null) {
                return;
            }
            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.finish();
        }
    }
}
