/*
 * Shows a paged grid of stickers for one category, loads the pages through list requests, and
 * downloads the stickers a user selects while showing progress. Pages arrive in onResponse, which
 * appends each 30-item page to the stickers list that the grid adapter and the pull-to-refresh
 * listener share. When the same page arrives twice, onResponse first cuts the list back to
 * previousLoadedCount. downloadSelected starts the downloads and keeps the unfinished stickers in
 * batchStickers; the task callbacks shrink that list and move the progress bar until it empties.
 * onActivityCreated must run before the request and download paths, since they use the adapter and
 * views it sets up.
 */
package com.uc.sticker.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.uc.sticker.R;
import com.uc.sticker.adapter.StickerGridAdapter;
import com.uc.sticker.bean.Sticker;
import com.uc.sticker.bean.StickerCategory;
import com.uc.sticker.common.StickerApp;
import com.uc.sticker.download.DownloadTasks;
import com.uc.sticker.download.task.DownloadTask;
import com.uc.sticker.request.StickerListRequest;
import com.uc.sticker.stat.StatisticsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class StickerListFragment extends BaseStickerFragment {

    /**
     * Stores mode in the arguments. onCreate also reads a stickerCategory parcelable from these
     * arguments, which this method does not put there.
     */
    public static StickerListFragment newInstance(String mode) {
        StickerListFragment fragment = new StickerListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mode", mode);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Sticker that the adapter reports as current. The task callbacks fetch it lazily and clear it
     * when its task reports status 5.
     */
    private Sticker currentSticker;
    private StickerGridAdapter adapter;

    /**
     * Set when the first page comes back with fewer than 30 stickers; refreshList resets it only
     * in the new-category modes.
     */
    private boolean listFinished = false;
    private String mode;

    private StickerCategory category;
    private RelativeLayout progressLayout;
    private TextView progressText;
    private ProgressBar progressBar;
    private LinearLayout categoryButtonContainer;
    private ImageView newCategoryIcon;
    private ImageView topCategoryIcon;
    private TextView downloadSelectedButton;
    PullToRefreshGridView refreshLayout;
    private GridView gridView;
    /**
     * Offset just past the last new page, that is start + 30. A response whose start + 30 equals
     * it is treated as a repeat of that page.
     */
    private int nextOffset = 0;

    /**
     * Backing list of the adapter; PullRefreshListener also clears it directly, and it is saved
     * and restored with the instance state.
     */
    ArrayList<Sticker> stickers = new ArrayList<Sticker>();
    List<Sticker> selectedStickers = new ArrayList<Sticker>();
    /**
     * Selected stickers whose tasks have not yet reached a terminal status; it stays null until
     * the first downloadSelected.
     */
    private List<Sticker> batchStickers;
    /**
     * completedCount and totalCount give the multi-download percentage, e.g. 2 of 5 done shows
     * 40%.
     */
    private int completedCount = 0;
    private int totalCount = 0;
    /**
     * Chooses which callback drives the progress bar: onTaskStateChanged when true, onTaskProgress
     * when false.
     */
    private boolean multipleDownload = true;
    /**
     * loadedCount is the list size after the last response; previousLoadedCount is its value
     * before the latest new page, the size to cut back to when that page comes again.
     */
    protected int loadedCount = 0;
    protected int previousLoadedCount = 0;

    /**
     * Takes the adapter's current selection, flags each sticker as part of a multiple download and
     * starts a task for every sticker with status 1.
     */
    final void downloadSelected() {
        selectedStickers = adapter.getSelectedStickers();
        // totalCount covers the whole selection, including stickers that start no task, so those
        // count toward the percentage as done.
        totalCount = selectedStickers.size();

        if (selectedStickers.size() == 0) {
            Toast.makeText(getActivity(), "Please choose one sticker at least!", Toast.LENGTH_SHORT).show();
        } else {
            if (selectedStickers != null && selectedStickers.size() > 0) {
                for (Sticker sticker : selectedStickers) {
                    sticker.setIsAddMulitipleDownload(true);
                }
            }

            showProgress(0);

            // One sticker is tracked by its percentage in onTaskProgress; several are tracked by the
            // count of finished tasks in onTaskStateChanged.
            if (selectedStickers.size() == 1) {
                multipleDownload = false;
            }
            if (selectedStickers.size() > 1) {
                multipleDownload = true;
            }

            // This is a separate copy, so onTaskStateChanged can remove finished entries without touching
            // selectedStickers.
            batchStickers = new ArrayList<Sticker>(selectedStickers.size());
            batchStickers.addAll(selectedStickers);

            if (selectedStickers != null && selectedStickers.size() > 0) {
                for (Sticker sticker : selectedStickers) {
                    // Only stickers with status 1 are downloaded; the others leave batchStickers
                    // and count as finished at once, since no task reports them.
                    if (sticker.getStickerStatus() == 1) {
                        // Each listed mode builds the same position key from the category and
                        // sticker id; any other mode passes an empty string.
                        String info = "";
                        if ("TOP".equalsIgnoreCase(mode)) {
                            info = StatisticsHelper.buildPositionKey(3, category.id, sticker
                                    .getId());
                        } else if ("NEW".equalsIgnoreCase(mode)) {
                            info = StatisticsHelper.buildPositionKey(3, category.id, sticker
                                    .getId());
                        } else if ("CATEGORY".equalsIgnoreCase(mode) || "CATEGORY_NEW"
                                .equalsIgnoreCase(mode) || "stickerHomeCategory".equalsIgnoreCase(mode) || "sticker_home_category_new"
                                .equalsIgnoreCase(mode)) {
                            info = StatisticsHelper.buildPositionKey(3, category.id, sticker
                                    .getId());
                        }
                        DownloadTasks.downloadStickerWithStats(sticker, info, true);
                    } else {
                        batchStickers.remove(sticker);
                        completedCount++;
                    }
                }
            }
            // Reached when no selected sticker had status 1. No callback would ever empty the
            // batch then, so the reset happens here.
            if (batchStickers.size() == 0) {
                adapter.clearSelection();
                completedCount = 0;
                showDownloadButton();
            }
        }

    }

    /**
     * Restarts paging by resetting the counters and enqueuing a prefetch on the category's
     * endpoint. start is the adapter's current count, or 0 when there is no adapter. Modes other
     * than the four category modes enqueue nothing.
     */
    final void refreshList() {
        int start = 0;
        if (adapter != null) {
            start = adapter.getStickerCount();
        }

        // With nextOffset at 0, the next response can never match start + 30, so it counts as a
        // new page. loadedCount, reset here, sends offset 0.
        nextOffset = 0;
        loadedCount = 0;
        previousLoadedCount = 0;

        if ("CATEGORY".equals(mode) || "stickerHomeCategory".equals(mode)) {
            StickerListRequest.prefetchCategoryStickerList("/sticker.listByCategory",
                    category.id, loadedCount, StickerListFragment.this, start).enqueue();
        } else if ("CATEGORY_NEW".equalsIgnoreCase(mode) || "sticker_home_category_new"
                .equals(mode)) {
            StickerListRequest.prefetchCategoryStickerList(
                    "/sticker.listByNewCategory", category.id, loadedCount, StickerListFragment.this, start).enqueue();

            listFinished = false;
        }
    }

    private void showDownloadButton() {
        downloadSelectedButton.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * completeRate is used both as label text and as bar progress, e.g. 40 shows "40%".
     */
    private void showProgress(int completeRate) {
        downloadSelectedButton.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        progressText.setText(completeRate + "%");
        progressBar.setProgress(completeRate);
    }

    @Override
    protected void loadData() {
        requestNextPage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A mode from the arguments wins. restoreState fills mode from saved state only while it
        // is null, and the CATEGORY default applies after that.
        mode = getArguments().getString("mode");
        // Restoring here, before onActivityCreated, lets saved stickers skip the first request
        // there.
        restoreState(savedInstanceState);
        if (mode == null) {
            mode = "CATEGORY";
        }
        // category is dereferenced in onActivityCreated and in every request, so the arguments
        // need a stickerCategory.
        category = getArguments().getParcelable("stickerCategory");
    }

    /**
     * Asks for the page starting at the adapter's sticker count, e.g. 60 shown requests offset 60.
     * It needs the adapter and does nothing outside the four category modes.
     */
    public void requestNextPage() {
        StickerListRequest request = null;
        if ("CATEGORY".equals(mode) || "stickerHomeCategory".equals(mode)) {
            request = StickerListRequest.newCategoryStickerList("/sticker.listByCategory",
                    category.id, adapter.getStickerCount(), StickerListFragment.this);
        } else if ("CATEGORY_NEW".equalsIgnoreCase(mode) || "sticker_home_category_new"
                .equals(mode)) {
            request = StickerListRequest.newCategoryStickerList("/sticker.listByNewCategory",
                    category.id, adapter.getStickerCount(), StickerListFragment.this);
        }
        if (request != null) {
            request.enqueue();
        }
    }


    @Override
    protected void createView(LayoutInflater inflater) {
        super.createView(inflater);
        // These views come from the same contentView in which onActivityCreated later finds the
        // grid and the download button.
        contentView = inflater.inflate(R.layout.sticker_top_new_fragment_layout, null);
        progressLayout = (RelativeLayout) contentView.findViewById(R.id.rl_progress);
        progressBar = (ProgressBar) contentView.findViewById(R.id.sticker_detail_download_bar);
        progressText = (TextView) contentView.findViewById(R.id.tv_progress_value);
        categoryButtonContainer = (LinearLayout) contentView.findViewById(R.id.category_top_new_btn_container);
        topCategoryIcon = (ImageView) contentView.findViewById(R.id.iv_category_top);
        newCategoryIcon = (ImageView) contentView.findViewById(R.id.iv_category_new);
        topCategoryIcon.setOnClickListener(new CategoryTopClickListener(this));
        setHasTitle(false);
        setLoadEnabled(true);
    }

    @Override
    public void onError(com.android.volley.VolleyError error, Object requestId) {
        super.onError(error, requestId);
        if (getActivity() != null && adapter != null) {
            if (adapter.getStickerCount() == 0) {
                showNetworkError();
            } else {
                refreshLayout.onRefreshComplete();
                Toast.makeText(StickerApp.getAppContext(), getResources().getString(R.string
                        .network_connection_msg1), Toast.LENGTH_LONG).show();
            }
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (category != null) {
        }

        showLoadingView();
        refreshLayout = (PullToRefreshGridView) contentView.findViewById(R.id.pull_refresh_grid);
        gridView = refreshLayout.getRefreshableView();
        // The adapter is built on the same stickers list that onResponse fills.
        adapter = new StickerGridAdapter(getActivity(), stickers, mode, null);
        adapter.setCollectId(category.id);
        gridView.setAdapter(adapter);
        gridView.setVisibility(View.VISIBLE);
        adapter.setFooterVisible(true);
        downloadSelectedButton = (TextView) contentView.findViewById(R.id.btnDownloadSelected);

        downloadSelectedButton.setOnClickListener(new DownloadSelectedClickListener(this));
        // Stickers restored from saved state skip the first request and show at once.
        if (stickers.size() == 0) {
            requestNextPage();
        } else {
            showContent();
        }
        // Set after the adapter exists, since pulling up calls requestNextPage, which reads the
        // adapter.
        refreshLayout.setOnRefreshListener(new PullRefreshListener(this));
    }

    @Override
    public void onResponse(Object data, Object id, boolean success) {
        super.onResponse(data, id, success);
        if (getActivity() != null) {
            if (data != null && data instanceof List) {
                List recvStickers = (List) data;

                // id is cast to the request that produced this response; a missing or non-numeric
                // start throws here.
                int start = Integer.parseInt(((StickerListRequest) id).getCustomParams().get("start").toString());
                showContent();
                if (start == 0) {
                    stickers.clear();
                    refreshLayout.onRefreshComplete();
                }

                // E.g. start 0 with 12 items: the list is empty and 12 < 30, so the 12 are shown
                // and listFinished is set.
                if(stickers.size() == 0 && recvStickers.size() < 30) {
                    stickers.clear();
                    stickers.addAll(recvStickers);
                    adapter.notifyDataSetChanged();
                    listFinished = true;
                } else {
                    // E.g. the first response with start 30 finds nextOffset 30, not 60, so
                    // nextOffset becomes 60, previousLoadedCount becomes 30 and the page is
                    // appended. If start 30 arrives again, 60 equals 60, so the list is trimmed to
                    // 30 and refilled.
                    if (nextOffset == (start + 30)) {
                        //同一页被再次加载，需要先剪掉之前加入的数据；
                        while (stickers.size() > previousLoadedCount) {
                            stickers.remove(stickers.size() - 1);
                        }
                        stickers.addAll(stickers.size(), recvStickers); //一次只加载一页
                    } else {
                        nextOffset = start + 30;
                        stickers.addAll(stickers.size(), recvStickers); //一次只加载一页
                        previousLoadedCount = loadedCount;
                    }

                    // Recorded after each page so the next new page can keep it as
                    // previousLoadedCount.
                    loadedCount = stickers.size();
                    refreshLayout.onRefreshComplete();
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Refills stickers from a saved bundle. The saved list is appended only when a mode is known
     * and the list is non-empty.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (mode == null) {
                mode = savedInstanceState.getString("StickerMode");
            }
            if (mode != null) {
                ArrayList<Sticker> savedStickers = savedInstanceState.getParcelableArrayList("StickerModeStickerData");
                if (savedStickers != null && savedStickers.size() > 0) {
                    stickers.addAll(savedStickers);
                }
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // State is written only when there are stickers, so an empty list leaves restoreState
        // nothing to add.
        if (stickers != null && stickers.size() > 0) {
            outState.putString("StickerMode", mode);
            outState.putParcelableArrayList("StickerModeStickerData", stickers);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTaskProgress(DownloadTask task, int downloadedSize) {
        super.onTaskProgress(task, downloadedSize);
        if (batchStickers != null && batchStickers.size() > 0) {
            if (batchStickers.size() == 1) {
                if (!multipleDownload && task.getFileSize() > 0) {
                    if (batchStickers.get(0).getStatPictureUrl().equals(task.getDownloadUrl())) {
                        // Integer percentage of the file size in getFileSize() (0 while unknown), e.g.
                        // downloadedSize 3 with getFileSize() 4 gives 75.
                        showProgress(downloadedSize * 100 / task.getFileSize());
                    }
                }
            }
        }
        // Kept until status 5 clears it in onTaskStateChanged.
        if (currentSticker == null) {
            currentSticker = adapter.getCurrentSticker();
        }
        if (currentSticker != null && task.getFileSize() > 0 && currentSticker.getStatPictureUrl().equals(task.getDownloadUrl())) {
            progressLayout.setVisibility(View.VISIBLE);
            showProgress(downloadedSize * 100 / task.getFileSize());
        }
    }

    @Override
    public void onTaskStateChanged(DownloadTask task, int status) {
        super.onTaskStateChanged(task, status);
        if (batchStickers != null && batchStickers.size() > 0) {
            if (multipleDownload) {
                // Removing through the iterator lets entries leave the list during the loop
                // without a ConcurrentModificationException.
                ListIterator<Sticker> it = batchStickers.listIterator();
                while (it.hasNext()) {
                    if (it.next().getStatPictureUrl().equals(task.getDownloadUrl())) {
                        if (DownloadTasks.isTerminalStatus(status)) {
                            completedCount++;
                            showProgress(completedCount * 100 / totalCount);
                            it.remove();
                        }
                    }
                }
            }
            if (!multipleDownload) {
                // This branch runs only when the loop above did not, so the list is still
                // non-empty for get(0).
                if (batchStickers.get(0).getStatPictureUrl().equals(task.getDownloadUrl())) {
                    if (DownloadTasks.isTerminalStatus(status)) {
                        batchStickers.clear();
                    }
                }
            }
            if (batchStickers.size() == 0) {
                adapter.clearSelection();
                completedCount = 0;
                showDownloadButton();
            }

            adapter.notifyDataSetChanged();
        }
        if (currentSticker == null) {
            currentSticker = adapter.getCurrentSticker();
        }
        if (currentSticker != null && currentSticker.getStatPictureUrl().equals(task.getDownloadUrl())) {
            // Only status 5 ends the tracking of the current sticker and brings back the download
            // button.
            if (5 == status) {
                currentSticker = null;
                showDownloadButton();
            }
            adapter.notifyDataSetChanged();
        }
        if (DownloadTasks.isTerminalStatus(status)) {
            adapter.notifyDataSetChanged();
        }

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }
        stickers.clear();
    }

}
