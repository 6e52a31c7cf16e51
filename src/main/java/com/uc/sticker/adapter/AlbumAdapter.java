/*
 * Feeds a list widget with album rows built from StickerSpecial entries: each row inflates an item
 * layout, keeps its views in a holder, loads the album picture through Glide and shows the name
 * and a picture count. One lazily created FooterView with a spinning loading image can stand in
 * for the row at index items.size(). setItems swaps the backing list and asks the widget to
 * redraw.
 */
package com.uc.sticker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.uc.sticker.R;
import com.uc.sticker.bean.StickerSpecial;
import com.uc.sticker.ui.widget.FooterView;
import com.uc.sticker.utils.DialogUtils;
import com.uc.sticker.utils.ScreenUtils;
import com.uc.sticker.utils.image.RecyclingImageView;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends BaseAdapter {

    /**
     * Backing list, replaced by reference in setItems; it must not be null, because getCount calls
     * size() on it.
     */
    private List<StickerSpecial> items = new ArrayList<StickerSpecial>();
    /**
     * Both flags start false. getCount adds the extra slot only when hasMore is true, while
     * getView draws the footer only when showFooter is true, so both must be set for that slot to
     * show as a footer.
     */
    private boolean showFooter = false;
    private boolean hasMore = false;
    private FooterView footerView;
    private Context context;

    public AlbumAdapter(Context context) {
        super();
        this.context = context;
    }

    public void setItems(List<StickerSpecial> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return hasMore ? items.size() + 1 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position index itself, not the StickerSpecial at it.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumViewHolder holder;
        // The footer takes the slot just past the last item; with 5 items, that is position 5.
        if (showFooter && position == items.size()) {
            if (footerView == null) {
                footerView = new FooterView(parent.getContext());
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        ScreenUtils.getScreenWidth(context), AbsListView.LayoutParams.WRAP_CONTENT);
                footerView.setLayoutParams(params);
            }
            // Stops any running animation on the loading image before DialogUtils.startSpinning is
            // applied again on each bind.
            footerView.getLoadingImageView().clearAnimation();
            DialogUtils.startSpinning(footerView.getLoadingImageView());
            convertView = footerView;
        } else {
            // A recycled footer carries no AlbumViewHolder tag, so it cannot be reused as an item
            // row and a fresh row is inflated instead.
            if (convertView == null || convertView == footerView) {
                holder = new AlbumViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.sticker_album_item_layout,
                        null, false);
                holder.image = (RecyclingImageView) convertView.findViewById(R.id.album_image);
                holder.name = (TextView) convertView.findViewById(R.id.album_name);
                holder.count = (TextView) convertView.findViewById(R.id.sticker_num);
                convertView.setTag(holder);
            } else {
                holder = (AlbumViewHolder) convertView.getTag();
            }
            StickerSpecial info = items.get(position);
            if (info != null && holder != null) {
				holder.name.setText(info.getName());
                Glide.with(context).load(info.getPictureUrl())
                        .placeholder(R.drawable.sticker_default_icon)
                        .into(holder.image);
                // The count is shown followed by P; a count of 12 becomes "12P".
                holder.count.setText(info.getCount() + "P");
            }
        }
        return convertView;
    }

    /**
     * Holds the row's views so that recycled rows skip findViewById.
     */
    private static class AlbumViewHolder {

        RecyclingImageView image;
        TextView name;
        TextView count;
    }

}
