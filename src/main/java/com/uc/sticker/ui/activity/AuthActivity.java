/*
 * Shows the fragment from AuthFragment.newInstance() inside the root_container of the empty root
 * layout, replacing any fragment that container held, each time the activity is created.
 */
package com.uc.sticker.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.uc.sticker.R;
import com.uc.sticker.ui.fragment.AuthFragment;

public class AuthActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.root_empty_layout);

        AuthFragment fragment = AuthFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.root_container, fragment).commit();
    }

}
