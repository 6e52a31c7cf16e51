/*
 * Dismisses the delete dialog without deleting anything, so download tasks and files stay as they
 * are.
 */
package com.uc.sticker.adapter;

import android.app.AlertDialog;
import android.view.View;

class DeleteCancelListener implements View.OnClickListener
{
  final DownloadListAdapter owner;
  final AlertDialog dialog;

  DeleteCancelListener(DownloadListAdapter owner, AlertDialog dialog)
  {
    this.owner = owner;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View view)
  {
    this.dialog.dismiss();
  }
}
