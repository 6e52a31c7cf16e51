/*
 * Binds a sticker list view to a list loader, loading pages by mode, category and range while the
 * fragment is alive. Each list response is trimmed to its first nine stickers, which are stored
 * app-wide as top or new stickers depending on the request's string form. The full list then goes
 * to the view.
 */
package com.uc.sticker.loader.impl;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.uc.sticker.callback2.ResultCallback;
import com.uc.sticker.common.StickerApp;
import com.uc.sticker.loader.ExtendedStateListener;
import com.uc.sticker.callback.StickerListLoader;
import com.uc.sticker.callback.impl.StickerListFetcher;
import com.uc.sticker.request.StickerListRequest;
import com.android.library.fragment.BaseFragment;
import com.uc.sticker.utils.LifecycleUtils;
import com.uc.sticker.view.StickerLoadListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 贴纸列表层的Presenter
 */
public class TopListPresenter implements ResultCallback,ExtendedStateListener{
	private StickerLoadListener view;
	private BaseFragment fragment;
	private StickerListLoader model;
	
	public TopListPresenter(StickerLoadListener view,BaseFragment fragment){
		this.view = view;
		this.fragment = fragment;
		model = new StickerListFetcher();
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
			view.hideLoadingIndicator();
			if(result!=null && result instanceof List<?>){
				List list = (List) result;
				List firstStickers = new ArrayList(8);
				int totalCount = list.size();
				// Takes at most nine items. A 20-item list copies items 0 to 8, a 5-item list
				// copies all 5, and an empty list copies none.
				int maxcount = 9>totalCount?totalCount : 9;
				for(int i=0;i<maxcount;i++){
					firstStickers.add(list.get(i));
				}
				if(request!=null){
					// The request's toString must contain the API path. A request matching neither
					// path only updates the view.
					if(request.toString().contains("/sticker.topList")){  //在topList请求 那么就将前九个赋值stickerapp
						StickerApp.setTopStickers(firstStickers);
					}else if(request.toString().contains("/sticker.newList")){
						StickerApp.setNewStickers(firstStickers);
					}
				}
				view.onStickerListLoaded(list, (StickerListRequest)request);
			}
		}
	}

	@Override
	public void onPageStateChanged(boolean showLoading, boolean plainPage,String mode, int start, int size, int categoryId, int loadedCount) {
		// An empty mode, or a detached fragment, skips the load entirely, so no loading
		// state is shown.
		if(TextUtils.isEmpty(mode)||!LifecycleUtils.isFragmentAlive(fragment)){
			return;
		}
		if(showLoading){
			view.showLoadingIndicator();
		}
		model.load(plainPage,mode,start,size,categoryId,this,loadedCount);
	}


}
