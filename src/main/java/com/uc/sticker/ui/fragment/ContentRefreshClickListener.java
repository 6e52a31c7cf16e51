/*
 * Click listener that makes the StickerAlbumDetailFragment it holds load its data again by calling
 * loadData.
 */
package com.uc.sticker.ui.fragment;

import android.view.View;

class ContentRefreshClickListener implements View.OnClickListener {

    final StickerAlbumDetailFragment fragment;

    ContentRefreshClickListener(StickerAlbumDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.loadData();
    }
}
