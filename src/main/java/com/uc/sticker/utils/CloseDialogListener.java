/*
 * Click handler that dismisses the dialog supplied at construction and does nothing else, with no
 * logging or callback.
 */
package com.uc.sticker.utils;

import android.app.AlertDialog;
import android.view.View;

final class CloseDialogListener implements View.OnClickListener {
    final AlertDialog dialog;

    CloseDialogListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
