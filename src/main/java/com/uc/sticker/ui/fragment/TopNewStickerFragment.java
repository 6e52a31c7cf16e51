/*
 * Shows a pull-to-refresh grid of stickers for a mode (TOP, NEW or a category mode) and lets the
 * user download several selected stickers with one combined progress bar. onCreate reads the mode
 * and other arguments, and initView wires the adapter and a TopListPresenter. lazyLoad and
 * requestNextPage ask the presenter for pages, which arrive in onStickerListLoaded or onLoadError.
 * stickerData holds all loaded stickers and is saved and restored with instance state. Download
 * callbacks drive either byte progress for a single sticker or the share of finished stickers for
 * a batch, and bring the download button back once the batch is done.
 */
package com.uc.sticker.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.util.CollectionUtils;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.uc.sticker.R;
import com.uc.sticker.adapter.StickerGridAdapter;
import com.uc.sticker.bean.Sticker;
import com.uc.sticker.bean.StickerCategory;
import com.uc.sticker.common.StickerApp;
import com.uc.sticker.download.DownloadTasks;
import com.uc.sticker.download.task.DownloadTask;
import com.uc.sticker.view.StickerLoadListener;
import com.uc.sticker.loader.ExtendedStateListener;
import com.uc.sticker.loader.impl.TopListPresenter;
import com.uc.sticker.request.StickerListRequest;
import com.uc.sticker.stat.StatisticsHelper;
import com.uc.sticker.ui.widget.TitleHeadLayout;
import com.uc.sticker.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class TopNewStickerFragment extends DownloadListFragment implements StickerLoadListener {
	String mode;
	private String fromWhere;

	StickerCategory stickerCategory;

	PullToRefreshGridView refreshGrid;
	StickerGridAdapter adapter;

	List<Sticker> selectedStickers = new ArrayList<Sticker>();
	/**
	 * Stickers in the current batch whose tasks have not yet reached a terminal status. It is null
	 * until the first batch starts.
	 */
	List<Sticker> downloadingStickers;
	/**
	 * selectedCount is the batch size and completedCount the number of finished stickers; the
	 * shown percentage is completedCount * 100 / selectedCount.
	 */
	int selectedCount = 0;
	int completedCount = 0;
	boolean multipleDownload = true;

	TextView downloadButton;
	RelativeLayout progressLayout;
	ProgressBar progressBar;
	TextView progressText;

	private String pushTitle;

	/**
	 * Paging marks: loadedCount is the list size after the latest page, previousLoadedCount the
	 * size before it, and nextStart the start value expected for the next page.
	 */
	int loadedCount = 0;
	int previousLoadedCount = 0;
	int nextStart = 0;

	GridView gridView;

	Sticker currentSticker;

	/**
	 * Title view found in this fragment's own layout by initView.
	 */
	TitleHeadLayout titleHead;

	ExtendedStateListener stickerRequester;

	/**
	 * Needs mode set. onCreate(Bundle) falls back to "TOP", so mode is not null after it runs.
	 * "CATEGORY" matches in any case, "stickerHomeCategory" only exactly.
	 */
	private boolean isCategoryMode() {
		return mode.equalsIgnoreCase("CATEGORY") || mode.equals("stickerHomeCategory");
	}

	private ArrayList<Sticker> stickerData = new ArrayList<Sticker>();

	/**
	 * With nothing selected only a toast is shown. Otherwise progress starts at 0%.
	 * downloadingStickers is a separate copy, so removals in onTaskStateChanged leave selectedStickers as
	 * it was. Every selected sticker is flagged and counted, but only those with status 1 are
	 * queued; the others count as finished at once, since no task reports them.
	 */
	private void downloadSelected() {
		selectedStickers = adapter.getSelectedStickers();
		selectedCount = selectedStickers.size();
		if (selectedCount == 0) {

			showToast(getResources().getString(R.string.is_download_no_select_notice));
		} else {

			updateProgress(0);

			// A single selection shows the task's own progress through onTaskProgress. Several
			// selections show the share of finished stickers through onTaskStateChanged.
			if (selectedCount == 1) {
				multipleDownload = false;
			} else {
				multipleDownload = true;
			}
			downloadingStickers = new ArrayList<Sticker>(selectedCount);
			downloadingStickers.addAll(selectedStickers);

			if (CollectionUtils.isNotEmpty(selectedStickers)) {
				Iterator<Sticker> iterator = selectedStickers.iterator();
				while (iterator.hasNext()) {
					Sticker selectedsticker = iterator.next();
					selectedsticker.setIsAddMulitipleDownload(true);
					if (selectedsticker.getStickerStatus() == 1) {
						// A stats key is built only for TOP and NEW; any other mode passes an
						// empty key.
						String statsKey = "";
						if ("TOP".equalsIgnoreCase(mode)) {
							statsKey = StatisticsHelper.buildPositionKey(
									1, 0,
									selectedsticker.getId());
						} else if ("NEW".equalsIgnoreCase(mode)) {
							statsKey = StatisticsHelper.buildPositionKey(
									2, 0,
									selectedsticker.getId());
						}
						HashMap<String, String> customHeaders = null;
						// A non-empty push title is sent as a one-entry header map; otherwise the
						// map is null.
						if (!TextUtils.isEmpty(pushTitle)) {
							customHeaders = new HashMap<String, String>(1);
							customHeaders.put("title", pushTitle);
						}
						DownloadTasks.downloadStickerWithStats(
								selectedsticker, statsKey, true, customHeaders);
					} else {
						downloadingStickers.remove(selectedsticker);
						completedCount++;
					}
				}
			}
			// If no selected sticker had status 1, no task will report back, so the batch ends
			// here. Example: 3 selected with none at status 1 gives completedCount 3 and an empty
			// list, so the selection is cleared and the button returns.
			if (downloadingStickers.size() == 0) {
				adapter.clearSelection();
				completedCount = 0;
				showDownloadButton();
			}
		}
	}

	/**
	 * An empty or null mode becomes "TOP" in onCreate(Bundle). Category modes read a
	 * "stickerCategory" argument, which this factory does not add.
	 */
	public static TopNewStickerFragment newInstance(
			String from_where, String mode, String push_title) {
		TopNewStickerFragment fragment = new TopNewStickerFragment();

		Bundle args = new Bundle();
		args.putString("mode", mode);
		args.putString("key_push_title", push_title);
		args.putString("from_where", from_where);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void initView() {
		progressLayout = (RelativeLayout) contentView.findViewById(R.id.rl_progress);
		progressBar = (ProgressBar) contentView.findViewById(R.id.sticker_detail_download_bar);
		progressText = (TextView) contentView.findViewById(R.id.tv_progress_value);
		downloadButton = (TextView) contentView.findViewById(R.id.btnDownloadSelected);

		titleHead = (TitleHeadLayout) contentView
				.findViewById(R.id.title_head);
		refreshGrid = (PullToRefreshGridView) contentView
				.findViewById(R.id.pull_refresh_grid);
		gridView = refreshGrid.getRefreshableView();
		stickerRequester = new TopListPresenter(this, this);
		// The adapter is built with mode, so onCreate must have run before initView.
		adapter = new StickerGridAdapter(getActivity(), mode, fromWhere);
		adapter.setPushTitle(pushTitle);
		gridView.setAdapter(adapter);
		gridView.setVisibility(View.VISIBLE);
		adapter.setFooterVisible(true);

		// In a category mode with no category argument, the title text and collect id are left
		// unset, but the help button is still shown.
		if (isCategoryMode()) {
			if (stickerCategory != null) {
				titleHead.setTitleText(stickerCategory.name);
				adapter.setCollectId(stickerCategory.id);
			}
			titleHead.showHelpButton();
		}

		downloadButton.setOnClickListener(this);
		refreshGrid
				.setOnRefreshListener(new TopNewRefreshListener(
						this));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.sticker_top_new_fragment_layout;
	}

	@Override
	public void onResume() {
		// adapter is null until initView has run.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.btnDownloadSelected:
				downloadSelected();
				break;
			default:
				break;
		}
	}

	@Override
	protected void lazyLoad() {
		// Paging marks are reset before the request. The presenter gets the adapter's current
		// sticker count and the category id, or -1 when there is no category.
		super.lazyLoad();
		if (CollectionUtils.isNotEmpty(stickerData)) {
			stickerData.clear();
		}

		nextStart = 0;
		loadedCount = 0;
		previousLoadedCount = 0;
		stickerRequester
				.onPageStateChanged(true, true, mode, adapter.getStickerCount(), -1, stickerCategory != null ? stickerCategory.id : -1, -1);
	}

	public void requestNextPage(boolean showLoading) {
		stickerRequester.onPageStateChanged(showLoading, true, mode, adapter.getStickerCount(), -1, stickerCategory != null ? stickerCategory.id : -1, -1);
	}

	public void showLoading() {
		setEmptyState(true);
	}

	public void showNoNetwork() {
		setNoNetState(true);
	}

	@Override
	public void showLoadingIndicator() {
		setLoadingState(true);
	}

	@Override
	public void hideLoadingIndicator() {
		setLoadingState(false);
	}

	@Override
	public void onLoadError() {
		hideLoadingIndicator();
		if (adapter != null) {
			// nextStart stays 0 until a page that does not take the early return in
			// onStickerListLoaded has been merged. An error before that replaces the screen with
			// the no-network state; a later error keeps the grid, ends the refresh and shows a
			// toast only when offline.
			if (nextStart == 0) {
				showNoNetwork();
			} else {
				refreshGrid.onRefreshComplete();
				if (!NetworkUtils.isNetworkConnected(appContext)) {
					Toast.makeText(StickerApp.getAppContext(),
							getResources()
									.getString(R.string.network_connection_msg1),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	public void onStickerListLoaded(List<Sticker> stickers, StickerListRequest request) {
		if (request != null) {
			Map<String, String> params = request.getCustomParams();
			// With a null request or no start parameter, the list is passed on unchanged, apart
			// from updating loadedCount.
			if (params != null && params.get("start") != null) {
				int requestStart = Integer.parseInt(params.get("start"));
				// A start of 0 is a fresh first page, so the data held so far is dropped.
				if (requestStart == 0) {
					stickerData.clear();
					refreshGrid.onRefreshComplete();
				}

				// A first page shorter than 30 is treated as the whole list. The early return
				// leaves nextStart, loadedCount and previousLoadedCount as they were.
				if (stickerData.size() == 0 && stickers.size() < 30) {
					stickerData.addAll(stickers);
					adapter.setStickers(stickerData);
					return;
				}

				// A second reply for the same start: the list is trimmed back to its size before
				// that page, and the page is appended again. Example: pages at start 0 and 30
				// leave nextStart 60 and previousLoadedCount 30, so a repeat reply for start 30
				// trims 60 items to 30 and then appends the page.
				if (nextStart == requestStart + 30) {
					while (stickerData.size() > previousLoadedCount) {
						stickerData.remove(stickerData.size() - 1);
					}

					stickerData.addAll(stickerData.size(), stickers);
				} else {
					// A new page: record where the next page starts and the list size before this
					// page.
					nextStart = requestStart + 30;
					stickerData.addAll(stickerData.size(), stickers);
					previousLoadedCount = loadedCount;
				}
			}
		}
		loadedCount = stickerData.size();
		refreshGrid.onRefreshComplete();
		adapter.setStickers(stickerData);
	}

	@Override
	public void onTaskProgress(DownloadTask task, int downloadedSize) {
		super.onTaskProgress(task, downloadedSize);
		if (downloadingStickers != null && downloadingStickers.size() > 0) {
			// A single-sticker batch shows this task's byte progress. Tasks are matched by the
			// sticker's stat picture URL against the task's download URL, and an unknown (zero)
			// file size is skipped. Example: 512 of 2048 bytes gives 512 * 100 / 2048 = 25%.
			if (downloadingStickers.size() == 1 && !multipleDownload && task.getFileSize() > 0 && downloadingStickers.get(0).getStatPictureUrl().equals(task.getDownloadUrl())) {
				updateProgress(downloadedSize * 100 / task.getFileSize());
			}
		}

		// currentSticker is taken from the adapter when needed. It is kept until its task reaches
		// a terminal status in onTaskStateChanged. downloadedSize is the downloaded size and the task's fileSize its
		// file size, 0 while unknown.
		if (currentSticker == null) {
			currentSticker = adapter.getCurrentSticker();
		}

		if (currentSticker != null && task.getFileSize() > 0 && currentSticker.getStatPictureUrl().equals(task.getDownloadUrl())) {
			progressLayout.setVisibility(View.VISIBLE);
			updateProgress(downloadedSize * 100 / task.getFileSize());
		}
	}

	@Override
	public void onTaskStateChanged(DownloadTask task, int state) {
		super.onTaskStateChanged(task, state);
		if (downloadingStickers != null && downloadingStickers.size() > 0) {
			// Each matching sticker that reaches a terminal status adds one finished step; with 4
			// selected, the second finish shows 2 * 100 / 4 = 50%. Removing through the iterator
			// keeps the loop valid while it removes items.
			if (multipleDownload) {
				ListIterator<Sticker> iter = downloadingStickers.listIterator();
				while (iter.hasNext()) {
					Sticker sticker = iter.next();
					if (sticker.getStatPictureUrl().equals(task.getDownloadUrl()) && DownloadTasks.isTerminalStatus(state)) {
						completedCount++;
						updateProgress(completedCount * 100 / selectedCount);
						iter.remove();
					}
				}
			}

			// In a single download, the one sticker is removed when its task reaches a terminal
			// status; no percentage is set here because byte progress was already shown.
			if (!multipleDownload && downloadingStickers.get(0).getStatPictureUrl().equals(task.getDownloadUrl()) && DownloadTasks.isTerminalStatus(state)) {
				downloadingStickers.clear();
			}

			// An empty list ends the batch: the selection is cleared, the counter is reset and the
			// button is shown again.
			if (downloadingStickers.size() == 0) {
				adapter.clearSelection();
				completedCount = 0;
				showDownloadButton();
			}

			adapter.notifyDataSetChanged();
		}

		if (currentSticker == null) {
			currentSticker = adapter.getCurrentSticker();
		}

		// The adapter's current sticker is cleared when its task reaches a terminal status, so the
		// next progress event takes a new one from the adapter.
		if (currentSticker != null && currentSticker.getStatPictureUrl().equals(task.getDownloadUrl())) {
			if (DownloadTasks.isTerminalStatus(state)) {
				currentSticker = null;
				showDownloadButton();
			}
			adapter.notifyDataSetChanged();
		}

		if (DownloadTasks.isTerminalStatus(state)) {
			adapter.notifyDataSetChanged();
		}
	}

	private void showDownloadButton() {
		downloadButton.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.GONE);
	}

	/**
	 * Hides the download button while progress shows; showDownloadButton does the reverse.
	 */
	private void updateProgress(int progress) {
		downloadButton.setVisibility(View.GONE);
		progressLayout.setVisibility(View.VISIBLE);
		progressText.setText(progress + "%");
		progressBar.setProgress(progress);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Requires arguments, which newInstance always sets.
		mode = getArguments().getString("mode");
		fromWhere = getArguments().getString("from_where");
		pushTitle = getArguments().getString("key_push_title");

		if (TextUtils.isEmpty(mode)) {
			mode = "TOP";
		}

		// The category is read only after mode has its fallback, and only for category modes.
		if (isCategoryMode()) {
			stickerCategory = getArguments().getParcelable("stickerCategory");
		}
	}


	@Override
	protected void onCreateData(Bundle saveInstanceState) {
		super.onCreateData(saveInstanceState);

		// The loading indicator is shown until cached stickers are found. With an empty cache it
		// stays on, and onLazyLoad then requests a page because stickerData is empty.
		if (saveInstanceState != null) {
			showLoadingIndicator();
			ArrayList<Sticker> cacheData = saveInstanceState.getParcelableArrayList("sticker_data_key");
			if (CollectionUtils.isNotEmpty(cacheData)) {
				hideLoadingIndicator();
				stickerData.addAll(cacheData);
				adapter.setStickers(stickerData);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a non-empty list is saved, matching the non-empty check on restore in onCreateData.
		if (!CollectionUtils.isEmpty(stickerData)) {
			outState.putParcelableArrayList("sticker_data_key", stickerData);
		}
	}

	@Override
	protected void onLazyLoad() {

		// Requests a page only when nothing is held, so restored data is not fetched again.
		if (CollectionUtils.isEmpty(stickerData)) {
			requestNextPage(true);
		}
	}

	@Override
	protected void onVisible() {

	}

	@Override
	protected void onInvisible() {

	}
}
