/*
 * Binds the album list view to an album loader. A page change optionally shows loading and asks
 * the loader for a page with this presenter as the callback. Responses and errors reach the view
 * only while the fragment is alive.
 */
package com.uc.sticker.loader.impl;

import com.android.volley.VolleyError;
import com.uc.sticker.callback2.ResultCallback;
import com.uc.sticker.loader.PageStateListener;
import com.uc.sticker.callback.StickerSpecialLoader;
import com.uc.sticker.callback.impl.StickerSpecialFetcher;
import com.uc.sticker.request.StickerSpecialsRequest;
import com.android.library.fragment.BaseFragment;
import com.uc.sticker.utils.LifecycleUtils;
import com.uc.sticker.view.AlbumLoadCallback;

import java.util.List;

public class StickerListPresenter implements ResultCallback,PageStateListener {
	private AlbumLoadCallback view;
	private BaseFragment fragment;
	private StickerSpecialLoader model;
	
	public StickerListPresenter(AlbumLoadCallback view,BaseFragment fragment){
		this.view = view;
		this.fragment = fragment;
		model = new StickerSpecialFetcher();
	}
	

	@Override
	public void onError(VolleyError error, Object request) {
		if(LifecycleUtils.isFragmentAlive(fragment)){
			view.onLoadError();
		}
	}

	@Override
	public void onResult(Object result, Object request,boolean fromCache) {
		if(LifecycleUtils.isFragmentAlive(fragment)){
			view.hideLoading();
			// Only a null request blocks delivery. A null result is still passed as the album
			// list, and the request is cast to StickerSpecialsRequest.
			if(request!=null){
				view.onAlbumsLoaded((List)result,(StickerSpecialsRequest)request);
			}
		}
	}


	@Override
	public void onPageStateChanged(boolean showLoading, boolean plainPage,int start, int size, int loadedCount) {
		if(!LifecycleUtils.isFragmentAlive(fragment)){
			return;
		}
		if(showLoading){
			view.showLoading();
		}
		model.load(plainPage,start,size,this,loadedCount);
	}
}
