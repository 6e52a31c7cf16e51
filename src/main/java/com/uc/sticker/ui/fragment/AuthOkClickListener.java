/*
 * Forwards a click on the agree button to AuthFragment.onAgreed, which holds all of the agreement
 * logic.
 */
package com.uc.sticker.ui.fragment;

import android.view.View;

class AuthOkClickListener implements View.OnClickListener {

    final AuthFragment fragment;

    AuthOkClickListener(AuthFragment authfragment) {
        fragment = authfragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onAgreed();

    }
}
