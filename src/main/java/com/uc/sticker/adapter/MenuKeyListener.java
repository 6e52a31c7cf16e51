/*
 * Closes the owner's menu on the first press of the Menu key and consumes that event; every other
 * key returns false and passes on.
 */
package com.uc.sticker.adapter;

import android.view.KeyEvent;
import android.view.View;

class MenuKeyListener
  implements View.OnKeyListener
{
  final DownloadListAdapter owner;

  MenuKeyListener(DownloadListAdapter owner)
  {
    this.owner = owner;
  }

  @Override
  public boolean onKey(View view, int keyCode, KeyEvent event)
  {
    boolean handled = false;
    // Requiring repeat count 0 and ACTION_DOWN ignores auto-repeats from a held key and the key
    // release.
    if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getRepeatCount() == 0) && (event.getAction() == KeyEvent.ACTION_DOWN))
    {
      this.owner.dismissMenu();
      handled = true;
    }
    return handled;
  }
}
