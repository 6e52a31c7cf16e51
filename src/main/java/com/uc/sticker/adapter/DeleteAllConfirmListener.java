/*
 * Handles the confirm button of a delete-all dialog. It closes the dialog and asks the download
 * service to delete the owner's finished tasks, passing the checkbox state to say whether their
 * files go as well.
 */
package com.uc.sticker.adapter;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

import com.uc.sticker.manager.DownloadServiceConnector;
import com.uc.sticker.manager.StickerStore;

class DeleteAllConfirmListener implements View.OnClickListener
{
  final DownloadListAdapter owner;
  final AlertDialog dialog;
  final CheckBox deleteFileCheckBox;

  DeleteAllConfirmListener(DownloadListAdapter owner, AlertDialog dialog, CheckBox deleteFileCheckBox)
  {
    this.owner = owner;
    this.dialog = dialog;
    this.deleteFileCheckBox = deleteFileCheckBox;
  }

  @Override
  public void onClick(View view)
  {
    this.dialog.dismiss();
    DownloadServiceConnector.getInstance().getService().deleteTasks(this.owner.finishedTasks, this.deleteFileCheckBox.isChecked());
    // StickerStore is cleared as well, but only when the files are being deleted.
    if (this.deleteFileCheckBox.isChecked())
      StickerStore.getInstance().clear();
  }
}
