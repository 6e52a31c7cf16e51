/*
 * Places a new FloatBallSettingFragment into the root_container of the empty root layout through a
 * replace transaction that onCreate commits, so the activity adds nothing beyond hosting that
 * fragment.
 */
package com.uc.sticker.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.uc.sticker.R;
import com.uc.sticker.ui.fragment.FloatBallSettingFragment;

public class ChatFloatBallSettingActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.root_empty_layout);
		
		FloatBallSettingFragment fragment = new FloatBallSettingFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.root_container, fragment).commit();
	}
}
