/*
 * Shows the stickers of one category, one page at a time. createAdapter takes the category from
 * specialInfo. loadData and onLoadMore both call fetchStickers, which reads a page from
 * StickerStore on the calling thread, starting at loadedCount. It then posts message 300 to
 * CategoryStickerHandler, which updates the adapter, the empty view and loadedCount.
 */
package com.uc.sticker.sharefloat.view;

import android.content.Context;
import android.os.Handler;

import com.uc.sticker.adapter.StickerRecyclerAdapter;
import com.uc.sticker.bean.FloatSticker;
import com.uc.sticker.bean.Sticker;
import com.uc.sticker.manager.StickerStore;

import java.util.Collections;
import java.util.List;

public class CategoryStickerView extends BaseShareFloatView
        implements PullRefreshRecyclerView.OnLoadMoreListener {
    /**
     * This is 0 until createAdapter reads it from specialInfo, and every fetch uses it as the
     * store filter.
     */
    private int category;
    private Handler handler;
    /**
     * onLoadMore sets this and the handler clears it once the page is applied. While it is true,
     * updateEmptyView keeps the list shown.
     */
    boolean loadingMore = false;

    List<Sticker> stickers = Collections.emptyList();

    public CategoryStickerView(Context context, int info) {
        super(context, info);
        handler = new CategoryStickerHandler(this);
    }
    /**
     * 拉取资源的入口
     */
    private void loadCategoryStickers() {
        fetchStickers();
    }
    /**
     * The handler calls this when a load leaves no stickers. It changes nothing, so the empty view
     * keeps its current text.
     */
    final void onEmpty() {
        //do nothing
    }
    final void updateEmptyView() {
        if (stickers != null && (stickers.size() > 0 || loadingMore)) {
            emptyView.setVisibility(GONE);
            recyclerView.setVisibility(VISIBLE);
        } else {
            emptyView.setVisibility(VISIBLE);
            recyclerView.setVisibility(GONE);
        }
    }
    private void fetchStickers() {
        List<Sticker> temp = StickerStore.getInstance().getStickersByFilter(category, loadedCount, pageSize);
        if (temp != null) {
            // The starting list is immutable and empty, so the first non-null page replaces it.
            // Later pages are appended only once the list holds items.
            if (stickers != null && stickers.size() > 0) {
                stickers.addAll(temp);
            } else {
                stickers = temp;
            }
        }
        // Message 300 is posted even when the store returned null, so a load-more still ends and
        // the views are re-evaluated.
        if (handler != null) {
            handler.sendEmptyMessage(300);
        }
    }
    @Override
    protected FloatSticker getFloatSticker(int position) {
        return new FloatSticker("2_5_1_{stickerID}_0", stickers.get(position));
    }
    @Override
    public void onLoadMore() {
        loadingMore = true;
        loadCategoryStickers();
    }
    @Override
    protected void setupListeners() {
        recyclerView.setLoadMoreListener(this);
    }
    @Override
    protected void createAdapter() {
        // If specialInfo is not an Integer, no adapter is built here and category stays 0.
        if (specialInfo != null && specialInfo instanceof Integer) {
            category = (Integer) specialInfo;
            adapter = new StickerRecyclerAdapter(context, stickers,
                    201, "");
        }
    }
    @Override
    protected void loadData() {
        loadCategoryStickers();
    }
}
