/*
 * Turns the home scroll view's pull gestures into fragment requests. Pulling down with a network
 * reloads home data and restarts album paging from zero, and pulling up asks for the next album
 * page from the fragment's current offset.
 */
package com.uc.sticker.ui.fragment;

import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.uc.sticker.common.StickerApp;
import com.uc.sticker.utils.NetworkUtils;

class HomeRefreshListener implements PullToRefreshBase.OnRefreshListener2<ScrollView>{

    final HomeStickerFragment fragment;

    HomeRefreshListener(HomeStickerFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        if (NetworkUtils.isNetworkConnected(StickerApp.getAppContext())) {
            fragment.requestHome(true);
            fragment.reloadStickers();
        } else {
            // Offline, no request runs that could close the refresh header, so it is closed here.
            fragment.refreshView.onRefreshComplete();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> pullToRefreshBase) {
        fragment.requestAllSpecial(false);
    }
}
