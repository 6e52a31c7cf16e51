/*
 * Runnable posted by the splash presenter. It opens MainActivity from the presenter's activity,
 * attaching the update bundle as an extra when one is given, and then finishes the splash
 * activity.
 */
package com.uc.sticker.loader.impl;

import android.content.Intent;
import android.os.Bundle;

import com.uc.sticker.ui.activity.MainActivity;

class NavigateRunnable implements Runnable {
    final Bundle bundle;
    final SplashScreenPresenter presenter;

    NavigateRunnable(SplashScreenPresenter presenter,Bundle bundle) {
        this.presenter = presenter;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        Intent intent = new Intent(presenter.activity, MainActivity.class);
        if(bundle!=null){
            intent.putExtra("update_app_bundle", bundle);
        }
        presenter.activity.startActivity(intent);
        presenter.activity.finish();
    }
}
