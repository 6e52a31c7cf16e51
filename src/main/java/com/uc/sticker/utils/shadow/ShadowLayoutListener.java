/*
 * Sizes the owner's ShadowDrawable to the view's measured size after layout, then removes itself.
 */
package com.uc.sticker.utils.shadow;

import android.view.ViewTreeObserver;

class ShadowLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final ShadowAttacher owner;

	ShadowLayoutListener(ShadowAttacher owner) {
		this.owner = owner;
	}

	@Override
	public void onGlobalLayout() {
		// This relies on the fields ShadowAttacher sets before it registers this listener.
		owner.shadowDrawable.setBounds(0, 0, owner.view.getMeasuredWidth(),
				owner.view.getMeasuredHeight());
		// The listener is removed after its first call, so the bounds come from the first layout
		// only.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			owner.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		} else {
			owner.view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		}
	}

}
