/*
 * Click handler that holds the sticker list fragment which attaches it to the top-category icon.
 */
package com.uc.sticker.ui.fragment;

import android.view.View;

class CategoryTopClickListener implements View.OnClickListener {
    final StickerListFragment fragment;
    CategoryTopClickListener(StickerListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {

    }
}
