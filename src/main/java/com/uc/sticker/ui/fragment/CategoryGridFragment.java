/*
 * Shows sticker categories in a pull-to-refresh grid and pages them through a
 * StickerCategoryPresenter, which calls back into the CategoryLoadCallback methods here. Requests
 * go out from lazy loading, from requestNextPage and from CategoryRefreshListener, which resets
 * nextStart, loadedCount, previousCount and isOver before reloading. onCategoriesLoaded merges
 * each reply into the categories list using the request's "start" parameter, so a page that
 * arrives twice replaces its earlier items instead of adding them again. The list is saved to the
 * state bundle and put back in onCreateData.
 */
package com.uc.sticker.ui.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.library.util.CollectionUtils;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.uc.sticker.R;
import com.uc.sticker.adapter.StickerCategoryAdapter;
import com.uc.sticker.bean.StickerCategory;
import com.uc.sticker.view.CategoryLoadCallback;
import com.uc.sticker.loader.CategoryListener;
import com.uc.sticker.loader.impl.StickerCategoryPresenter;
import com.uc.sticker.request.CategoryRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CategoryGridFragment extends DownloadListFragment implements AdapterView.OnItemClickListener, CategoryLoadCallback{
	
	PullToRefreshGridView pullRefreshGridView;
	GridView gridView;
	CategoryListener categoryLoader;
	StickerCategoryAdapter categoryAdapter;
	/**
	 * The start offset the next new page is expected to have, set to the replied start plus the
	 * page size.
	 */
	int nextStart;
	int loadedCount = 0;
	/**
	 * The list size before the latest new page was added, which is the point a repeated page trims
	 * back to.
	 */
	int previousCount = 0;
	private List<StickerCategory> categories = new ArrayList<StickerCategory>();
	boolean isOver;
	
	public static CategoryGridFragment newInstance(String mode){
		CategoryGridFragment categoryGridFragment = new CategoryGridFragment();
		Bundle bundle = new Bundle();
		bundle.putString("mode", mode);
		categoryGridFragment.setArguments(bundle);
		return categoryGridFragment;
	}
	
	@Override
	protected void onLazyLoad() {
		// Fetching only when the list is empty keeps categories restored in onCreateData from
		// being fetched again.
		if (CollectionUtils.isEmpty(categories)) {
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
		return R.layout.sticker_category_fragment_layout;
	}

	@Override
	protected void initView() {
		pullRefreshGridView = (PullToRefreshGridView) contentView.findViewById(R.id.pull_refresh_grid);
		gridView = pullRefreshGridView.getRefreshableView();
		categoryLoader = new StickerCategoryPresenter(this, this);
		categoryAdapter = new StickerCategoryAdapter(getActivity());
		gridView.setAdapter(categoryAdapter);
		gridView.setVisibility(View.VISIBLE);
		categoryAdapter.setShowFooter(true);
		gridView.setOnItemClickListener(this);
		pullRefreshGridView.setOnRefreshListener(new CategoryRefreshListener(this));
	}

	@Override
	protected void lazyLoad() {
		super.lazyLoad();
		categories.clear();
		nextStart = 0;
		loadedCount = 0;
		previousCount = 0;
		isOver = false;
		// loadedCount was zeroed just above, so this asks for the first page.
		categoryLoader.onPageStateChanged(true, true, loadedCount, -1, -1);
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
		// The error state appears only when no category is shown. Otherwise the shown ones stay.
		// Either way a running pull-to-refresh ends.
		if (categoryAdapter != null && categoryAdapter.getCategoryCount() == 0) {
			setErrorState(true);
		}
		pullRefreshGridView.onRefreshComplete();
	}

	@Override
	public void onCategoriesLoaded(List<StickerCategory> results, CategoryRequest request) {
		if (request != null) {
			Map<String, String> params = request.getCustomParams();
			if (params != null && params.get("start") != null) {
				int start = Integer.parseInt(params.get("start"));
				 // A reply for offset 0 starts a new listing, whether it comes from a refresh or a
				 // first load.
				 if (start == 0) {
					categories.clear();
					pullRefreshGridView.onRefreshComplete();
				}
				
				// A first page shorter than the page size holds every category, so it is shown as
				// is and paging is marked over.
				if (categories.size() == 0 && results.size() < CategoryRequest.pageSize) {
					categories.addAll(results);
					categoryAdapter.setCategories(categories);
					isOver = true;
				} else {
					// A page that was already loaded replaces the items it added before
					if(nextStart == (start + CategoryRequest.pageSize)) {
						// Worked example with page size P: start 0 sets nextStart to P and
						// loadedCount to P. Start P then sets nextStart to 2P and previousCount to
						// P. If start P arrives again, nextStart equals P + P, so the list is cut
						// back to P items before the new results are appended.
						while(categories.size() > previousCount) {
							categories.remove(categories.size() - 1);
						}
						categories.addAll(categories.size(), results);
					} else {
						nextStart = start + CategoryRequest.pageSize;
						categories.addAll(categories.size(), results);
						// loadedCount still holds the size before this page at this point, so
						// previousCount marks where this page begins.
						previousCount = loadedCount;
					}
					loadedCount = categories.size();
					// A short page means the server has no more categories.
					if (results.size() < CategoryRequest.pageSize) {
						isOver = true;
					}
					pullRefreshGridView.onRefreshComplete();
					categoryAdapter.setCategories(categories);
					categoryAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// The cast works because categories is always an ArrayList. Nothing is saved when the list
		// is empty, so onCreateData then restores nothing.
		if(!CollectionUtils.isEmpty(categories)) {
			bundle.putParcelableArrayList("category_data_key", (ArrayList<? extends Parcelable>) categories);
		}
	}
	
	public void requestNextPage(boolean showLoading)
	{
		// The adapter's current count serves as the offset, so the next request continues after
		// what is shown.
		categoryLoader.onPageStateChanged(showLoading, true, categoryAdapter.getCategoryCount(), -1, -1);
	}
	
	@Override
	protected void onCreateData(Bundle bundle) {
		super.onCreateData(bundle);
		if(bundle != null) {
			ArrayList<StickerCategory> categoryList = bundle.getParcelableArrayList("category_data_key");
			// A non-empty saved list is shown at once with the loading state hidden, and
			// onLazyLoad then skips the fetch.
			if(CollectionUtils.isNotEmpty(categoryList)) {
				hideLoading();
				categories.addAll(categoryList);
				categoryAdapter.setCategories(categories);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The grid position indexes the same list that was handed to the adapter.
		StickerCategory category = categories.get(position);
		categoryLoader.onCategorySelected(category, "CATEGORY");
	}
}
