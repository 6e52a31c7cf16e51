/*
 * Connects the pull-to-refresh grid to the fragment. Pulling down empties the fragment's shared
 * sticker list and reloads from offset zero. Pulling up requests the page after the stickers
 * already shown.
 */
package com.uc.sticker.ui.fragment;

import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class PullRefreshListener implements PullToRefreshBase.OnRefreshListener2<GridView> {
    final StickerListFragment fragment;
    PullRefreshListener(StickerListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        fragment.stickers.clear();
        fragment.refreshList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        fragment.requestNextPage();
    }
}
