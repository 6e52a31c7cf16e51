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
import com.uc.sticker.ui.fragment.BaseStickerFragment;
import com.uc.sticker.utils.AppHelper;
import com.uc.sticker.utils.LifecycleUtils;
import com.uc.sticker.view.UpdateView;

/**
 * Presenter for the in-app update check. Every result, error or null result ends in exactly one
 * showUpdate or showNoUpdate call.
 */
public class UpdateCheckPresenter implements ResultCallback,RefreshListener {
	private UpdateView view;
	private BaseStickerFragment fragment;
	AppDetailsLoader model;
	Context context;
	
	public UpdateCheckPresenter(UpdateView view,BaseStickerFragment fragment){
		this.view = view;
		this.fragment = fragment;
		model = new AppDetailsFetcher();
		context = fragment.getHostContext();
	}
	
	private void checkVersion(AppDetails appDetails) {
		// A missing version code becomes -1, so it compares as older than the installed build and
		// no update is offered.
		int newVerCode = !TextUtils.isEmpty(appDetails.getVersionCode())?Integer.valueOf(appDetails.getVersionCode()):-1;
        int currentVerCode = AppHelper.getVersionCode(context);
        if(currentVerCode < newVerCode){
            // With upgrade type "2", an update is hidden when the Play Store isn't installed. Any
            // other type shows it.
            if (ConfigManager.getInstance().getConfig().getUpgradeType().equals("2") && !AppHelper.isPlayStoreInstalled(context)) {
                view.showNoUpdate();
            } else {
                view.showUpdate(appDetails);
            }
        }else{
            view.showNoUpdate();
        }
    }
	
	@Override
	public void onRefresh() {
		// Skips the request when the fragment is gone or the view declines a check, so no loading
		// state is left showing.
		if(!LifecycleUtils.isFragmentAlive(fragment) || !view.shouldCheckUpdate()){
			return;
		}
		view.showLoading();
		model.load(this);
	}

	@Override
	public void onError(VolleyError error, Object request) {
		// A failed request is treated as "no update" after the loading state is cleared.
		view.hideLoading();
		view.showNoUpdate();
	}

	@Override
	public void onResult(Object result, Object request, boolean refresh) {
		view.hideLoading();
		if(result==null){
			view.showNoUpdate();
			return;
		}
		AppDetails appDetails = (AppDetails) result;
		checkVersion(appDetails);
	}
}
