/*
 * Lists the stickers returned by the /sticker.newList request, a page at a time, stopping at an
 * offset of 30. loadNewStickers enqueues a StickerListRequest and passes this view in.
 * onDataLoaded merges a List result into stickers and updates the adapter, empty view, loadedCount
 * and load-more in one pass, with no Handler involved. onLoadError swaps the empty text for a
 * network message, and download updates for a matching sticker refresh the whole adapter.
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

public class NewStickerView extends BaseShareFloatView
        implements PullRefreshRecyclerView.OnLoadMoreListener {

    /**
     * onLoadMore sets this. It is cleared once a page is merged or when the 30-sticker limit has
     * already been reached.
     */
    private boolean loadingMore = false;
    List<Sticker> stickers = Collections.emptyList();

    public NewStickerView(Context context, Object info) {
        this(context, null, info);
    }

    public NewStickerView(Context context, AttributeSet attrs, Object info) {
        this(context, attrs, 0, info);
    }

    public NewStickerView(Context context, AttributeSet attrs, int defStyleAttr, Object info) {
        super(context, attrs, defStyleAttr, info);
    }

    private void loadNewStickers() {
        // stop requesting once 30 stickers are loaded
        if (loadedCount >= 30) {
            // No request is made past the limit, so an active load-more is closed here. Otherwise
            // nothing in this class would close it.
            if (loadingMore) {
                recyclerView.setLoadMoreComplement(true);
                loadingMore = false;
            }
        } else {
            // For example, with a page size of 10, offsets 0, 10 and 20 are requested. After the
            // third page loadedCount is 30, and further load-mores stop above.
            StickerListRequest.newStickerList("/sticker.newList", loadedCount, pageSize, this).enqueue();
        }
    }

    private void onEmpty() {
    }


    private void updateEmptyView() {
        if (stickers != null && (stickers.size() > 0 || loadingMore)) {
            emptyView.setVisibility(GONE);
            recyclerView.setVisibility(VISIBLE);
        } else {
            emptyView.setVisibility(VISIBLE);
            recyclerView.setVisibility(GONE);
        }
    }

    @Override
    protected FloatSticker getFloatSticker(int position) {
        return new FloatSticker("2_4_1_{stickerID}_0", stickers.get(position));
    }

    @Override
    public void onLoadMore() {
        loadingMore = true;
        loadNewStickers();
    }

    @Override
    protected void setupListeners() {
        recyclerView.setLoadMoreListener(this);
    }

    @Override
    protected void onLoadError(VolleyError error, Object tag) {
        super.onLoadError(error, tag);
        // Only the text changes. Existing stickers and loadedCount stay as they were.
        emptyView.setText(DialogUtils.getString(context, R.string.network_connection_msg1));
    }

    @Override
    protected void onDataLoaded(Object data, Object tag, boolean fromCache) {
        super.onDataLoaded(data, tag, fromCache);
        // A null or non-List payload is skipped entirely, which leaves stickers, loadedCount and
        // loadingMore unchanged.
        if (data != null && data instanceof List) {
            // The first page replaces the immutable empty list, and later pages are appended to
            // the list that came with the first one.
            if (stickers != null && stickers.size() > 0) {
                stickers.addAll((List<Sticker>) data);
            } else {
                stickers = (List<Sticker>) data;
            }
            // This is called before loadingMore is cleared, so an empty page during a load-more
            // keeps the list shown.
            updateEmptyView();
            if (stickers != null && stickers.size() > 0) {
                adapter.setItems(stickers);
            } else {
                onEmpty();
            }
            // This becomes the offset of the next request and the value that is checked against
            // the limit of 30.
            loadedCount = stickers != null ? stickers.size()
                    : loadedCount;
            if (loadingMore) {
                recyclerView.setLoadMoreComplement(true);
                loadingMore = false;
            }
        }
    }

    @Override
    protected void createAdapter() {
        adapter = new StickerRecyclerAdapter(context, stickers,
                200, "SHARE_FLOAT_TAB_NEW");
    }

    @Override
    protected void loadData() {
        loadNewStickers();
    }


    @Override
    protected void onDownloadUpdate(DownloadTask task, final int downloadState) {
        super.onDownloadUpdate(task, downloadState);
        if (task != null) {
            // A sticker matches a task when its stat picture URL equals the task download URL.
            for (Sticker sticker : stickers) {
                if (!TextUtils.isEmpty(sticker.getStatPictureUrl()) && sticker.getStatPictureUrl().equals(task.getDownloadUrl())) {
                    // Each matching sticker in state 5 triggers a full adapter refresh. Other
                    // states change nothing here.
                    if (5 == downloadState) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

    }

}
