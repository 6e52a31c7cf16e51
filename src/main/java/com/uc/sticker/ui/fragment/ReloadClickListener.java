/*
 * Click listener that calls the given fragment's loadData on any click, without checking which
 * view fired.
 */
package com.uc.sticker.ui.fragment;

import android.view.View;

/**
 * 重新加载点击事件
 * */
class ReloadClickListener implements View.OnClickListener {
    final BaseStickerFragment fragment;

    ReloadClickListener(BaseStickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.loadData();
    }
}
