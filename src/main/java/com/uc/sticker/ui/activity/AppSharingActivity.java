/*
 * Hosts a SharingFragment: onCreate sets the empty root layout and replaces whatever sits in its
 * root_container with a new fragment each time the activity is created.
 */
package com.uc.sticker.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.uc.sticker.R;
import com.uc.sticker.ui.fragment.SharingFragment;

public class AppSharingActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.root_empty_layout);

		SharingFragment fragment = new SharingFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.root_container, fragment).commit();
	}
}
