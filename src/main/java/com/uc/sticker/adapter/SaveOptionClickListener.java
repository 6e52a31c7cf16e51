package com.uc.sticker.adapter;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

import com.uc.sticker.manager.DownloadServiceConnector;

/**
 * Closes the dialog, then calls delete with the stored string. The checkbox is read at click time,
 * not at construction.
 */
class SaveOptionClickListener
  implements View.OnClickListener
{
  final DownloadListAdapter owner;
  final AlertDialog dialog;
  final String newSavePathNotification;
  final CheckBox showConfirmDialogCheckBox;

  SaveOptionClickListener(DownloadListAdapter owner, AlertDialog dialog, String newSavePathNotification, CheckBox showConfirmDialogCheckBox)
  {
    this.owner = owner;
    this.dialog = dialog;
    this.newSavePathNotification = newSavePathNotification;
    this.showConfirmDialogCheckBox = showConfirmDialogCheckBox;
  }

  @Override
  public void onClick(View view)
  {
    this.dialog.dismiss();
    // Unlike CheckBoxConfirmListener, this never clears StickerStore.
    DownloadServiceConnector.getInstance().getService().deleteByUrl(this.newSavePathNotification, this.showConfirmDialogCheckBox.isChecked());
  }
}
