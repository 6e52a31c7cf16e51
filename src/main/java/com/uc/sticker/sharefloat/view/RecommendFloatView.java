/*
 * Shows the stickers of one sticker special in the share panel, with a header that offers to
 * download the whole special. The first request fetches the special by id; once loadedCount is
 * above zero, load-more calls only close the indicator. The grid first shows at most seven
 * stickers, and pendingStickers tracks the ones not yet ready on the device. As non-silent
 * downloads finish, each pending sticker is added to the grid; once none remain, the header goes,
 * the full list is shown and the special is saved to StickerStore. Tapping the header starts a
 * download for every sticker of the special.
 */
package com.uc.sticker.sharefloat.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uc.sticker.R;
import com.uc.sticker.adapter.StickerRecyclerAdapter;
import com.uc.sticker.bean.FloatSticker;
import com.uc.sticker.bean.Sticker;
import com.uc.sticker.bean.StickerSpecial;
import com.uc.sticker.download.DownloadTasks;
import com.uc.sticker.download.task.DownloadTask;
import com.uc.sticker.request.StickerSpecialRequest;
import com.uc.sticker.stat.StatisticsHelper;
import com.uc.sticker.manager.StickerStore;
import com.uc.sticker.utils.DialogUtils;
import com.uc.sticker.utils.Logger;
import com.uc.sticker.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

public class RecommendFloatView extends BaseShareFloatView implements View.OnClickListener, PullRefreshRecyclerView.OnLoadMoreListener {
    /**
     * Field initializers run after the base constructor, so this is still null while createAdapter
     * runs; after the first response it holds the full sticker list of the special.
     */
    List<Sticker> stickers = Collections.emptyList();
    /**
     * At most seven stickers, shown in the grid until every sticker is ready.
     */
    List<Sticker> previewStickers;
    /**
     * Stickers of the special not yet ready on the device; null before the first response and
     * again after the last one has finished downloading here.
     */
    private List<Sticker> pendingStickers;
    private LinearLayout downloadAllLayout;
    private ProgressBar loadingBar;
    private ImageView recommendImage;
    private TextView recommendText;
    /**
     * Set in createAdapter during the base constructor; having no initializer, it keeps that
     * value.
     */
    private StickerSpecial stickerSpecial;
    /**
     * True while a pull-to-load-more is in progress; cleared whenever the indicator is closed.
     */
    private boolean loadingMore;

    public RecommendFloatView(Context context, StickerSpecial stickerSpecial) {
        super(context, stickerSpecial);
        loadingMore = false;
    }

    private void loadMoreStickers() {
        // A positive loadedCount means the special has already been fetched, so no second request
        // is made and an open load-more is just closed.
        if (loadedCount > 0) {
            if (loadingMore) {
                recyclerView.setLoadMoreComplement(true);
                loadingMore = false;
            }
        } else {
            // Fetches the special by the id taken from specialInfo; the result arrives in
            // onDataLoaded.
            StickerSpecialRequest.newSpecialRequest(stickerSpecial.getId(), this).enqueue();
        }
    }

    private void onNoStickers() {

    }

    private void updateEmptyView() {
        // The list stays visible while a load-more is pending, even when it is empty.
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
        // position indexes the full stickers list, and shareSticker fills in {stickerID} in the
        // stat key.
        return new FloatSticker("2_5_1_{stickerID}_0", stickers.get(position));
    }

    @Override
    public void onLoadMore() {
        loadingMore = true;
        loadMoreStickers();
    }

    @Override
    protected void setupListeners() {
        recyclerView.setLoadMoreListener(this);
        // The header is on by default; onDataLoaded turns it off when every sticker is already
        // ready.
        adapter.setShowHeader(true);
    }

    @Override
    protected void onDataLoaded(Object result, Object tag, boolean fromCache) {
        super.onDataLoaded(result, tag, fromCache);
        // Only special responses are handled; any other result is ignored.
        if (tag instanceof StickerSpecialRequest && result != null && result instanceof StickerSpecial) {
            StickerSpecial special = (StickerSpecial) result;
            if (special.getStickers() != null) {
                List<Sticker> list = special.getStickers();
                // A later response appends to the existing list; the first one replaces the empty
                // or null list.
                if (stickers != null && stickers.size() > 0) {
                    stickers.addAll(list);
                } else {
                    stickers = list;
                }
                int len = stickers.size();
                updateEmptyView();
                if (stickers != null && len > 0) {
                    previewStickers = new ArrayList<>(7);
                    // The preview takes the first seven: with 10 stickers, indexes 0 to 6; with 5,
                    // all five.
                    if (len > 6) {
                        for (int i = 0; i < 7; i++) {
                            previewStickers.add(stickers.get(i));
                        }
                    } else {
                        previewStickers.addAll(stickers);
                    }
                    adapter.setItems(previewStickers);
                } else {
                    onNoStickers();
                }
                // loadedCount grows by the whole list size, so after the first non-empty response
                // it is positive and loadMoreStickers stops requesting.
                loadedCount = stickers != null ? loadedCount + stickers.size() : loadedCount;
                if (loadingMore) {
                    recyclerView.setLoadMoreComplement(true);
                    loadingMore = false;
                }
                // keep only the stickers that are not downloaded yet
                pendingStickers = new ArrayList<>(len);
                pendingStickers.addAll(stickers);
                ListIterator<Sticker> it = pendingStickers.listIterator();
                Sticker s = null;
                while (it.hasNext()) {
                    s = it.next();
                    // Stickers already ready on the device are dropped, leaving only those the
                    // header would still download.
                    if (DownloadTasks.isStickerReady(context, s)) {
                        it.remove();
                    }
                }
                // With every sticker ready, the special is saved if StickerStore lacks it and no
                // header is shown.
                if (pendingStickers.size() == 0) {
                    if (StickerStore.getInstance().getSpecial(stickerSpecial.getId()) == null) {
                        StickerStore.getInstance().saveSpecial(stickerSpecial);
                    }
                    adapter.setShowHeader(false);
                } else {
                    // header offering to download the whole special
                    final int w = (int) DialogUtils.getDimension(context, R.dimen.float_sticker_share_image_width);
                    final int h = (int) DialogUtils.getDimension(context, R.dimen.float_sticker_share_image_height);

                    // The header size comes from dimension resources, with a 10 dp right margin
                    // and a 13 dp bottom margin.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
                    layoutParams.rightMargin = ScreenUtils.dpToPx(context, 10.0F);
                    layoutParams.bottomMargin = ScreenUtils.dpToPx(context, 13.0F);
                    View headerView = LayoutInflater.from(context).inflate(R.layout.float_sticker_recommend_download_all_layout, null);
                    downloadAllLayout = (LinearLayout) headerView.findViewById(R.id.ll_float_sticker_recommend_download_all);
                    // Header clicks go to onClick, which starts the downloads.
                    downloadAllLayout.setOnClickListener(this);
                    loadingBar = (ProgressBar) headerView.findViewById(R.id.pb_float_share_loading);
                    recommendImage = (ImageView) headerView.findViewById(R.id.iv_float_share_recommend);
                    recommendText = (TextView) headerView.findViewById(R.id.tv_float_share_recommend);
                    headerView.setLayoutParams(layoutParams);
                    adapter.setHeaderView(headerView);
                }
            }
        }
    }

    @Override
    protected void createAdapter() {
        if (specialInfo != null && specialInfo instanceof StickerSpecial) {
            stickerSpecial = (StickerSpecial) specialInfo;
            adapter = new StickerRecyclerAdapter(context, stickers,
                    200, "SHARE_FLOAT_TAB_RECOMMEND", stickerSpecial.getId());
        }
    }

    @Override
    protected void loadData() {
        loadMoreStickers();
    }

    @Override
    protected void onDownloadUpdate(DownloadTask task, int state) {
        super.onDownloadUpdate(task, state);
        // Non-silent tasks move pending stickers into the grid; silent ones only refresh the
        // preview cells.
        if (!task.isSilentDownload()) {
            if (pendingStickers != null) {
                ListIterator<Sticker> it = pendingStickers.listIterator();
                while (it.hasNext()) {
                    Sticker s = it.next();
                    // Tasks are matched to stickers by comparing the task download URL with the
                    // sticker's stat picture URL.
                    if (s.getStatPictureUrl().equals(task.getDownloadUrl())) {
                        if (DownloadTasks.isTerminalStatus(state)) {
                            Logger.logDebug("devtag", "下载了:" + task.getDownloadUrl());
                            // The sticker is inserted at position itemCount - 1; removing it from
                            // the pending list means each sticker is added only once.
                            adapter.addItem(s, adapter.getItemCount() - 1);
                            it.remove();
                        }
                    }
                }
                // After the last pending sticker finishes, the header goes, the grid switches from
                // the preview to the full list and the special is saved; nulling the list makes
                // later tasks skip this branch.
                if (pendingStickers.size() == 0) {
                    Logger.logDebug("devtag", "下载完成了");
                    adapter.setShowHeader(false);
                    adapter.setItems(stickers);
                    StickerStore.getInstance().saveSpecial(stickerSpecial);
                    pendingStickers = null;
                }
            }
        } else {
            if (previewStickers != null && previewStickers.size() > 0) {
                for (Sticker s : previewStickers) {
                    if (s.getStatPictureUrl().equals(task.getDownloadUrl())) {
                        // State 5 of a preview sticker's task triggers a full refresh of the grid.
                        if (5 == state) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_float_sticker_recommend_download_all:
                // The header switches to a progress state: spinner and text shown, image hidden.
                loadingBar.setVisibility(VISIBLE);
                recommendImage.setVisibility(GONE);
                recommendText.setVisibility(VISIBLE);
                recommendText.setText(DialogUtils.getString(context, R.string.float_sticker_downloading_text));
                // Every sticker of the special is queued, including ones already ready, each
                // tagged with the special id and an entrance key built from the special and
                // sticker ids.
                for (Sticker s : stickers) {
                    s.shareSpecialId = stickerSpecial.getId();
                    DownloadTasks.downloadSticker(s, StatisticsHelper.buildEntranceKey(2, stickerSpecial.getId(), s.getId()), false);
                }
                break;
            default:
                break;
        }

    }
}
