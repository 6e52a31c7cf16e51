/*
 * Click handler for the delete-all dialog's close icon, as wired by DownloadListAdapter; a click
 * only dismisses the dialog it was constructed with.
 */
package com.uc.sticker.adapter;

import android.app.AlertDialog;
import android.view.View;

class DeleteAllCloseListener implements View.OnClickListener {
    final DownloadListAdapter adapter;
    final AlertDialog dialog;
    DeleteAllCloseListener (DownloadListAdapter adapter,
            AlertDialog dialog) {
        this.adapter = adapter;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
