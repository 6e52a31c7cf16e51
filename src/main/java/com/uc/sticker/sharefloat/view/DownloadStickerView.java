/*
 * Lists downloaded stickers, paging them from StickerStore on the shared thread pool.
 * LoadDownloadTask merges each page into stickers. It then posts 300, or 301 when the store
 * returns null, to a DownloadStickerHandler that posts back to the thread that built the view,
 * where the views are updated. Loading starts in the constructor and again on each load-more,
 * while loadData does nothing.
 */
package com.uc.sticker.sharefloat.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import com.uc.sticker.R;
import com.uc.sticker.adapter.StickerRecyclerAdapter;
import com.uc.sticker.bean.FloatSticker;
import com.uc.sticker.bean.Sticker;
import com.uc.sticker.manager.StickerStore;
import com.uc.sticker.utils.DialogUtils;
import com.uc.sticker.utils.ThreadPoolHelper;

import java.util.Collections;
import java.util.List;

public class DownloadStickerView extends BaseShareFloatView
        implements PullRefreshRecyclerView.OnLoadMoreListener{

    private Handler handler;
    boolean loadingMore = false;
    /**
     * This is replaced by the first page and appended to afterwards. The handler reads it to fill
     * the adapter and to set loadedCount.
     */
    List<Sticker> stickers = Collections.emptyList();

    public DownloadStickerView(Context context, Object info) {
        this(context, null, info);
    }

    /**
     * The first load is queued only after the four-argument constructor has created the handler,
     * so the task has a handler to post to. Calling the four-argument constructor directly starts
     * no load.
     */
    public DownloadStickerView(Context context, AttributeSet attrs, Object info) {
        this(context, attrs, 0, info);
        loadDownloadedStickers();
    }

    public DownloadStickerView(Context context, AttributeSet attrs, int defStyleAttr, Object info) {
        super(context, attrs, defStyleAttr, info);
        handler = new DownloadStickerHandler(this);
    }

    private void loadDownloadedStickers() {
        ThreadPoolHelper.threadPoolExecutor.execute(new LoadDownloadTask());
    }

    /**
     * This only sets the text. updateEmptyView has already decided whether the empty view is
     * visible.
     */
    final void showNoSticker() {
        emptyView.setText(DialogUtils.getString(context, R.string.float_sticker_download_no_sticker_text));
    }

    /**
     * For example, with no stickers yet and loadingMore true, the list is shown rather than the
     * empty view, so the load-more footer stays on screen.
     */
    final void updateEmptyView() {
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
        return new FloatSticker("2_2_1_{stickerID}_0", stickers.get(position));
    }

    @Override
    public void onLoadMore() {
        loadingMore = true;
        loadDownloadedStickers();
    }

    @Override
    protected void setupListeners() {
        recyclerView.setLoadMoreListener(this);
    }

    @Override
    protected void createAdapter() {
        adapter = new StickerRecyclerAdapter(context, stickers,
                201, "");
    }

    @Override
    protected void loadData() {
        //do nothing
    }


    private class LoadDownloadTask implements Runnable {
        @Override
        public void run() {
            // This runs on a pool thread and uses loadedCount as the handler last set it, so each
            // page starts after the stickers already merged.
            List<Sticker> temp = StickerStore.getInstance().getDownloadedStickers(loadedCount, pageSize);
            if (temp != null) {
                // The starting list is immutable and empty, so the first page replaces it. Only a
                // list that already holds items is appended to.
                if (stickers != null && stickers.size() > 0) {
                    stickers.addAll(temp);
                } else {
                    stickers = temp;

                }
                if (handler != null) {
                    handler.sendEmptyMessage(300);
                }
            } else {
                if (handler != null) {
                    handler.sendEmptyMessage(301);
                }
            }
        }
    }
}
