/*
 * Forwards a click on the download-selected button to the fragment, which starts downloads for the
 * stickers selected in the grid.
 */
package com.uc.sticker.ui.fragment;

import android.view.View;

class DownloadSelectedClickListener implements View.OnClickListener {
    final StickerListFragment fragment;
    DownloadSelectedClickListener(StickerListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.downloadSelected();
    }
}
