/*
 * Binds the category list view to a category loader. Page-state changes optionally show loading
 * and request a page, results hide loading and deliver list data, errors report a load error, and
 * a category tap opens the category grid screen. View updates from results, errors and page
 * changes happen only while the fragment is alive.
 */
package com.uc.sticker.loader.impl;

import android.content.Context;
import android.content.Intent;

import com.android.volley.VolleyError;
import com.uc.sticker.bean.StickerCategory;
import com.uc.sticker.callback2.ResultCallback;
import com.uc.sticker.loader.CategoryListener;
import com.uc.sticker.callback.StickerCategoryLoader;
import com.uc.sticker.callback.impl.StickerCategoryFetcher;
import com.uc.sticker.request.CategoryRequest;
import com.uc.sticker.service.StatLogger;
import com.uc.sticker.ui.activity.StickerCategoryGridActivity;
import com.android.library.fragment.BaseFragment;
import com.uc.sticker.utils.LifecycleUtils;
import com.uc.sticker.view.CategoryLoadCallback;

import java.util.List;

/**
 * Category层的Presenter
 */
public class StickerCategoryPresenter implements ResultCallback, CategoryListener{
	private CategoryLoadCallback view;
	private BaseFragment fragment;
	private StickerCategoryLoader model;
	private Context context;

	public StickerCategoryPresenter(CategoryLoadCallback view,BaseFragment fragment){
		this.view = view;
		this.fragment = fragment;
		context = fragment.getActivity();
		model = new StickerCategoryFetcher();
	}
	
	@Override
	public void onError(VolleyError error, Object request) {
		if(LifecycleUtils.isFragmentAlive(fragment)){
			view.onLoadError();
		}
	}
	
	@Override
	public void onCategorySelected(StickerCategory stickerCategory,String mode) {
		// The tap is ignored when the fragment had no activity at construction or no category was
		// given.
		if(context==null || stickerCategory == null){
			return;
		}
		Intent intent = new Intent(context,StickerCategoryGridActivity.class);
		intent.putExtra("stickerCategory", stickerCategory);
		intent.putExtra("mode", mode);
		context.startActivity(intent);
		// Logged after the activity start. For category id 7 the key becomes 90_8_3_7_0.
		StatLogger.getInstance().logFieldEvent("90_8_3_{categoryid}_0".replace("{categoryid}", String.valueOf(stickerCategory.id)));
	}
	
	@Override
	public void onResult(Object result, Object request,boolean fromCache) {
		if(LifecycleUtils.isFragmentAlive(fragment)){
			view.hideLoading();
			// Loading is hidden even when the result is null or not a list, and in that case the
			// view gets no data.
			if(result!=null&&result instanceof List)
				view.onCategoriesLoaded((List)result,(CategoryRequest)request);
		}
	}


	@Override
	public void onPageStateChanged(boolean showLoading, boolean plainPage,int start, int size,int loadedCount) {
		if(!LifecycleUtils.isFragmentAlive(fragment)){
			return;
		}
		if(showLoading){
			view.showLoading();
		}
		model.load(plainPage,start,size,this,loadedCount);
	}
}
