/*
 * Dismiss callback that calls listener.onClose only while DialogUtils.enabled is still true,
 * meaning no close option cleared it. It then sets the flag back to true, so the next dismissal is
 * treated as a plain close again.
 */
package com.uc.sticker.utils;

import android.content.DialogInterface;

final class FloatDismissListener implements DialogInterface.OnDismissListener {
    final DialogUtils.FloatShareListener listener;
    FloatDismissListener(DialogUtils.FloatShareListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (DialogUtils.enabled) {
            // 如果是其他方法关闭弹框，监听器停用，否则触发【关闭】的监听事件
            if (listener != null)
                listener.onClose();
        }
        DialogUtils.enabled = true;
    }
}
