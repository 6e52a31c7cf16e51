/*
 * Lists the stickers that StickerStore returns from getWhatsappStickers, a page at a time.
 * LoadHistoryTask fetches each page on the shared thread pool and always posts 300 to
 * HistoryStickerHandler. That handler reaches the view only through a WeakReference, applies the
 * list on the thread that built the view and advances loadedCount. Loading starts in the
 * three-argument constructor and on each load-more, not from loadData.
 */
package com.uc.sticker.sharefloat.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.uc.sticker.R;
import com.uc.sticker.adapter.StickerRecyclerAdapter;
import com.uc.sticker.bean.FloatSticker;
import com.uc.sticker.bean.Sticker;
import com.uc.sticker.manager.StickerStore;
import com.uc.sticker.utils.DialogUtils;
import com.uc.sticker.utils.ThreadPoolHelper;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public class HistoryStickerView extends BaseShareFloatView
        implements PullRefreshRecyclerView.OnLoadMoreListener {

    /**
     * Created in the four-argument constructor, which every other constructor reaches before any
     * load is queued.
     */
    private HistoryStickerHandler handler;
    /**
     * This is true from onLoadMore until the handler applies the page. updateEmptyView treats it
     * like content, so the list stays shown in the meantime.
     */
    private boolean loadingMore = false;
    List<Sticker> stickers = Collections.emptyList();

    public HistoryStickerView(Context context, Object info) {
        this(context, null, info);
    }

    public HistoryStickerView(Context context, AttributeSet attrs, Object info) {
        this(context, attrs, 0, info);
        // Queued after the chained constructor returns, so handler is already set when the task
        // posts.
        loadHistoryStickers();
    }

    public HistoryStickerView(Context context, AttributeSet attrs, int defStyleAttr, Object info) {
        super(context, attrs, defStyleAttr, info);
        handler = new HistoryStickerHandler(this);
    }

    private void loadHistoryStickers() {
        ThreadPoolHelper.threadPoolExecutor.execute(new LoadHistoryTask());
    }


    /**
     * This only changes the text. Visibility is decided separately by updateEmptyView.
     */
    private void showNoSticker() {
        emptyView.setText(DialogUtils.getString(context, R.string.float_sticker_history_no_sticker_text));
    }

    /**
     * The list is shown when there are stickers or a load-more is running. Otherwise the empty
     * view replaces it.
     */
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
        return new FloatSticker("2_1_1_{stickerID}_0", stickers.get(position));
    }

    @Override
    public void onLoadMore() {
        loadingMore = true;
        loadHistoryStickers();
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


    private class LoadHistoryTask implements Runnable {
        @Override
        public void run() {
            // loadedCount is the offset. If 15 stickers are shown, this asks for pageSize items
            // starting at 15.
            List<Sticker> temp = StickerStore.getInstance().getWhatsappStickers(loadedCount, pageSize);
            if (temp != null) {
                // The first non-null page replaces the immutable empty list. Later pages are
                // appended only once the list holds items.
                if (stickers != null && stickers.size() > 0) {
                    stickers.addAll(temp);
                } else {
                    stickers = temp;
                }
            }
            // 300 is posted even for a null page, so the handler still ends load-more and
            // re-evaluates the empty view.
            if (handler != null) {
                handler.sendEmptyMessage(300);
            }
        }
    }

    /**
     * Because it is static and holds the view weakly, a message still in the queue does not keep
     * the view reachable. Once the view is collected, messages are ignored.
     */
    private static class HistoryStickerHandler extends Handler {
        private WeakReference<HistoryStickerView> owner;

        public HistoryStickerHandler(HistoryStickerView owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (owner != null) {
                HistoryStickerView view = owner.get();
                if (view == null) {
                    return;
                }
                view.updateEmptyView();
                switch (msg.what) {
                    case 300:
                        if (view.stickers != null && view.stickers.size() > 0) {
                            view.adapter.setItems(view.stickers);
                        } else {
                            view.showNoSticker();
                        }
                        // The next fetch starts at this count. A null list keeps the previous
                        // offset.
                        view.loadedCount = view.stickers != null ? view.stickers.size()
                                : view.loadedCount;
                        if (view.loadingMore) {
                            view.recyclerView.setLoadMoreComplement(true);
                            view.loadingMore = false;
                        }
                        break;
                }
            }
        }
    }
}
