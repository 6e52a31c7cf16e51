/*
 * Lays out sticker categories as a three-column grid of square cells, each showing a Glide-loaded
 * picture, the category name and a watermark strip along the bottom of the picture. The cell size
 * is computed once in the constructor from screen width, padding and spacing. Shared layout-param
 * objects are then applied to every newly inflated cell. A lazily created FooterView with a
 * spinning image can replace the cell just past the last category.
 */
package com.uc.sticker.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.uc.sticker.R;
import com.uc.sticker.bean.StickerCategory;
import com.uc.sticker.ui.widget.FooterView;
import com.uc.sticker.utils.DialogUtils;
import com.uc.sticker.utils.ScreenUtils;

import java.util.List;

public class StickerCategoryAdapter extends BaseAdapter {

    Context context;
    private List<StickerCategory> categories;
    /**
     * showFooter controls whether the footer is drawn, and hasMore controls whether getCount adds
     * its slot. Both start false, and setShowFooter alone does not grow the count.
     */
    private boolean showFooter = false;
    private boolean hasMore = false;
    private FooterView footerView;
    private int itemSize;
    private LinearLayout.LayoutParams itemParams;
    FrameLayout.LayoutParams watermarkParams;  //sticker水印区域高度

    public StickerCategoryAdapter(Context context) {
        int padding = (int) context.getResources().getDimension(R.dimen.sticker_gridview_spacing_20dp);
        int w = ScreenUtils.getScreenWidth(context);
        int spaceing = ScreenUtils.dpToPx(context, 6.66f);
        // Fits three columns with two gaps and padding on both sides. For example, with 40px
        // padding and a 20px gap on a 1080px screen, the cell is (1080 - 80 - 40) / 3 = 320px.
        itemSize = (w - padding * 2 - spaceing * 2) / 3;
        itemParams = new LinearLayout.LayoutParams(itemSize, itemSize);

        //sticker水印区域高度
        watermarkParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                (int) (itemSize / 260f * 23f));
        // The strip height keeps a 23:260 ratio to the cell; a 320px cell gives (int)(320 / 260f *
        // 23f) = 28px. BOTTOM gravity pins the strip to the lower edge.
        watermarkParams.gravity = Gravity.BOTTOM;

        this.context = context;
    }

    public int getCategoryCount() {
        // Counts only the real categories and leaves out any footer slot; returns zero before
        // setCategories is called.
        return categories != null ? categories.size() : 0;
    }

    public void setCategories(List<StickerCategory> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    @Override
    public int getCount() {
        // With a null list, the grid is empty instead of throwing.
        return categories == null ? 0 : (hasMore ? categories.size() + 1 : categories.size());
    }

    @Override
    public Object getItem(int position) {
        return categories != null ? categories.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryViewHolder holder;
        // The footer slot is position categories.size(); with 9 categories, that is position 9.
        if (showFooter && position == categories.size()) {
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
            // A recycled footer has no CategoryViewHolder tag, so a fresh cell is inflated in its
            // place.
            if (convertView == null || convertView == footerView) {
                holder = new CategoryViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.sticker_category_item, null);
                holder.image = (ImageView) convertView.findViewById(R.id.ivStickerImage);
                // All cells share the same itemParams and watermarkParams objects from the
                // constructor.
                convertView.findViewById(R.id.flImageStickerContainer).setLayoutParams(itemParams);
                holder.name = (TextView) convertView.findViewById(R.id.tvCategoryName);
                holder.watermark = (FrameLayout) convertView.findViewById(R.id.fl_water_mark_shade);
                holder.watermark.setLayoutParams(watermarkParams);    //“Sticker”水印区域高度大小


                convertView.setTag(holder);
            } else {
                holder = (CategoryViewHolder) convertView.getTag();
            }
            StickerCategory category = categories.get(position);
            if (category != null) {
                // override makes Glide decode the picture at the cell size, so small squares do
                // not hold full-size bitmaps.
                Glide.with(context).load(category.pictureUrl).override(itemSize, itemSize).placeholder(R.drawable.sticker_default_icon).into(holder.image);

            }
            holder.name.setText(category.name);

        }
        return convertView;
    }

    /**
     * Holds the cell's views. watermark is only used to apply the shared params when a cell is
     * inflated.
     */
    public static class CategoryViewHolder {
        private FrameLayout watermark;
        ImageView image;
        TextView name;
    }

}
