/*
 * Shows sticker category names as text cells, each inflated once with its TextView kept as the
 * view tag for reuse. The entry whose name equals the sticker_category_more string gets its own
 * selector background and white text. All other entries get the keyword background and green text.
 */
package com.uc.sticker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.uc.sticker.R;
import com.uc.sticker.bean.StickerCategory;

import java.util.ArrayList;
import java.util.List;

public class CategoryTextAdapter extends BaseAdapter {

    Context context;
    private List<StickerCategory> categories = new ArrayList<StickerCategory>();

    public CategoryTextAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * Copies data into the adapter's own list. Null or empty input is ignored, so the previous
     * categories stay on screen rather than being cleared.
     */
    public void setCategories(List<StickerCategory> data) {
        if (data != null && data.size() > 0) {
            categories.clear();
            categories.addAll(data);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return categories.size();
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
        TextView textView;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sticker_home_category_layout, null);
            textView = (TextView) convertView.findViewById(R.id.sticker_category_name);
            // The TextView itself serves as the tag, so recycled cells skip the lookup.
            convertView.setTag(textView);
        } else {
            textView = (TextView) convertView.getTag();
        }

        StickerCategory category = categories.get(position);
        if (category != null) {
            String name = category.name;
            textView.setText(name);

            // The More entry is found by comparing the name with the localized string resource.
            // The else branch always resets the background and color, because a recycled cell may
            // still carry the More styling.
            if (context.getResources().getString(R.string.sticker_category_more).equals(name)) {
                textView.setBackgroundResource(R.drawable.sticker_home_category_more_selector);
                textView.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                textView.setBackgroundResource(R.drawable.keyword_bg);
                textView.setTextColor(context.getResources().getColor(R.color.green_bg));
            }
        }
        return convertView;
    }
}
