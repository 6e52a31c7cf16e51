/*
 * Checkbox listener that saves the splash screen's WhatsApp choice to the "key_save_whatsapp"
 * preference each time the checked state changes, using the fragment's application context.
 */
package com.uc.sticker.ui.fragment;

import android.widget.CompoundButton;

import com.uc.sticker.utils.PrefsUtils;

class WhatsappCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SplashFragment fragment;
    WhatsappCheckListener(SplashFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        PrefsUtils.putBoolean(fragment.appContext,
                "key_save_whatsapp", isChecked);
    }
}
