/*
 * Dialog key listener that dismisses the menu's progress dialog on any key event and returns
 * false, leaving the event unconsumed.
 */
package com.uc.sticker.ui.fragment;

import android.content.DialogInterface;
import android.view.KeyEvent;

class MenuKeyListener implements DialogInterface.OnKeyListener {
    final MenuFragment fragment;
    MenuKeyListener(MenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        fragment.hideProgress();
        return false;
    }
}
