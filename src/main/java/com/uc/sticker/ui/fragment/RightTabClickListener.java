/*
 * Handles clicks on the right tab of CategoryTabFragment: it moves the pager to page 1 and makes
 * the right label white and the left one gray.
 */
package com.uc.sticker.ui.fragment;

import android.graphics.Color;
import android.view.View;

class RightTabClickListener implements View.OnClickListener{
	
	final CategoryTabFragment fragment;

	RightTabClickListener(CategoryTabFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.viewPager.setCurrentItem(1);
		fragment.rightTab.setTextColor(Color.WHITE);
		fragment.leftTab.setTextColor(Color.rgb(106, 106, 106));
	}
}
