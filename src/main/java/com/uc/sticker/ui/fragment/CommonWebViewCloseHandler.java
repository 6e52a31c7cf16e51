/*
 * Back-press callback for the web view activity: it finishes the activity that the wrapped
 * fragment holds in its commonActivity field.
 */
package com.uc.sticker.ui.fragment;

import com.uc.sticker.ui.activity.CommonWebViewActivity;

class CommonWebViewCloseHandler implements CommonWebViewActivity.BackPressListener {
    final CommonWebViewFragment fragment;

    CommonWebViewCloseHandler(CommonWebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBack() {
        // 添加点击关闭事件
        fragment.commonActivity.finish();
    }

}
