package com.uc.sticker.ui.fragment;

import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.uc.sticker.common.StickerApp;
import com.uc.sticker.utils.NetworkUtils;

class AlbumDetailRefreshListener implements PullToRefreshBase.OnRefreshListener<GridView> {
    final StickerAlbumDetailFragment albumFragment;
    AlbumDetailRefreshListener(StickerAlbumDetailFragment albumFragment) {
        this.albumFragment = albumFragment;
    }

    @Override
    public void onRefresh(final PullToRefreshBase<GridView> refreshView) {
        // When online, the album is re-requested with enqueue true, and onResponse ends the
        // refresh when the new album arrives. When offline, the refresh indicator is ended
        // immediately.
        if (NetworkUtils.isNetworkConnected(StickerApp.getContext())) {
            albumFragment.requestDetail(true);
        } else {
            albumFragment.refreshGrid.onRefreshComplete();
        }
    }
}
