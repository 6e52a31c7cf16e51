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
            // Only showHeader decides the shift: with it on, adapter position 3 reports 2.
            int pos = adapter.showHeader ? holder.getLayoutPosition() - 1 : holder.getLayoutPosition();
            adapter.mListener.onItemClick(v, pos);
        }
    }
}
