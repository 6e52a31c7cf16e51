package com.uc.sticker.adapter;

import android.support.v7.widget.GridLayoutManager;

class HeaderFooterSpanLookup extends GridLayoutManager.SpanSizeLookup {
    final HeaderFooterAdapter adapter;
    final GridLayoutManager layoutManager;

    HeaderFooterSpanLookup(HeaderFooterAdapter adapter, GridLayoutManager gridManager) {
        this.adapter = adapter;
        this.layoutManager = gridManager;
    }

    @Override
    public int getSpanSize(int position) {
        // Footer rows get layoutManager.getSpanCount() spans; header and item rows get one span each.
        return adapter.getItemViewType(position) == 2 ? layoutManager.getSpanCount() : 1;
    }
}
