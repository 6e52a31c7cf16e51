/*
 * Supplies sticker thumbnails to a RecyclerView, with item creation and binding routed here from
 * HeaderFooterAdapter. A thumbnail is shown only when the sticker's download file exists.
 * Otherwise, the sticker is tagged with a shareSpecialId chosen by tab key and passed to
 * DownloadTasks. A download task whose recorded file is gone is removed first. Every item shares
 * one layout-params object sized from a dimension resource, with an 8dp right margin.
 */
package com.uc.sticker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.uc.sticker.R;
import com.uc.sticker.bean.Sticker;
import com.uc.sticker.download.DownloadTasks;
import com.uc.sticker.download.task.DownloadManager;
import com.uc.sticker.utils.DialogUtils;
import com.uc.sticker.utils.ScreenUtils;

import java.io.File;
import java.util.List;

/**
 * 分享小框贴纸适配器
 */

public class StickerRecyclerAdapter extends HeaderFooterAdapter<Sticker> {

    private RequestManager imageLoader;
    private int imageWidth;
    private int imageHeight;
    private String tabKey;
    private int tabType;
    private int recommendId;

    private boolean newTabShown;
    private boolean topTabShown;

    private RelativeLayout.LayoutParams itemLayoutParams;

    public StickerRecyclerAdapter(Context context, List<Sticker> data, int tabType, String tabKey) {
        super(context, data);
        this.tabType = tabType;
        this.tabKey = tabKey;
        this.imageLoader = Glide.with(this.context);
        this.imageWidth = (int) DialogUtils.getDimension(this.context, R.dimen.float_sticker_share_image_width);
        // The height also reads the width dimension, so thumbnails are square.
        this.imageHeight = (int) DialogUtils.getDimension(this.context, R.dimen.float_sticker_share_image_width);
        this.itemLayoutParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
        this.itemLayoutParams.rightMargin = ScreenUtils.dpToPx(this.context, 8.0F);
    }

    public StickerRecyclerAdapter(Context context, List<Sticker> data, int tabType, String tabKey, int recommendId) {
        this(context, data, tabType, tabKey);
        this.recommendId = recommendId;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders of any other type are left unbound.
        if (holder instanceof StickerViewHolder) {
            bindSticker(((StickerViewHolder) holder), items.get(position));
        }
    }

    private void bindSticker(StickerViewHolder holder, Sticker sticker) {
        final String path = sticker.getStickerDownloadFilePath();
        // When a recorded path has no file behind it, the sticker's download task is removed by
        // stat picture URL before the branches below decide what to show or download.
        if (!TextUtils.isEmpty(path) && !new File(path).exists()) {
            DownloadManager.getInstance().deleteTaskByUrl(sticker.getStatPictureUrl(), false);
        }
        // Only stickers already on disk get an image, loaded from the local file at the fixed
        // thumbnail size.
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            imageLoader.load(path).override(imageWidth, imageHeight).placeholder(R.drawable.sticker_default_icon).into(holder.thumbnail);
        } else if ("SHARE_FLOAT_TAB_NEW".equals(tabKey)) {
            if (!newTabShown) {
                newTabShown = true;
            }
            // New-tab stickers are tagged -1000 and top-tab stickers -2000. Recommend-tab stickers
            // take recommendId, which stays 0 when the four-argument constructor was used.
            sticker.shareSpecialId = -1000;
            DownloadTasks.downloadStickerIfNeeded(sticker, false);
        } else if ("SHARE_FLOAT_TAB_TOP".equals(tabKey)) {
            if (!topTabShown) {
                topTabShown = true;
            }
            sticker.shareSpecialId = -2000;
            DownloadTasks.downloadStickerIfNeeded(sticker, false);
        } else if ("SHARE_FLOAT_TAB_RECOMMEND".equals(tabKey)) {
            sticker.shareSpecialId = recommendId;
            DownloadTasks.downloadStickerIfNeeded(sticker, false);
        }
    }

    /**
     * The item is inflated without a parent, so its size and margin come only from
     * itemLayoutParams set in the holder.
     */
    protected HeaderFooterAdapter<Sticker>.ItemHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(context).inflate(R.layout.float_sticker_share_item_layout,
                null);
        return new StickerViewHolder(item);
    }

    private class StickerViewHolder extends HeaderFooterAdapter<Sticker>.ItemHolder {

        private ImageView thumbnail;

        public StickerViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_float_share_sticker);
            // Every holder receives the same params instance, so all items share one size and
            // margin.
            itemView.setLayoutParams(itemLayoutParams);
        }
    }

}
