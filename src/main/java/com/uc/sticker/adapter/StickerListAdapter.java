/*
 * Shows stickers in a three-column grid of StickerImageView cells and acts as their listener. A
 * tap opens a detail screen through SubActivity, passing the full list, the tapped position and
 * the statistics codes. The click, download and share codes are rebuilt on every bind from the
 * sticker type, push source, album id and banner, then handed to the cell. Each cell's downloaded
 * marker is set from DownloadTasks. When hasFooter is set, a FooterView with a spinning image
 * takes the place of the last position.
 */
package com.uc.sticker.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.uc.sticker.R;
import com.uc.sticker.bean.BannerBean;
import com.uc.sticker.bean.Sticker;
import com.uc.sticker.download.DownloadTasks;
import com.uc.sticker.ui.activity.SubActivity;
import com.uc.sticker.ui.widget.FooterView;
import com.uc.sticker.ui.widget.stickerimage.StickerImageView;
import com.uc.sticker.ui.widget.stickerimage.StickerItemListener;
import com.uc.sticker.utils.DialogUtils;
import com.uc.sticker.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class StickerListAdapter extends BaseAdapter implements
        StickerItemListener {

    /**
     * Cell size in pixels. Both constructors set the height equal to the width, so cells are
     * square.
     */
    private int itemWidth;
    private int itemHeight;
    private ArrayList<Sticker> stickers = new ArrayList<Sticker>();
    Context context;
    private boolean hasFooter = false;
    private FooterView footerView;

    /**
     * The last sticker whose download button was pressed, set by onDownloadClick and read through
     * getSelectedSticker. It is null until the first press.
     */
    private Sticker selectedSticker;

    private String stickerType;
    private int albumId = 0;

    private BannerBean banner;

    /**
     * Stat code strings that stay empty when no branch of buildStatCodes matches. Placeholders
     * such as {optype} and {pubID} are not replaced in this class.
     */
    private String clickStat = "";
    private String shareStat = "";
    private String downloadStat = "";
    String pushTitle;
    String pushSource;   // push


    public StickerListAdapter(Context context, BannerBean banner, String stickerType, int albumId) {
        super();
        this.banner = banner;
        int width = (int) context.getResources().getDimension(R.dimen.sticker_gridview_spacing);
        int itemWidthTotal = ScreenUtils.getScreenWidth(context);
        int spaceing = ScreenUtils.dpToPx(context, 6.66f);
        //减去单个item间距
        itemWidthTotal = itemWidthTotal - width * 2 - spaceing * 2;  // 三个item共有两个空隙
        // For example, with 30px side spacing and a 20px gap on a 1080px screen, each cell is
        // (1080 - 60 - 40) / 3 = 326px after integer division.
        itemWidth = itemWidthTotal / 3;
        itemHeight = itemWidth;
        this.context = context;
        this.stickerType = stickerType;
        this.albumId = albumId;

    }

    /**
     * In the push constructor, albumId stays 0 and banner stays null, and the gap uses 10dp
     * instead of 6.66dp, so cells come out slightly narrower.
     */
    public StickerListAdapter(Context context, String mPushSource, String mStickerType) {
        super();
        int width = (int) context.getResources().getDimension(R.dimen.sticker_gridview_spacing);
        int itemWidthTotal = ScreenUtils.getScreenWidth(context);
        int spaceing = ScreenUtils.dpToPx(context, 10f);  // item之间间距
        //减去单个item间距
        itemWidthTotal = itemWidthTotal - width * 2 - spaceing * 2;  // 三个item共有两个空隙
        itemWidth = itemWidthTotal / 3;
        itemHeight = itemWidth;
        this.context = context;
        this.pushSource = mPushSource;
        this.stickerType = mStickerType;
    }

    /**
     * Takes the first matching branch in order. TOP, NEW and recom apply only when there is no
     * push source, and the push check is reached only if no type branch matched. stickerType must
     * be non-null, because the first test calls a method on it. Only the album-type tests ignore
     * case.
     */
    private void buildStatCodes() {
        if (stickerType.equalsIgnoreCase("TOP")
                && TextUtils.isEmpty(pushSource)) {
            clickStat = "90_2_{optype}_0_0";
            downloadStat = "90_2_1_0_{pubID}";
            shareStat = "90_2_2_0_{pubID}";
        } else if (stickerType.equalsIgnoreCase("NEW")
                && TextUtils.isEmpty(pushSource)) {
            clickStat = "90_3_{optype}_0_0";
            downloadStat = "90_3_1_0_{pubID}";
            shareStat = "90_3_2_0_{pubID}";
        } else if (stickerType.equalsIgnoreCase("recom")
                && TextUtils.isEmpty(pushSource)) {
            clickStat = "90_1_{optype}_0_0";
            downloadStat = "90_1_1_0_{pubID}";
            shareStat = "90_1_2_0_{pubID}";
        } else if (stickerType.equalsIgnoreCase("stickerHomeAlbum")) {
            // The album id is spliced in now; albumId 7 gives 90_5_{optype}_7_0.
            clickStat = "90_5_{optype}_{albumid}_0".replace("{albumid}",
                    String.valueOf(albumId));
            downloadStat = "90_5_1_{albumid}_{pubID}".replace("{albumid}",
                    String.valueOf(albumId));
            shareStat = "90_5_2_{albumid}_{pubID}".replace("{albumid}",
                    String.valueOf(albumId));
        } else if (stickerType.equalsIgnoreCase("ALBUM")) {
            clickStat = "90_9_{optype}_{albumid}_0".replace("{albumid}",
                    String.valueOf(albumId));
            downloadStat = "90_9_1_{albumid}_{pubID}".replace("{albumid}",
                    String.valueOf(albumId));
            shareStat = "90_9_2_{albumid}_{pubID}".replace("{albumid}",
                    String.valueOf(albumId));
        } else if (stickerType.equals("stickerHomeBannerAlbum") && banner == null) {
            // Without a banner, the {bannerID} placeholder stays in the download and share codes,
            // and clickStat takes the 90_13 form.
            clickStat = "90_13_{optype}_{albumid}_0".replace("{albumid}", String.valueOf(albumId));
            downloadStat = "8_{bannerID}_{albumID}_1_{pubID}".replace("{albumID}", String.valueOf(albumId));
            shareStat = "8_{bannerID}_{albumID}_0_{pubID}".replace("{albumID}", String.valueOf(albumId));
        } else if ("stickerHomeBannerAlbum".equals(stickerType) && banner != null) {
            // With a banner, both ids are filled in; banner id 3 and album 7 give 8_3_7_1_{pubID}.
            // clickStat is not assigned here, so it keeps whatever it held before, which is empty
            // at first.
            downloadStat = "8_{bannerID}_{albumID}_1_{pubID}".replace("{bannerID}", String.valueOf(banner.id)).
                    replace("{albumID}", String.valueOf(albumId));

            shareStat = "8_{bannerID}_{albumID}_0_{pubID}".replace("{bannerID}", String.valueOf(banner.id)).
                    replace("{albumID}", String.valueOf(albumId));

        } else if ("stickerhomebanneralbum".equals(stickerType)) {   // banner
            // Matches only the all-lowercase spelling, because the two branches above compare the
            // mixed-case name case-sensitively.
            downloadStat = "10_0_0_0_3";
            shareStat = "10_0_0_0_2";
        } else if ("sticker_push_list".equals(pushSource)) {  // push
            // Reached only when no type branch matched, for example a TOP list whose push source
            // is sticker_push_list.
            downloadStat = "11_0_0_0_3";
            shareStat = "11_0_0_0_2";
        }
    }

    public void clearStickers() {
        stickers.clear();
        // Dropping footerView makes the next footer bind create a fresh one; no redraw is
        // requested here.
        footerView = null;
    }

    @Override
    public void onItemClick(View view, int position) {
        Bundle bundle = new Bundle();
        bundle.putString("sticker_type", stickerType);
        bundle.putParcelableArrayList("sticker_list", stickers);
        bundle.putInt("sticker_position", position);


        // These are the codes from the latest bind, because buildStatCodes runs in getView and not
        // here.
        bundle.putString("key_click_f", clickStat);
        bundle.putString("key_down_f", downloadStat);

        bundle.putString("key_push_title", pushTitle);
        bundle.putString("key_share_f", shareStat);

        SubActivity.startWithFragment(context, 81,
                bundle);
    }

    /**
     * Checkbox changes are ignored; getView hides the checker on every cell anyway.
     */
    @Override
    public void onCheckerChanged(View view, Sticker sticker, boolean isChecked,
                                 int position) {
    }

    @Override
    public void onDownloadClick(Sticker sticker) {
        this.selectedSticker = sticker;
    }

    public void setPushTitle(String title) {
        pushTitle = title;
    }

    /**
     * Copies the data into the adapter's own list. Null or empty data is ignored, and the old
     * stickers stay.
     */
    public void setStickers(List<Sticker> data) {
        if (data != null && data.size() > 0) {
            stickers.clear();
            stickers.addAll(data);
            notifyDataSetChanged();
        }
    }

    public Sticker getSelectedSticker() {
        return selectedSticker;
    }

    @Override
    public int getCount() {
        return stickers.size();
    }

    @Override
    public Object getItem(int position) {
        return stickers != null ? stickers.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StickerImageView stickerImageView;
        // The footer takes over position stickers.size() - 1 instead of adding a slot, since
        // getCount returns only the list size.
        if (hasFooter && position == stickers.size() - 1) {
            if (footerView == null) {
                footerView = new FooterView(parent.getContext());
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        ScreenUtils.getScreenWidth(context), AbsListView.LayoutParams.WRAP_CONTENT);
                footerView.setLayoutParams(params);
            }
            footerView.getLoadingImageView().clearAnimation();
            DialogUtils.startSpinning(footerView.getLoadingImageView());
            convertView = footerView;
        } else {
            // New cells get square container params and this adapter as listener once; recycled
            // cells keep both through the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.sticker_item_layout, null);
                stickerImageView = (StickerImageView) convertView
                        .findViewById(R.id.stickerImage);
                stickerImageView.setCheckerVisible(false);

                stickerImageView.setImageContainerParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));
                convertView.setTag(stickerImageView);
                stickerImageView.setListener(this);
            } else {
                stickerImageView = (StickerImageView) convertView.getTag();
            }
            // Rebuilt on every bind, so a change of type, push source or album between binds is
            // picked up.
            buildStatCodes();
            stickerImageView.setPubParams(clickStat, downloadStat, shareStat);
            stickerImageView.setPushTitle(pushTitle);
            Sticker sticker = stickers.get(position);
            if (sticker != null) {
                stickerImageView.setSticker(sticker, itemWidth, itemHeight, position, stickerType);
                stickerImageView.setCheckerVisible(false);
                // Whether the sticker is already downloaded is checked again on every bind, so the
                // marker follows downloads that finish later.
                stickerImageView.setStickerDownloadedImageVisible(DownloadTasks.isStickerReady(context, sticker));
            }
        }
        return convertView;
    }
}
