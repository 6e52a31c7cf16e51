/*
 * Title-bar listener for the Bluetooth share screen: help and download taps do nothing, and back
 * calls onBackPressed on the fragment's activity.
 */
package com.uc.sticker.ui.fragment;

import com.uc.sticker.ui.widget.TitleHeadLayout;

class ShareHeadClickListener implements TitleHeadLayout.TitleHeadItemClickListener {
    final BluetoothShareFragment fragment;
    ShareHeadClickListener(BluetoothShareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onHelpClick() {}

    @Override
    public void onDownloadClick() {}

    @Override
    public void onBackClick() {
        fragment.activity.onBackPressed();
    }
}
