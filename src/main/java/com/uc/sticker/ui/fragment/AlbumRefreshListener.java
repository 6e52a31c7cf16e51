/*
 * Handles both pull gestures on the album grid by writing StickerAlbumFragment's paging fields
 * directly. A pull down resets paging and reloads everything that was shown, and a pull up asks
 * for the next page.
 */
package com.uc.sticker.ui.fragment;

import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.uc.sticker.common.StickerApp;
import com.uc.sticker.utils.NetworkUtils;

class AlbumRefreshListener implements PullToRefreshBase.OnRefreshListener2<GridView>{
	
	final StickerAlbumFragment fragment;

	AlbumRefreshListener(StickerAlbumFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		// With no network the pull only ends the refresh and the paging state is kept.
		if(NetworkUtils.isNetworkConnected(StickerApp.getAppContext())) {
			// This is read before the reset below, so the reload covers everything already shown:
			// with 30 albums loaded, requestPage(30) runs with currentStart at 0.
			int requestCount = fragment.loadedCount;
			fragment.loadedCount = 0;
			fragment.previousCount = 0;
			fragment.currentStart = 0;
			fragment.requestPage(requestCount);
			// The reload starts a fresh listing, so a previous end of data no longer holds.
			fragment.setOver(false);
		} else {
			refreshView.onRefreshComplete();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		fragment.requestNextPage(false);
	}
}
