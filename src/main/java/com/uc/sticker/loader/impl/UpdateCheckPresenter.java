/*
 * Runs a manual update check from a refresh action. When the fragment is alive and the view
 * reports a network, it shows progress and asks the app-details loader. The response decides
 * between showing the new app details and the up-to-date message, while errors and null results
 * hide progress and show that message.
 */
package com.uc.sticker.loader.impl;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.uc.sticker.bean.AppDetails;
import com.uc.sticker.callback2.ResultCallback;
import com.uc.sticker.manager.ConfigManager;
import com.uc.sticker.loader.RefreshListener;
import com.uc.sticker.callback.AppDetailsLoader;
import com.uc.sticker.callback.impl.AppDetailsFetcher;
import com.android.library.fragment.BaseFragment;
import com.uc.sticker.utils.AppHelper;
import com.uc.sticker.utils.LifecycleUtils;
import com.uc.sticker.view.UpdateView;

public class UpdateCheckPresenter implements ResultCallback,RefreshListener {
	private UpdateView view;
	private BaseFragment fragment;
	AppDetailsLoader model;
	Context context;
	
	public UpdateCheckPresenter(UpdateView view,BaseFragment fragment){
		this.view = view;
		this.fragment = fragment;
		model = new AppDetailsFetcher();
		context = fragment.getActivity();
	}
	
	private void checkVersion(AppDetails appDetails) {
		int newVerCode = !TextUtils.isEmpty(appDetails.getVersionCode())?Integer.valueOf(appDetails.getVersionCode()):-1;
        int currentVerCode = AppHelper.getVersionCode(context);
        if(currentVerCode < newVerCode){
            // A newer version still shows the plain message when the configured upgrade type is
            // "2" and no Play Store is installed. Any other upgrade type, or an installed store,
            // shows the details.
            if (ConfigManager.getInstance().getConfig().getUpgradeType().equals("2") && !AppHelper.isPlayStoreInstalled(context)) {
                view.showAboutNewMessage();
            } else {
                view.showAppDetails(appDetails);
            }
        }else{
            view.showAboutNewMessage();
        }
    }
	
	@Override
	public void onRefresh() {
		if(!LifecycleUtils.isFragmentAlive(fragment) || !view.checkNetwork()){
			return;
		}
		view.showProgress();
		model.load(this);
	}

	@Override
	public void onError(VolleyError error, Object request) {
		view.hideProgress();
		view.showAboutNewMessage();
	}

	@Override
	public void onResult(Object result, Object request, boolean fromCache) {
		view.hideProgress();
		if(result==null){
			view.showAboutNewMessage();
			return;
		}
		checkVersion((AppDetails) result);
	}
}
