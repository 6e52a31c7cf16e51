/*
 * Handles a pull to refresh on the category grid by resetting the fragment's paging fields and
 * asking the presenter to reload.
 */
package com.uc.sticker.ui.fragment;

import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class CategoryRefreshListener implements PullToRefreshBase.OnRefreshListener<GridView> {
	
	final CategoryGridFragment fragment;

	CategoryRefreshListener(CategoryGridFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onRefresh(PullToRefreshBase<GridView> refreshView) {
		int requestCount = 0;
		// The count is read before the reset, so the reload asks for as many categories as were
		// shown, or zero if no adapter exists yet.
		if(fragment.categoryAdapter != null) requestCount = fragment.categoryAdapter.getCategoryCount();
		fragment.nextStart = 0;
		fragment.loadedCount = 0;
		fragment.previousCount = 0;
		fragment.isOver = false;
		fragment.categoryLoader.onPageStateChanged(false, false, fragment.loadedCount, -1, requestCount);
	}
}
