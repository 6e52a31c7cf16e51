/*
 * Connects the home screen view to a home data loader. Taps on category, album, "more" and
 * download-all entries become stat events, followed by either a main-tab switch or the start of a
 * detail activity. Loader results and errors flow back into the view. Results are routed by
 * request type to the home, album or banner view callbacks, and three per-request flags decide
 * when the whole page counts as empty. Loader calls and view updates from results or errors happen
 * only while the fragment is alive.
 */
package com.uc.sticker.loader.impl;

import android.content.Context;

import com.android.library.util.CollectionUtils;
import com.android.volley.VolleyError;
import com.uc.sticker.bean.Sticker;
import com.uc.sticker.bean.StickerCategory;
import com.uc.sticker.bean.StickerHome;
import com.uc.sticker.bean.StickerSpecial;
import com.uc.sticker.callback2.ResultCallback;
import com.uc.sticker.download.DownloadTasks;
import com.uc.sticker.loader.StickerListListener;
import com.uc.sticker.callback.HomeDataLoader;
import com.uc.sticker.callback.impl.HomeDataFetcher;
import com.uc.sticker.request.BannerRequest;
import com.uc.sticker.request.StickerHomeRequest;
import com.uc.sticker.request.StickerSpecialsRequest;
import com.uc.sticker.service.StatLogger;
import com.uc.sticker.ui.activity.MainActivity;
import com.uc.sticker.ui.activity.StickerAlbumDetailActivity;
import com.uc.sticker.ui.activity.StickerCategoryGridActivity;
import com.android.library.fragment.BaseFragment;
import com.uc.sticker.utils.LifecycleUtils;
import com.uc.sticker.view.HomeDataListener;

import java.util.List;

/**
 * Presenter for the home screen. Constructing it immediately hands the home data loader this
 * as the callback.
 */
public class HomePresenter implements ResultCallback,StickerListListener{
	BaseFragment fragment;
	HomeDataListener view;
	HomeDataLoader model;
	Context context;
	/**
	 * Each flag is 1 when the last response of its request type was null and 0 otherwise. All
	 * three start at 0, so the empty view needs a null response from every request type. For
	 * example, null home and album responses still leave statBanner at 0, and the page stays up.
	 */
	int statHome = 0;
	int statAlbum = 0;
	int statBanner = 0;
	
	public HomePresenter(HomeDataListener view,BaseFragment fragment){
		this.fragment = fragment;
		this.view = view;
		model = new HomeDataFetcher();
		model.load(this);
		context = fragment.getActivity();
	}

	@Override
	public void onTopMoreClick() {
		openMainTab(1);  
		StatLogger.getInstance().logFieldEvent("90_2_{optype}_0_0".replace("{optype}", "0"));
	}
	
	/**
	 * The index is passed to MainActivity.selectTab. When the stored context is any other
	 * activity, or null, the call does nothing.
	 */
	public void openMainTab(int index) {
        if (context instanceof MainActivity) {
            ((MainActivity) context).selectTab(index);
        }
    }

	@Override
	public void onCategoryClick(int index, List<StickerCategory> stickerCategories) {
		if(context==null||!CollectionUtils.isNotEmpty(stickerCategories)){
			return;
		}
		// The last entry acts as a "more" entry and opens main tab 3 instead of a category. With 5
		// categories, index 4 switches tabs, while indexes 0 to 3 open the matching category grid.
		if(index==(stickerCategories.size()-1)){
			StatLogger.getInstance()
					.logFieldEvent("90_4_3_0_0");
			openMainTab(3);
		}else{
			StickerCategory category = stickerCategories.get(index);
			// Both placeholders are filled in. For category id 12 the key becomes 90_4_0_12_0.
			String logEvent = "90_4_{optype}_{categoryid}_0".replace(
					"{categoryid}",
					String.valueOf(category.id)).replace(
					"{optype}",
					String.valueOf(0));
			StatLogger.getInstance().logFieldEvent(logEvent);
			StickerCategoryGridActivity.start(context, category,
					"stickerHomeCategory");
		}
	}

	@Override
	public void onError(VolleyError error, Object request) {
		if(LifecycleUtils.isFragmentAlive(fragment)){
			view.onError(request);
		}
	}



	@Override
	public void onSpecialSelected(StickerSpecial stickerSpecial) {
		if (stickerSpecial == null||context==null) {
			return;
		}
		String logEvent = "90_5_0_{albumid}_0".replace(
				"{albumid}",
				String.valueOf(stickerSpecial.getId()));
		StatLogger.getInstance().logFieldEvent(logEvent);
		StickerAlbumDetailActivity.startWithSpecial(context, stickerSpecial, "stickerHomeAlbum");
	}
	
	@Override
	public void onResult(Object result, Object request,boolean fromCache) {
		if(!LifecycleUtils.isFragmentAlive(fragment)){
			return;
		}
		// 每个分支只标记当前请求是否返回空
		if(request instanceof StickerHomeRequest){
			statHome = 1;
			if(result!=null){
				statHome = 0;
			}
			view.onHomeData((StickerHome)result);
		}else if(request instanceof StickerSpecialsRequest){
			statAlbum = 1;
			if(result!=null){
				statAlbum = 0;
			}
			view.onSpecialData((StickerSpecialsRequest)request, (List) result);
		}else if(request instanceof BannerRequest){
			statBanner = 1;
			if(result!=null){
				statBanner = 0;
			}
			view.onBannerData((List) result);
		}
		// This is checked after every response, so the empty view appears on whichever response
		// brings the third flag to 1, whatever the arrival order.
		if (statHome != 0 && statAlbum != 0 && statBanner != 0) {
			view.showEmptyView();
		}
	}

	@Override
	public void onDownloadAllClick(List<Sticker> listData) {
		if(CollectionUtils.isEmpty(listData)){
			return;
		}
		// Null entries are skipped, and each remaining sticker starts its own download with the
		// pubID key template. One summary event is logged after the loop, however many downloads
		// started.
		for(Sticker sticker :listData){
			if(sticker != null){
				DownloadTasks.downloadStickerWithStats(sticker,"90_1_1_0_{pubID}", true);
			}
		}
		String logEvent = "90_1_{optype}_0_0".replace("{optype}", "0");
		StatLogger.getInstance().logFieldEvent(logEvent);
	}

	@Override
	public void onNewMoreClick() {
		openMainTab(2);
		StatLogger.getInstance().logFieldEvent("90_3_{optype}_0_0".replace("{optype}", "0"));
	}

	@Override
	public void loadHome(boolean refresh) {
		if(LifecycleUtils.isFragmentAlive(fragment)){
			model.loadHome(refresh);
		}
	}

	@Override
	public void onPageStateChanged(boolean showLoading, boolean plainPage,int start, int size,int loadedCount) {
		// Album page, home and banner loads are forwarded only while the fragment is alive.
		if(LifecycleUtils.isFragmentAlive(fragment)){
			model.loadPage(showLoading,plainPage,start,size,loadedCount);
		}
	}

	@Override
	public void loadBanners(boolean refresh) {
		if(LifecycleUtils.isFragmentAlive(fragment)){
			model.loadBanners(refresh);
		}
	}
}
