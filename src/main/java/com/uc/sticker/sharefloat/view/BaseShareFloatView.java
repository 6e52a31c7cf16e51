/*
 * Shows a four-column grid of stickers in a floating panel and shares the sticker that is tapped.
 * A tap asks the subclass for a FloatSticker, logs a stat event and dismisses the floating sticker
 * window. It then shares the cached short link, or requests one and shares the result, falling
 * back to a long link if the request fails. Subclasses supply the adapter, listeners, data loading
 * and item lookup; other request results reach them through onDataLoaded or onLoadError, and
 * download state changes through onDownloadUpdate while the view is attached. Data loading starts
 * from a post made by the constructor, 200 ms later.
 */
package com.uc.sticker.sharefloat.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.uc.sticker.R;
import com.uc.sticker.adapter.HeaderFooterAdapter;
import com.uc.sticker.adapter.StickerRecyclerAdapter;
import com.uc.sticker.bean.FloatSticker;
import com.uc.sticker.bean.Sticker;
import com.uc.sticker.common.StickerApp;
import com.uc.sticker.download.listener.BatchListener;
import com.uc.sticker.download.listener.DownloadDispatcher;
import com.uc.sticker.download.listener.TaskListener;
import com.uc.sticker.download.task.DownloadTask;
import com.uc.sticker.request.GsonRequest;
import com.uc.sticker.request.ShortUrlRequest;
import com.uc.sticker.service.StatLogger;
import com.uc.sticker.sharefloat.FloatStickerView;
import com.uc.sticker.sharefloat.FloatWindowManager;
import com.uc.sticker.stat.StatisticsHelper;
import com.uc.sticker.utils.ShareUtils;

import java.util.List;

/**
 * Base for the floating share panels: a 4-column sticker grid where tapping an item shares that
 * sticker. It handles the short-link request itself and passes every other request result to
 * subclasses through onDataLoaded and onLoadError.
 */
public abstract class BaseShareFloatView extends FrameLayout implements HeaderFooterAdapter.OnItemClickListener,
        TaskListener, BatchListener, GsonRequest.Listener {
    /**
     * Count of stickers loaded so far; subclasses use it either as the paging offset or as a sign
     * that the first load is done.
     */
    protected int loadedCount = 0;
    /**
     * Page size that subclasses pass to their list requests.
     */
    protected int pageSize = 15;
    protected PullRefreshRecyclerView recyclerView;
    protected TextView emptyView;
    protected StickerRecyclerAdapter adapter;
    protected Context context;
    /**
     * Extra object given to the constructor; subclasses read it in createAdapter, which runs
     * before their own constructors finish.
     */
    protected Object specialInfo;
    /**
     * The sticker and its local file path for the share in progress, kept so onResponse and
     * onError can finish the share after the short-link request returns.
     */
    private Sticker currentSticker;
    private String downloadFilePath;

    public BaseShareFloatView(Context context, Object specialInfo) {
        this(context, null, specialInfo);
    }

    public BaseShareFloatView(Context context, AttributeSet attrs, Object specialInfo) {
        this(context, attrs, 0, specialInfo);
    }

    /**
     * Order matters: initView calls createAdapter, so subclass overrides run before the subclass
     * field initializers and constructor body; loadData is posted with a 200 ms delay, so it runs
     * after construction has completed.
     */
    public BaseShareFloatView(Context context, AttributeSet attrs, int defStyleAttr, Object specialInfo) {
        super(context, attrs, defStyleAttr);
        this.specialInfo = specialInfo;
        this.context = context;
        initView();
        setupListeners();
        StickerApp.postDelayed(new RefreshRunnable(this), 200L);
    }

    protected void initView() {
        LayoutInflater.from(context).inflate(R.layout.float_sticker_share_layout, this);
        emptyView = (TextView) findViewById(R.id.tv_float_sticker_share_no_data);
        recyclerView = (PullRefreshRecyclerView) findViewById(R.id.rv_float_sticker);
        // createAdapter must assign adapter, because the lines below call methods on it.
        createAdapter();
        //grid layout manager
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        gridLayoutManager.setReverseLayout(false);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    protected abstract void createAdapter();

    protected abstract void setupListeners();

    protected abstract void loadData();

    @Override
    public void onItemClick(View view, int position) {
        // A null FloatSticker makes the tap do nothing.
        FloatSticker floatSticker = getFloatSticker(position);
        if (floatSticker != null) {
            shareSticker(floatSticker.sticker, floatSticker.shareF);
        }
    }

    protected abstract FloatSticker getFloatSticker(int position);

    protected void shareSticker(Sticker sticker, String shareStatKey) {
        // A null sticker shares nothing and leaves currentSticker unchanged.
        if (sticker != null) {
            currentSticker = sticker;
            downloadFilePath = sticker.getStickerDownloadFilePath();
            if (!TextUtils.isEmpty(shareStatKey)) {
                // For example, key 2_3_1_{stickerID}_0 with sticker id 42 becomes 2_3_1_42_0; an
                // empty or null key skips logging.
                String statKey = shareStatKey.replace("{stickerID}", String.valueOf(sticker.getId()));
                StatLogger.getInstance().logEvent("10002", statKey);
            }
            // Any open floating sticker window is dismissed before the share is handed off.
            FloatStickerView stickerView = FloatWindowManager.getInstance().getStickerView();
            if (stickerView != null) {
                stickerView.dismiss();
            }
            String shortLink = currentSticker.getShareShortUrl();
            if (TextUtils.isEmpty(shortLink)) {
                // no short link yet: request one, sharing continues in onResponse / onError
                ShareUtils.shareShortUrl(StatisticsHelper.buildShareKey(1, 1), currentSticker, this);
            } else {
                // A cached short link is shared at once, with no request.
                ShareUtils.shareToApp(context, currentSticker, downloadFilePath, shortLink, 1);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Download listeners are registered only while the view is attached, so download events
        // stop reaching it after detachment.
        DownloadDispatcher.getInstance().addTaskListener(this);
        DownloadDispatcher.getInstance().addBatchListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DownloadDispatcher.getInstance().removeTaskListener(this);
        DownloadDispatcher.getInstance().removeBatchListener(this);
    }

    @Override
    public void onTaskStarted(DownloadTask task) {

    }

    @Override
    public void onTaskProgress(DownloadTask task, int downloadedSize) {

    }

    protected void onDownloadUpdate(DownloadTask task, int state) {

    }

    @Override
    public void onTaskChanged(DownloadTask task, int state) {

    }

    @Override
    public void onTaskStateChanged(DownloadTask task, int state) {
        // Only state changes reach subclasses; the other task and batch callbacks do nothing here.
        onDownloadUpdate(task, state);
    }

    @Override
    public void onTaskDeleted(DownloadTask task, int state) {

    }

    @Override
    public void onBatchUpdated(List<DownloadTask> tasks, int state) {

    }

    /**
     * Hook for request results other than short links; it is empty here.
     */
    protected void onDataLoaded(Object result, Object tag, boolean fromCache) {

    }

    @Override
    public void onError(VolleyError error, Object token) {
        // The token tells which request failed. Only short-link failures are handled here; every
        // other failure goes to onLoadError.
        if (token instanceof ShortUrlRequest) {
            if (currentSticker != null) {
                // short link request failed: share the long link instead
                String longUrl = ShareUtils.buildShareUrl(currentSticker.getShareHomeUrl(), "90_10_2_0_{pubID}");
                if (!TextUtils.isEmpty(longUrl)) {
                    longUrl = longUrl.replace("{pubID}", String.valueOf(currentSticker.getId()));
                }
                ShareUtils.shareToApp(context, currentSticker, downloadFilePath, longUrl, 1);
            }
        } else {
            onLoadError(error, token);
        }
    }

    /**
     * Hook for failures of requests other than short links; it is empty here.
     */
    protected void onLoadError(VolleyError error, Object token) {
    }

    @Override
    public void onResponse(Object result, Object tag, boolean fromCache) {
        if (tag instanceof ShortUrlRequest) {
            // A null result ends the share without sending anything.
            if (result != null) {
                // Caching the short link on the sticker lets the next share of that sticker skip
                // the request.
                currentSticker.shareShortUrl = (String) result;
                ShareUtils.shareToApp(context, currentSticker, downloadFilePath, (String) result, 1);
            }
        } else {
            onDataLoaded(result, tag, fromCache);
        }
    }
}
