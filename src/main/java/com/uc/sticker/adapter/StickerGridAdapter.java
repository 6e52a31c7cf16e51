/*
 * Shows stickers in a grid and hands sticker clicks, checkbox changes and download clicks back to
 * itself as the listener of every StickerImageView it builds. The constructor sizes three square
 * cells per row from the screen width. The caller supplies the sticker list, and getView draws a
 * spinning footer at the slot after the last sticker when that is switched on. Each cell, and each
 * click that opens the detail screen, gets three stats keys chosen from stickerType and source.
 * Checked stickers collect in selectedStickers until clearSelection is called.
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

public class StickerGridAdapter extends BaseAdapter implements StickerItemListener {

    /**
     * Holds the inflated StickerImageView so that recycled rows skip findViewById; getView stores
     * it as the view's tag.
     */
    public static class ViewHolder {
        StickerImageView imageView;
    }

    Context context;
    private int itemSize;
    /** The params for the sticker in grid item. */
    private LinearLayout.LayoutParams itemParams;
    private String stickerType;
    /**
     * Replaced by reference in setStickers and in the list constructor, so the adapter then holds
     * the caller's own list rather than a copy.
     */
    private ArrayList<Sticker> stickers = new ArrayList<Sticker>();
    private FooterView footerView;
    /**
     * Read by getView to decide whether the slot at stickers.size() is drawn as the footer.
     */
    private boolean footerVisible = false;
    /**
     * Only this flag makes getCount add the extra footer slot; footerVisible alone does not change
     * the count.
     */
    private boolean hasFooter = false;
    private long collectId;
    /**
     * Holds each checked sticker once and never holds null; onCheckerChanged keeps it up to date.
     */
    private List<Sticker> selectedStickers;
    private Sticker currentSticker;
    private String pushTitle;
    private String source;

    public StickerGridAdapter(Context context, String stickerType, String source) {
        // Reads the grid spacing in pixels and uses it once on each side of the row.
        int margin = (int) context.getResources().getDimension(
                R.dimen.sticker_gridview_spacing_20dp);
        // Takes away two spacings and two 10dp gaps, then splits the rest into three columns with
        // integer division. For example, a 1080px screen with a 60px spacing and 10dp equal to
        // 30px gives (1080 - 120 - 60) / 3 = 300px.
        itemSize = (ScreenUtils.getScreenWidth(context) - 2 * margin - ScreenUtils.dpToPx(context,
                10) * 2) / 3;

        itemParams = new LinearLayout.LayoutParams(itemSize, itemSize);

        this.context = context;
        this.stickerType = stickerType;
        this.source = source;

        selectedStickers = new ArrayList<Sticker>();
    }

    public StickerGridAdapter(Context context, ArrayList<Sticker> list, String stickerType,
            String source) {
        // Runs the sizing and setup first, then replaces the empty default list with the given
        // one.
        this(context, stickerType, source);
        this.stickers = list;
    }

    public void clear() {
        // Empties the held list in place, which empties the caller's list when one was passed in.
        // It also drops the footer so that the next footer is built again.
        this.stickers.clear();

        footerView = null;
    }

    public void setCollectId(long collectId) {
        this.collectId = collectId;
    }

    @Override
    public void onItemClick(View view, int position) {
        Bundle bundle = new Bundle();
        bundle.putString("sticker_type", stickerType);
        // The match is case-sensitive and covers only "CATEGORY"; "CATEGORY_NEW" gets category
        // stats keys below but no collect id.
        if (stickerType.equals("CATEGORY")) {
            bundle.putLong("sticker_collect_id", collectId);
        }

        String key_click_f = "";
        String key_down_f = "";
        String key_share_f = "";

        // TOP and NEW get their keys only when no source is set; with a source they fall through
        // to the last branch.
        if (stickerType.equals("TOP")
                && TextUtils.isEmpty(this.source)) {
            key_click_f = "90_6_1_0_0";
            key_down_f = "90_6_1_0_{pubID}";
            key_share_f = "90_6_2_0_{pubID}";
        } else if (stickerType.equals("NEW")
                && TextUtils.isEmpty(this.source)) {
            key_click_f = "90_7_1_0_0";
            key_down_f = "90_7_1_0_{pubID}";
            key_share_f = "90_7_2_0_{pubID}";
        } else if (stickerType.equals("CATEGORY")
                || stickerType.equals("CATEGORY_NEW")) {
            // Only the category id is filled in here; the {pubID} placeholder is left in the
            // download and share keys as it is.
            key_click_f = "90_8_1_{categoryid}_0".replace("{categoryid}", String.valueOf(collectId));
            key_down_f = "90_8_1_{categoryid}_{pubID}".replace("{categoryid}", String.valueOf(collectId));
            key_share_f = "90_8_2_{categoryid}_{pubID}".replace("{categoryid}", String.valueOf(collectId));
        } else if (stickerType.equalsIgnoreCase("stickerHomeCategory")
                || "sticker_home_category_new"
                        .equalsIgnoreCase(stickerType)) {
            String statsKeyClickF = "90_4_{optype}_{categoryid}_0";
            statsKeyClickF = statsKeyClickF.replace("{categoryid}", String.valueOf(collectId));
            // The {optype} placeholder is always filled with 1, which makes the click key the same
            // shape as the download key.
            statsKeyClickF = statsKeyClickF.replace("{optype}", String.valueOf(1));
            key_click_f = statsKeyClickF;

            String statsKeyDownF = "90_4_1_{categoryid}_{pubID}";
            statsKeyDownF = statsKeyDownF.replace("{categoryid}", String.valueOf(collectId));
            key_down_f = statsKeyDownF;

            String statsKeyShareF = "90_4_2_{categoryid}_{pubID}";
            statsKeyShareF = statsKeyShareF.replace("{categoryid}", String.valueOf(collectId));
            key_share_f = statsKeyShareF;
        } else {
            // In this branch only the "sticker_push_list" source gets keys, and its click key
            // stays empty; any other source leaves all three keys empty.
            if ("sticker_push_list".equalsIgnoreCase(source)) {
                key_down_f = "11_0_0_0_3";
                key_share_f = "11_0_0_0_2";
            }
        }

        bundle.putString("key_click_f", key_click_f);
        bundle.putString("key_down_f", key_down_f);
        bundle.putString("key_share_f", key_share_f);
        bundle.putString("key_push_title", pushTitle);

        bundle.putParcelableArrayList("sticker_list", stickers);
        bundle.putInt("sticker_position", position);

        SubActivity.startWithFragment(context, 81, bundle);
    }

    @Override
    public void onCheckerChanged(View view, Sticker sticker, boolean isChecked,
            int position) {
        // Adds a sticker only when it is checked, non-null and not already present, so the list
        // never gets duplicates.
        if (isChecked && !this.selectedStickers.contains(sticker) && sticker != null) {
            this.selectedStickers.add(sticker);
        }
        if (!isChecked && this.selectedStickers.contains(sticker)) {
            this.selectedStickers.remove(sticker);
        }
        // Redraws the grid so that cells show the new selection state.
        notifyDataSetChanged();
    }

    @Override
    public void onDownloadClick(Sticker sticker) {
        // Only records the sticker; getCurrentSticker hands it back to the caller later.
        this.currentSticker = sticker;
    }

    public void setPushTitle(String pushTitle) {
        this.pushTitle = pushTitle;
    }

    public void setStickers(ArrayList<Sticker> list) {
        this.stickers = list;
        this.notifyDataSetChanged();
    }

    public void setFooterVisible(boolean footerVisible) {
        this.footerVisible = footerVisible;
    }

    public int getStickerCount() {
        return stickers != null ? stickers.size() : 0;
    }

    public List<Sticker> getSelectedStickers() {
        // Returns the live list, so changes the caller makes show up in the adapter.
        return this.selectedStickers;
    }

    public void clearSelection() {
        if (this.selectedStickers != null) {
            this.selectedStickers.clear();
        }
    }

    public Sticker getCurrentSticker() {
        return this.currentSticker;
    }

    @Override
    public int getCount() {
        // A null list gives 0; otherwise the count is the sticker count, plus one for the footer
        // when hasFooter is set.
        return stickers == null ? 0 : hasFooter ? stickers.size() + 1 : stickers.size();
    }

    @Override
    public Object getItem(int position) {
        // Throws for the footer position or any position outside the list range when the list is
        // non-null.
        return stickers != null ? stickers.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // show footer view if hasMore
        if (footerVisible && position == stickers.size()) {
            // Builds the footer once, sized to the full screen width so it spans the row, and
            // reuses it until clear().
            if (footerView == null) {
                footerView = new FooterView(parent.getContext());
                final AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                        ScreenUtils.getScreenWidth(context), LinearLayout.LayoutParams.WRAP_CONTENT);

                footerView.setLayoutParams(layoutParams);
            }

            // Clears any earlier animation before starting the spin again, so animations do not
            // stack when the footer is rebound.
            footerView.getLoadingImageView().clearAnimation();
            DialogUtils.startSpinning(footerView.getLoadingImageView());

            return footerView;
        }

        StickerGridAdapter.ViewHolder holder;
        // A recycled footer has no ViewHolder tag, so a fresh cell is inflated rather than reused.
        if (convertView == null || convertView == this.footerView) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.sticker_top_new_item, null);

            holder.imageView = (StickerImageView) convertView.findViewById(R.id.sivStickerImage);
            holder.imageView.setImageContainerParams(itemParams);
            convertView.setTag(holder);
            // Sends all item callbacks from this cell to the adapter's StickerItemListener
            // methods.
            holder.imageView.setListener(this);
        } else {
            holder = (StickerGridAdapter.ViewHolder) convertView.getTag();
        }

        Sticker sticker = this.stickers.get(position);

        String key_click_f = "";
        String key_down_f = "";
        String key_share_f = "";

        // Picks the same keys as onItemClick, but here matching ignores case.
        if (stickerType.equalsIgnoreCase("TOP")
                && TextUtils.isEmpty(this.source)) {
            key_click_f = "90_6_1_0_0";
            key_down_f = "90_6_1_0_{pubID}";
            key_share_f = "90_6_2_0_{pubID}";
        } else if (stickerType.equalsIgnoreCase("NEW")
                && TextUtils.isEmpty(this.source)) {
            key_click_f = "90_7_1_0_0";
            key_down_f = "90_7_1_0_{pubID}";
            key_share_f = "90_7_2_0_{pubID}";
        } else if (stickerType.equalsIgnoreCase("CATEGORY")
                || stickerType.equalsIgnoreCase("CATEGORY_NEW")) {
            key_click_f = "90_8_1_{categoryid}_0".replace("{categoryid}", String.valueOf(collectId));
            key_down_f = "90_8_1_{categoryid}_{pubID}".replace("{categoryid}", String.valueOf(collectId));
            key_share_f = "90_8_2_{categoryid}_{pubID}".replace("{categoryid}", String.valueOf(collectId));
        } else if (stickerType.equalsIgnoreCase("stickerHomeCategory")
                || "sticker_home_category_new"
                        .equalsIgnoreCase(stickerType)) {
            String statsKeyClickF = "90_4_{optype}_{categoryid}_0";
            statsKeyClickF = statsKeyClickF.replace("{categoryid}", String.valueOf(collectId));
            statsKeyClickF = statsKeyClickF.replace("{optype}", String.valueOf(1));
            key_click_f = statsKeyClickF;

            String statsKeyDownF = "90_4_1_{categoryid}_{pubID}";
            statsKeyDownF = statsKeyDownF.replace("{categoryid}", String.valueOf(collectId));
            key_down_f = statsKeyDownF;

            String statsKeyShareF = "90_4_2_{categoryid}_{pubID}";
            statsKeyShareF = statsKeyShareF.replace("{categoryid}", String.valueOf(collectId));
            key_share_f = statsKeyShareF;
        } else {
            if ("sticker_push_list".equalsIgnoreCase(source)) {
                key_down_f = "11_0_0_0_3";
                key_share_f = "11_0_0_0_2";
            }
        }

        holder.imageView.setPubParams(key_click_f, key_down_f, key_share_f);
        holder.imageView.setPushTitle(pushTitle);

        // Runs before the null check, so the download badge is set even when the entry is null.
        holder.imageView.setStickerDownloadImageVisible(DownloadTasks.isStickerReady(context, sticker));

        if (sticker != null) {
            // Always passes "NEW" and a square itemSize, whatever stickerType is.
            holder.imageView.setSticker(sticker, itemSize, itemSize, position, "NEW");

            // A status of 1 draws the cell as selected; any other value clears it, so a recycled
            // cell keeps no earlier state.
            if (sticker.getStickerStatus() == 1) {
                holder.imageView.setImageSelected(true);
            } else {
                holder.imageView.setImageSelected(false);
            }

            // Stickers flagged for multiple download get their checkbox disabled.
            if (sticker.isAddMulitipleDownload) {
                holder.imageView.setCheckerEnable(false);
            } else {
                holder.imageView.setCheckerEnable(true);
            }
        }

        return convertView;
    }

}
