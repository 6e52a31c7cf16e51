/*
 * Shows sticker albums in a pull-to-refresh grid and loads them ten at a time through a
 * StickerListPresenter, which calls back into the AlbumLoadCallback methods here. Requests come
 * from lazy loading, from requestNextPage, which AlbumRefreshListener also uses for pull up, and
 * from requestPage for a full reload after pull down. onAlbumsLoaded merges each reply into the
 * albums list by the request's "start" parameter, and currentStart, loadedCount and previousCount
 * track the paging. The list and currentStart are saved in the state bundle and restored in
 * onCreateData.
 */
package com.uc.sticker.ui.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.android.library.util.CollectionUtils;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.uc.sticker.R;
import com.uc.sticker.adapter.AlbumAdapter;
import com.uc.sticker.bean.StickerSpecial;
import com.uc.sticker.view.AlbumLoadCallback;
import com.uc.sticker.common.StickerApp;
import com.uc.sticker.loader.PageStateListener;
import com.uc.sticker.loader.impl.StickerListPresenter;
import com.uc.sticker.request.StickerSpecialsRequest;
import com.uc.sticker.service.StatLogger;
import com.uc.sticker.ui.activity.StickerAlbumDetailActivity;
import com.uc.sticker.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class StickerAlbumFragment extends DownloadListFragment implements AdapterView.OnItemClickListener,
AlbumLoadCallback{
	PullToRefreshGridView pullRefreshGridView;
	private GridView gridView;
	private PageStateListener albumLoader;
	private AlbumAdapter albumAdapter;
	
	private List<StickerSpecial> albums = new ArrayList<StickerSpecial>();
	
	/**
	 * End-of-data flag. It is set by setOver, read by isOver and saved as "isOver".
	 */
	private boolean over = false;
	/**
	 * The offset of the next page to request, set to the replied start plus 10, and 0 after a
	 * reset.
	 */
	int currentStart = 0;
	int loadedCount = 0;
	/**
	 * The list size before the latest new page was added, which is where a repeated page trims
	 * back to.
	 */
	int previousCount = 0;
	
	public static StickerAlbumFragment newInstance(String mode){
		StickerAlbumFragment fragment = new StickerAlbumFragment();
		Bundle bundle = new Bundle();
		bundle.putString("mode", mode);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	void requestNextPage(boolean showLoading) {
		// Asks for 10 albums from currentStart. The same page size of 10 is used in
		// onAlbumsLoaded.
		albumLoader.onPageStateChanged(showLoading, true, currentStart, 10, -1);
	}
	
	private void restoreData(Bundle bundle) {
		if(bundle != null) {
			currentStart = bundle.getInt("currentStart");
			ArrayList<StickerSpecial> specialList = bundle.getParcelableArrayList("stickerSpecialListData");
			if(!CollectionUtils.isEmpty(specialList)) {
				hideLoading();
				albums.addAll(specialList);
				albumAdapter.setItems(albums);
				albumAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onLazyLoad() {
		// Fetching only when the list is empty keeps albums restored from saved state from being
		// fetched again.
		if (CollectionUtils.isEmpty(albums)) {
			currentStart = 0;
			requestNextPage(true);
		} 
	}

	@Override
	protected void onVisible() {
	}

	@Override
	protected void onInvisible() {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.sticker_album_layout;
	}

	@Override
	protected void initView() {
		albumLoader = new StickerListPresenter(this, this);
		pullRefreshGridView = (PullToRefreshGridView) contentView.findViewById(R.id.pull_refresh_grid);
	    gridView = pullRefreshGridView.getRefreshableView();
		albumAdapter = new AlbumAdapter(getActivity());
		gridView.setAdapter(albumAdapter);
		gridView.setOnItemClickListener(this);	
		pullRefreshGridView.setOnRefreshListener(new AlbumRefreshListener(this));
	}

	@Override
	protected void lazyLoad() {
		super.lazyLoad();
		showLoading();
		this.currentStart = 0;
		requestNextPage(true);
	}

	public boolean isOver() {
		return over;
	}
	
	@Override
	public void showEmptyView() {
		setEmptyState(true);
	}

	@Override
	public void showLoading() {
		setLoadingState(true);
	}

	@Override
	public void hideLoading() {
		setLoadingState(false);		
	}

	@Override
	public void onLoadError() {
		// With nothing shown, the network check decides between the no-network view and the empty
		// view. With albums shown, they stay and only a toast reports the failure.
		if(albums.isEmpty()) {
			
			if(!NetworkUtils.isNetworkConnected(StickerApp.getAppContext())) {
				showNetworkError();
			} else {
				showEmptyView();
			}

		} else {
			Toast.makeText(StickerApp.getContext(), getResources().getText(R.string.data_fails), Toast.LENGTH_LONG).show();
			pullRefreshGridView.onRefreshComplete();
		}
	}

	public void showNetworkError() {
		setNoNetState(true);
	}

	@Override
	public void onAlbumsLoaded(List<StickerSpecial> results,
			StickerSpecialsRequest request) {
		// An empty or null reply marks the end of the data and stops the refresh spinner. The
		// empty view appears only if nothing has been loaded at all.
		if(results == null || results.isEmpty()) {
			setOver(true);
			pullRefreshGridView.onRefreshComplete();
			showToast(getResources().getString(R.string.is_no_more_data));
			if (albums.isEmpty()) {
				showEmptyView();
			}
		} else {
			// currentStart is 0 only after a reset such as lazyLoad or pull down, so this reply
			// replaces the whole list.
			if(currentStart == 0 && !albums.isEmpty()) albums.clear();
			
			// The offset comes from the request's own "start" parameter, so each reply is placed
			// by where it was asked for, not by the current paging state.
			int start = Integer.parseInt(request.getCustomParams().get("start").toString());
			// A page that was already loaded replaces the items it added before
			if(currentStart == start + 10){
				// Worked example: start 0 sets currentStart to 10 and loadedCount to 10. Start 10
				// then sets currentStart to 20 and previousCount to 10. If start 10 arrives again,
				// 20 equals 10 + 10, so the list is cut back to 10 items before the results are
				// appended.
				while(albums.size() > previousCount){
					albums.remove(albums.size() - 1);
				}
				albums.addAll(albums.size(), results);
			}else{
				currentStart = start + 10;
				albums.addAll(albums.size(), results);
				// loadedCount still holds the size before this page here, so previousCount marks
				// where this page begins.
				previousCount = loadedCount;
			}
			loadedCount = albums.size();
			// A page shorter than 10 means no more albums.
			if(results.size() < 10) {
				setOver(true);
			}
			pullRefreshGridView.onRefreshComplete();
			albumAdapter.setItems(albums);
			albumAdapter.notifyDataSetChanged();
		}
	}
	
	public void requestPage(int requestCount){
		// This reload passes a request count and hides the loading view, unlike requestNextPage,
		// and AlbumRefreshListener zeroes currentStart before calling it.
		albumLoader.onPageStateChanged(false, false, currentStart, 10, requestCount);
	}
	
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// These three values are saved only when albums exist.
		if(!CollectionUtils.isEmpty(albums)) {
			bundle.putParcelableArrayList("stickerSpecialListData", (ArrayList<? extends Parcelable>) albums);
			bundle.putBoolean("isOver", isOver());
			bundle.putInt("currentStart", currentStart);
		}
	}
	
	public void setOver(boolean over)
	{
		this.over = over;
	}
	
	@Override
	protected void onCreateData(Bundle bundle) {
		super.onCreateData(bundle);
		restoreData(bundle);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		StickerSpecial album = albums.get(position);
		if(album != null){
			// The album id is put into the event template in place of "{albumid}" before the event
			// is logged.
			StatLogger.getInstance().logFieldEvent("90_9_4_{albumid}_0".replace("{albumid}", String.valueOf(album.getId())));
			StickerAlbumDetailActivity.startWithSpecial(getActivity(), album, "ALBUM");
		}
	}
}
