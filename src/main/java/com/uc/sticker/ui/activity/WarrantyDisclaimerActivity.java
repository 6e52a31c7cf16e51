/*
 * Shows WarrantyDisclaimerFragment in the root container of the empty layout, which is all this
 * activity does.
 */
package com.uc.sticker.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.uc.sticker.R;
import com.uc.sticker.ui.fragment.WarrantyDisclaimerFragment;

/**
 * @desc  免责条款界面
 */
public class WarrantyDisclaimerActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.root_empty_layout);
        // The fragment gets no arguments, so its text comes only from its own resources.
        WarrantyDisclaimerFragment warrantyDisclaimerFragment = new WarrantyDisclaimerFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.root_container, warrantyDisclaimerFragment).commit();
    }
}
