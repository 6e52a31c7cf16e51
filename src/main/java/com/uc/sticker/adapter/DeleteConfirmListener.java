package com.uc.sticker.adapter;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

import com.uc.sticker.manager.DownloadServiceConnector;

/**
 * Closes the dialog, then calls delete with the stored string. The checkbox is read at click time,
 * not at construction.
 */
class DeleteConfirmListener
  implements View.OnClickListener
{
  final DownloadListAdapter owner;
  final AlertDialog dialog;
  final String url;
  final CheckBox deleteFileCheckBox;

  DeleteConfirmListener(DownloadListAdapter owner, AlertDialog dialog, String url, CheckBox deleteFileCheckBox)
  {
    this.owner = owner;
    this.dialog = dialog;
    this.url = url;
    this.deleteFileCheckBox = deleteFileCheckBox;
  }

  @Override
  public void onClick(View view)
  {
    this.dialog.dismiss();
    // Unlike DeleteAllConfirmListener, this never clears StickerStore.
    DownloadServiceConnector.getInstance().getService().deleteByUrl(this.url, this.deleteFileCheckBox.isChecked());
  }
}
