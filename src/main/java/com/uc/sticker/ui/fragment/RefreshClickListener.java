/*
 * Click listener that reruns the given fragment's loadData, the same action ReloadClickListener
 * performs.
 */
package com.uc.sticker.ui.fragment;

import android.view.View;

/**
 * 通用刷新点击事件
 * */
class RefreshClickListener implements View.OnClickListener {
    final BaseStickerFragment fragment;

    RefreshClickListener(BaseStickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.loadData();
    }

}
