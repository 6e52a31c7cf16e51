package com.uc.sticker.ui.fragment;

import android.content.Intent;

import com.uc.sticker.ui.activity.AuthActivity;
import com.uc.sticker.ui.activity.MainActivity;

/**
 * Starts MainActivity from the fragment's context. That context is finished only when it is an
 * AuthActivity; other hosts stay open.
 */
class StartMainRunnable implements Runnable {

    final AuthFragment fragment;

    StartMainRunnable(AuthFragment authfragment) {
        fragment = authfragment;
    }

    @Override
    public void run() {
        Intent intent = new Intent(fragment.getActivity(), MainActivity.class);
        fragment.getActivity().startActivity(intent);
        if (fragment.getActivity() instanceof AuthActivity) {
            fragment.getActivity().finish();
        }
    }
}
