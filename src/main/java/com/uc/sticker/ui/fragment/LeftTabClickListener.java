/*
 * Handles clicks on the left tab of CategoryTabFragment: it moves the pager to page 0 and makes
 * the left label white and the right one gray.
 */
package com.uc.sticker.ui.fragment;

import android.graphics.Color;
import android.view.View;

class LeftTabClickListener implements View.OnClickListener{
	
	final CategoryTabFragment fragment;

	LeftTabClickListener(CategoryTabFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.viewPager.setCurrentItem(0);
		fragment.leftTab.setTextColor(Color.WHITE);
		fragment.rightTab.setTextColor(Color.rgb(106, 106, 106));
	}
}
