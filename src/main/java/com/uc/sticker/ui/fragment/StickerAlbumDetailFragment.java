package com.uc.sticker.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.uc.sticker.R;
import com.uc.sticker.adapter.StickerListAdapter;
import com.uc.sticker.bean.BannerBean;
import com.uc.sticker.bean.Sticker;
import com.uc.sticker.bean.StickerSpecial;
import com.uc.sticker.common.RequestManager;
import com.uc.sticker.download.DownloadTasks;
import com.uc.sticker.download.task.DownloadTask;
import com.uc.sticker.stat.StatisticsHelper;
import com.uc.sticker.manager.StickerStore;
import com.uc.sticker.request.StickerSpecialRequest;
import com.uc.sticker.request.StickerSpecialByUriRequest;
import com.uc.sticker.service.StatLogger;
import com.uc.sticker.utils.ThreadPoolHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

/**
 * Shows one sticker album in a pull-to-refresh grid, with a download-all button and progress bars.
 * The album comes from arguments, saved state or a request, depending on mode.
 */
public class StickerAlbumDetailFragment extends BaseStickerFragment implements
        View.OnClickListener {

    PullToRefreshGridView refreshGrid;

    private GridView gridView;
    /**服务器返回的那个大分类的一组表情 stickerSpecial
     */
    private StickerSpecial stickerSpecial;

    /** album的适配器 adapter
     */
    private StickerListAdapter adapter;
    Context context;
    /**广告 banner
     */
    private BannerBean banner;

    // 进度条
    private RelativeLayout progressLayout;

    private TextView progressText;
    private ProgressBar progressBar;

    View downloadAllLayout = null;
    /**下载图标 当前的表情sticker*/
    private Sticker currentSticker;

    /**
     * Comparisons are case-sensitive: "stickerHomeBannerAlbum" and "stickerhomebanneralbum" select
     * different branches in onActivityCreated.
     */
    private String mode = ""; /** album什么模式  stickerhomebanneralbum stickerHomeBannerAlbum */ 

    List<Sticker> pendingStickers; /**等待的表情列表*/

    /**
     * Counts stickers whose download reached a terminal status during download-all. totalCount is
     * set by AlbumDownloadTask to the number of stickers not yet ready.
     */
    private int downloadedCount = 0;
    int totalCount = 0;
    String pushTitle; /**推送标题*/

    private boolean downloading = false;
    /***下载进度*/
    RelativeLayout albumProgressLayout;

    /**
     * Binds the grid, adapter, download-all button and progress views. The adapter takes the
     * album's id, or 0 while no album is set. Each loadAlbum rebuilds all of this.
     */
    private void bindAlbumViews() {
        refreshGrid = (PullToRefreshGridView) contentView
                .findViewById(R.id.pull_refresh_grid);
        gridView = refreshGrid.getRefreshableView();
        adapter = new StickerListAdapter(context, banner,
                mode, stickerSpecial == null ? 0 : stickerSpecial.getId());
        adapter.setPushTitle(pushTitle);
        gridView.setAdapter(adapter);

        contentView.findViewById(R.id.download_all).setOnClickListener(this);
        downloadAllLayout  = contentView.findViewById(R.id.download_all_layout);
        if (stickerSpecial != null) {
            titleHead.setTitleText(stickerSpecial.getName());
        }

        progressLayout = (RelativeLayout) contentView.findViewById(R.id.rl_progress);
        progressBar = (ProgressBar) contentView.findViewById(R.id.sticker_detail_download_bar);
        progressText = (TextView) contentView.findViewById(R.id.tv_progress_value);
        albumProgressLayout = (RelativeLayout) contentView.findViewById(R.id.rl_album_progress_layout);
     
        refreshGrid.setOnRefreshListener(new AlbumDetailRefreshListener(this));
    }

    /** 载入表情专辑
     */
    private void loadAlbum() {
        // An empty album marks the fragment not ready and shows the no-result view. Otherwise the
        // views are built, the stickers are shown, and the readiness check starts.
        if (isAlbumEmpty()) {
            ready = false;
            showNoResult();
        } else {
            bindAlbumViews();
            showStickers();
            loadStickers();
        }
    }

    private void loadStickers() {
        if (stickerSpecial != null && stickerSpecial.getStickers() != null) {
            List<Sticker> stickers = stickerSpecial.getStickers();
            int size = stickers.size();
            // A fresh empty list replaces the old one; the background task fills it with stickers
            // that are not ready. onResume calls this again, so the list and totalCount are
            // rebuilt on every resume.
            pendingStickers = new ArrayList<>(size);
            /**保存所有没有下载成功的图标路径*/
            ThreadPoolHelper.threadPoolExecutor.
                    execute(new AlbumDownloadTask(this, stickers));
        }
    }
    /** 判断专辑的表情数为空？
     * @return boolean
     */
    private boolean isAlbumEmpty() {
        // A null album, a null sticker list and an empty list all count as empty.
        return stickerSpecial == null ||
                (stickerSpecial.getStickers() == null
                        || stickerSpecial.getStickers().isEmpty());
    }
    /**
     * 显示表情图标
     */
    private void showStickers() {
        showContent();
        // Only reached after isAlbumEmpty() returned false, so the list is non-null here.
        List<Sticker> stickers = stickerSpecial.getStickers();
        adapter.setStickers(stickers);
        adapter.notifyDataSetChanged();
    }
    /**
     * 清除图标
     */
    private void clearAlbum() {
        if (stickerSpecial != null) {
            // The list is emptied in place before the reference is dropped.
            stickerSpecial.getStickers().clear();;
            stickerSpecial = null;
        }
    }

    /**
     * Queues a download for every non-null sticker; a null album or an empty list does nothing.
     * Setting downloading makes onTaskStateChanged start counting progress.
     */
    private void downloadAll() {
        if (stickerSpecial == null) {
            return;
        }
        List<Sticker> stickers = stickerSpecial.getStickers();
        if ((stickers == null || stickers.isEmpty())) {
            return;
        }
        downloading = true;
        for (Sticker mSticker : stickers) {
            if (mSticker == null) {
                continue;
            }
            // Each sticker is tagged with its album id before download.
            mSticker.shareSpecialId = stickerSpecial.getId();
            String entranceType = StatisticsHelper.buildEntranceKey(1,
                    stickerSpecial.getId(), mSticker.getId());
            HashMap<String,String> extras = null;
            // The push title is sent as the "title" extra only when non-empty; otherwise extras
            // stays null.
            if (!TextUtils.isEmpty(pushTitle)) {
                extras = new HashMap<>(1);
                extras.put("title", pushTitle);
            }
            DownloadTasks.downloadStickerWithStats(mSticker, entranceType, false,
                    extras);
        }
    }

    private void showDownloadAll() {
        downloadAllLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
    }

    public static StickerAlbumDetailFragment newInstance(String mode) {
        StickerAlbumDetailFragment fragment = new StickerAlbumDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mode", mode);
        fragment.setArguments(bundle);
        return fragment;

    }
    /**
     * Hides download-all while progress is shown. The same percent drives both the label and the
     * bar.
     */
    private void updateProgress(int percent) {
        downloadAllLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        progressText.setText(percent + "%");
        progressBar.setProgress(percent);
    }

    private void requestAlbum(String uri){
        StickerSpecialByUriRequest.createRequest(uri, this).enqueue();
    }
    /**
     * Pull-to-refresh passes true; loadData passes false. Either way the request is enqueued once.
     */
    void requestDetail(boolean enqueue) {
        if (stickerSpecial != null) {
            StickerSpecialRequest.newSpecialRequest(stickerSpecial.getId(), this).enqueue();
        }
    }
    /**
     * Nothing happens without saved state. When it exists, the saved album is loaded immediately.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            stickerSpecial = savedInstanceState.
                    getParcelable("stickerSpecial");
            loadAlbum();
        }
    }
    @Override
    protected void loadData() {
        requestDetail(false);
    }
    /**
     * showNoSearchResult.
     */
    @Override
    public void showNoResult() {
        // A detached fragment has no activity to inflate from, so nothing happens.
        if (getActivity() == null) {
            return;
        }
        // The no-result view is inflated and added only once; later calls just switch the state.
        if (noResultView == null) {
            noResultView = LayoutInflater.from(getActivity()).inflate(R.layout.search_no_result_layout,
                    null);
            noResultView.findViewById(R.id.no_result)
                    .setOnClickListener(new ContentRefreshClickListener(this));
            addNoResultView();
        }
        showState(stateEmpty);
    }

    @Override
    protected void createView(LayoutInflater inflater) {
        super.createView(inflater);
        setHasTitle(true);
        setLoadEnabled(true);
        contentView = inflater.inflate(R.layout.sticker_album_detail_layout, null);
    }

    @Override
    public void onError(VolleyError error,
                        Object extraData) {
        super.onError(error, extraData);
        // adapter is null before the views are built and after onDestroy.
        if (getActivity() == null || adapter == null) {
            return;
        }
        showContent();
        // A failed pull-down ends its refresh as well.
        refreshGrid.onRefreshComplete();
    }
    @Override
    public void onTaskProgress(DownloadTask task, int downloadedSize) {
        super.onTaskProgress(task, downloadedSize);
        // adapter is null before the views are built and after onDestroy.
        if (adapter == null) {
            return;
        }
        // When no sticker is tracked, the adapter's selected sticker is used.
        if (currentSticker == null) {
            currentSticker = adapter.getSelectedSticker();
        }
        // A task is matched to a sticker by comparing the sticker's stat picture URL with the task
        // download URL. The task's fileSize is its file size, 0 while unknown.
        if (currentSticker != null && task.getFileSize() > 0 &&
                currentSticker.getStatPictureUrl().equals(task.getDownloadUrl())) {
            progressLayout.setVisibility(View.VISIBLE);
            updateProgress((downloadedSize * 100) / task.getFileSize());
        }
    }


    @Override
    public void onResponse(Object event,
                               Object requestId, boolean cachedResponse) {
        super.onResponse(event, requestId, cachedResponse);
        if (getActivity() == null) {
            return;
        }

        // Both request types are handled the same way. Any old album is dropped and the
        // pull-refresh is ended, then the new one is loaded. Any other request id shows the
        // no-result view.
        if (requestId instanceof StickerSpecialRequest) {
            if (!isAlbumEmpty()) {
                clearAlbum();
                refreshGrid.onRefreshComplete();
            }
            // The event is cast without a check, so any other type throws ClassCastException.
            stickerSpecial = (StickerSpecial) event;
            loadAlbum();
        }else if (requestId instanceof  StickerSpecialByUriRequest) {
            if (!isAlbumEmpty()) {
                clearAlbum();
                refreshGrid.onRefreshComplete();
            }
            stickerSpecial = (StickerSpecial)event;
            loadAlbum();
        }
        else {
            showNoResult();
        }
    }
    @Override
    public void onTaskStateChanged(DownloadTask task, int status) {
        super.onTaskStateChanged(task, status);
        // adapter is null before the views are built and after onDestroy.
        if (adapter == null) {
            return;
        }
        // Counts only while download-all runs. Each pending sticker whose task reached a terminal
        // status counts as done and is removed. With totalCount 4, the third one gives 3*100/4 =
        // 75%.
        if (pendingStickers != null && pendingStickers.size() > 0 && downloading) {
            ListIterator<Sticker> listIterator = pendingStickers.listIterator();
            while (listIterator.hasNext()) {
                Sticker mSticker = listIterator.next();
                if (mSticker.getStatPictureUrl().equals(task.getDownloadUrl())) {
                    if (DownloadTasks.isTerminalStatus(status)) {
                        downloadedCount++;
                        updateProgress((downloadedCount * 100) / totalCount);
                        listIterator.remove();
                    }
                }
            }
        }

        // When nothing is pending after download-all, the album is saved and the progress layout
        // is hidden. pendingStickers is then nulled so this runs once.
        if (downloading && pendingStickers != null && pendingStickers.size() == 0) {
            StickerStore.getInstance().saveSpecial(stickerSpecial);
            albumProgressLayout.setVisibility(View.GONE);
            pendingStickers = null;
        }

        if (currentSticker == null) {
            currentSticker = adapter.getSelectedSticker();
        }

        if (currentSticker != null &&
                currentSticker.getStatPictureUrl().equals(task.getDownloadUrl())) {
            // On a terminal status for the tracked sticker, it leaves the pending set and the
            // download-all button returns.
            if (DownloadTasks.isTerminalStatus(status)) {
                if (totalCount != 0) {
                    totalCount--;
                    if (pendingStickers != null && pendingStickers.contains(currentSticker)) {
                        pendingStickers.remove(currentSticker);
                    }
                }

                currentSticker = null;

                showDownloadAll();
            }
            adapter.notifyDataSetChanged();
        }
        // Any terminal status refreshes the grid, even for stickers that are not tracked.
        if (DownloadTasks.isTerminalStatus(status)) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for AlbumDownloadTask, which reads fragment.context from a worker thread.
        context = getActivity();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleHead.showHelpButton();
        Bundle bundle = getArguments();
        stickerSpecial = bundle.getParcelable("stickerSpecial");
        mode = bundle.getString("mode");
        boolean isReturnHome = bundle.getBoolean("isReturnHome", false);
        titleHead.setIsReturnHome(isReturnHome);
        // Banner mode with no album requests by the banner's data source. The lowercase mode
        // requests by the "datasource" argument and keeps the push title. Otherwise the album
        // comes from arguments or saved state, with a detail request only if it is still empty.
        if (stickerSpecial == null && "stickerHomeBannerAlbum".equals(mode)) {
            banner = bundle.getParcelable("banner");
            if (banner != null) {
                requestAlbum(banner.dataSource);
            }
        } else if ("stickerhomebanneralbum".equals(mode)) {
            pushTitle = bundle.getString("key_push_title");
            requestAlbum(bundle.getString("datasource"));
        } else {
            bindAlbumViews();
            restoreState(savedInstanceState);
            if (isAlbumEmpty()) {
                requestDetail(false);
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Re-runs the readiness scan on every resume.
        loadStickers();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_all:
            	// Stats are logged only when an album exists. downloadAll itself returns on a null
            	// album.
            	if (stickerSpecial != null) {
                    HashMap<String,String> extras = null;
                    if (!TextUtils.isEmpty(pushTitle)) {
                        extras = new HashMap<>(1);
                        extras.put("title", pushTitle);
                    }
	            	if ("stickerHomeBannerAlbum".equals(mode) && banner != null) {
                        // Banner 12 and album 34 give "8_12_34_2_0".
                        String content = "8_{bannerID}_{albumID}_2_0".replace("{bannerID}",
                                String.valueOf(banner.id)).replace("{albumID}",
                                String.valueOf(stickerSpecial.getId()));
                        StatLogger.getInstance().logEventFull("10003",
                                content, null, extras);
	            	} else {
                        // The op type is always 3, so album 34 gives "90_9_3_34_0".
                        String content = "90_9_{optype}_{albumid}_0".replace("{optype}",
                                String.valueOf(3)).replace("{albumid}",
                                String.valueOf(stickerSpecial.getId()));
                        StatLogger.getInstance().logEventFull("10001", content,
                                null, extras);
	            	}
            	}
                View view = contentView.findViewById(R.id.download_all);
                // Disabled only while downloads are queued synchronously; it is enabled again
                // right after.
                view.setEnabled(false);
                downloadAll();
                view.setEnabled(true);
                break;
            default:
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the adapter makes later callbacks such as onError see null and return early.
        if (adapter != null) {
            adapter.clearStickers();
            adapter = null;
        }
    }
}
