/*
 * Pull-down zeroes the fragment's paging counters and asks its requester to reload from the start
 * without the loading view. Pull-up calls requestNextPage(false) to fetch the following page.
 */
package com.uc.sticker.ui.fragment;

import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Pull-to-refresh handlers for TopNewStickerFragment. They write the fragment's package-private
 * paging fields directly.
 */
class TopNewRefreshListener implements PullToRefreshBase.OnRefreshListener2<GridView> {

    final TopNewStickerFragment fragment;

    TopNewRefreshListener( TopNewStickerFragment stickerlistfragment) {
        fragment = stickerlistfragment;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshview) {
        // The count held before the reload goes in the last argument, or 0 when there is no
        // adapter yet. A missing category sends -1.
        int old_count = 0;
        if (fragment.adapter != null) {
            old_count = fragment.adapter.getStickerCount();
        }

        fragment.nextStart = 0;
        fragment.loadedCount = 0;
        fragment.previousLoadedCount = 0;
        fragment.stickerRequester.onPageStateChanged(false, false, fragment.mode, 0, -1, fragment.stickerCategory != null ? fragment.stickerCategory.id : -1, old_count);

    }


    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshview) {
        fragment.requestNextPage(false);
    }
}
