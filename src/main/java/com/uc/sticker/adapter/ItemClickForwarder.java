package com.uc.sticker.adapter;

import android.view.View;

// Forwards item clicks to the adapter's listener, with the position shifted past the header.
class ItemClickForwarder implements View.OnClickListener {

    final HeaderFooterAdapter.ItemHolder holder;

    final HeaderFooterAdapter adapter;

    ItemClickForwarder(HeaderFooterAdapter.ItemHolder holder, HeaderFooterAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped while no listener is set.
        if (adapter.mListener != null) {
            // Shifts as binding does, only when the header row is counted: adapter position 3 then reports 2.
            int pos = (adapter.showHeader && adapter.header != null) ? holder.getLayoutPosition() - 1 : holder.getLayoutPosition();
            adapter.mListener.onItemClick(v, pos);
        }
    }
}
