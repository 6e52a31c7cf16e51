/*
 * Saves the agreement checkbox state under "key_save_whatsapp" in preferences on each change, and
 * AuthFragment.onAgreed reads that flag when the user agrees.
 */
package com.uc.sticker.ui.fragment;

import android.widget.CompoundButton;

import com.uc.sticker.utils.PrefsUtils;

class AuthCheckListener implements CompoundButton.OnCheckedChangeListener {

    final AuthFragment fragment;

    AuthCheckListener(AuthFragment authfragment) {
        fragment = authfragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        PrefsUtils.putBoolean(fragment.appContext, "key_save_whatsapp", isChecked);
    }
}
