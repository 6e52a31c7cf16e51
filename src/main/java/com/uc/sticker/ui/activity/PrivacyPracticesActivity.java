/*
 * Places a new PrivacyPracticesFragment into the root_container of the empty root layout with a
 * replace transaction committed in onCreate, so this activity only hosts that fragment.
 */
package com.uc.sticker.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.uc.sticker.R;
import com.uc.sticker.ui.fragment.PrivacyPracticesFragment;

public class PrivacyPracticesActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.root_empty_layout);
		PrivacyPracticesFragment fragment = new PrivacyPracticesFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.root_container, fragment).commit();
	}
}
