/*
 * Shows the top sticker list in the share panel, fetched in pages from /sticker.topList. loadData
 * and each load-more request the next page at offset loadedCount until that offset reaches 30;
 * after that, load-more only closes the indicator. Each response is added to topStickers, and the
 * whole list is set on the adapter. A failed load replaces the empty-view text with a network
 * message. Download state 5 for any listed sticker refreshes the grid.
 */
package com.uc.sticker.sharefloat.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.android.volley.VolleyError;
import com.uc.sticker.R;
import com.uc.sticker.adapter.StickerRecyclerAdapter;
import com.uc.sticker.bean.FloatSticker;
import com.uc.sticker.bean.Sticker;
import com.uc.sticker.download.task.DownloadTask;
import com.uc.sticker.request.StickerListRequest;
import com.uc.sticker.utils.DialogUtils;

import java.util.Collections;
import java.util.List;

public class TopShareFloatView extends BaseShareFloatView implements PullRefreshRecyclerView.OnLoadMoreListener {
    /**
     * Still null while createAdapter runs from the base constructor, since field initializers run
     * afterwards.
     */
    List<Sticker> topStickers = Collections.emptyList();
    private boolean loadingMore;

    public TopShareFloatView(Context context, Object specialInfo) {
        this(context, null, specialInfo);
    }

    public TopShareFloatView(Context context, AttributeSet attrs, Object specialInfo) {
        this(context, attrs, 0, specialInfo);
    }

    public TopShareFloatView(Context context, AttributeSet attrs, int defStyleAttr, Object specialInfo) {
        super(context, attrs, defStyleAttr, specialInfo);
        loadingMore = false;
    }

    private void loadTopStickers() {
        // loadedCount is the offset, so short pages keep it lower: pages of 10 give 10, 20, 30,
        // which means three requests before stopping; an empty page leaves it unchanged, and the
        // same offset is requested again.
        if (loadedCount < 30) {
            StickerListRequest.newStickerList("/sticker.topList", loadedCount, pageSize, this).enqueue();
        } else if (loadingMore) {
            recyclerView.setLoadMoreComplement(true);
            loadingMore = false;
        }
    }

    private void onNoStickers() {

    }

    private void updateEmptyView() {
        // The list stays visible during a load-more, even while it is empty.
        if (topStickers != null && (topStickers.size() > 0 || loadingMore)) {
            emptyView.setVisibility(GONE);
            recyclerView.setVisibility(VISIBLE);
        } else {
            emptyView.setVisibility(VISIBLE);
            recyclerView.setVisibility(GONE);
        }
    }

    @Override
    protected FloatSticker getFloatSticker(int position) {
        // position indexes topStickers; shareSticker fills in {stickerID} in the stat key.
        return new FloatSticker("2_3_1_{stickerID}_0", topStickers.get(position));
    }

    @Override
    public void onLoadMore() {
        loadingMore = true;
        loadTopStickers();
    }

    @Override
    protected void setupListeners() {
        recyclerView.setLoadMoreListener(this);
    }

    @Override
    protected void onLoadError(VolleyError error, Object token) {
        super.onLoadError(error, token);
        // Only the empty-view text changes here; visibility is left to updateEmptyView.
        emptyView.setText(DialogUtils.getString(context, R.string.network_connection_msg1));
    }

    @Override
    protected void onDataLoaded(Object result, Object tag, boolean fromCache) {
        super.onDataLoaded(result, tag, fromCache);
        // The tag is not checked, so any List result is taken as a list of stickers.
        if (result != null && result instanceof List) {
            if (topStickers != null && topStickers.size() > 0) {
                topStickers.addAll((List<Sticker>) result);
            } else {
                topStickers = (List<Sticker>) result;
            }
            updateEmptyView();
            if (topStickers != null && topStickers.size() > 0) {
                // The whole accumulated list is set on each response, not just the new page.
                adapter.setItems(topStickers);
            } else {
                onNoStickers();
            }
            // The whole list size is the next offset. With pages of 15: 0 becomes 15, then 30,
            // so only two requests are made.
            loadedCount = topStickers != null ? topStickers.size() : loadedCount;
            if (loadingMore) {
                recyclerView.setLoadMoreComplement(true);
                loadingMore = false;
            }
        }
    }

    @Override
    protected void createAdapter() {
        // Receives topStickers while it is still null; the items arrive later through setItems.
        adapter = new StickerRecyclerAdapter(context, topStickers,
                200, "SHARE_FLOAT_TAB_TOP");
    }

    @Override
    protected void loadData() {
        loadTopStickers();
    }

    @Override
    protected void onDownloadUpdate(DownloadTask task, int state) {
        super.onDownloadUpdate(task, state);
        if (task != null && topStickers != null && topStickers.size() > 0) {
            for (Sticker sticker : topStickers) {
                // The task download URL is compared against the stat picture url, so stickers without one
                // are skipped.
                if (!TextUtils.isEmpty(sticker.getStatPictureUrl())) {
                    if (sticker.getStatPictureUrl().equals(task.getDownloadUrl())) {
                        if (5 == state) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }
}
