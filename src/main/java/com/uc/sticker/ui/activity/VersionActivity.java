/*
 * Shows VersionFragment as the only content of the empty root layout.
 */
package com.uc.sticker.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.uc.sticker.R;
import com.uc.sticker.ui.fragment.VersionFragment;

/**
 * Nothing here reads the intent; all of the page comes from the fragment.
 */
public class VersionActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.root_empty_layout);
        VersionFragment versionFragment = new VersionFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.root_container, versionFragment).commit();
    }
}
