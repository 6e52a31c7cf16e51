/*
 * Gives a view a drop-shadow background built from a ShadowConfig. The constructor applies it at
 * once: it widens the view's padding by the config's padding, sets a ShadowDrawable as the
 * background, and registers a ShadowLayoutListener that sizes the drawable after layout.
 */
package com.uc.sticker.utils.shadow;

import android.graphics.Color;
import android.view.View;

public class ShadowAttacher {

	private ShadowConfig config;
	private int color;
	private float rx;
	private float ry;
	ShadowDrawable shadowDrawable;

	View view;

	private ShadowAttacher(ShadowConfig config, View view, int color,
			float rx, float ry) {
		this.config = config;
		this.view = view;
		this.color = color;
		this.rx = rx;
		this.ry = ry;
		applyShadow();
	}

	public static ShadowAttacher attach(ShadowConfig config, View view) {
		// The defaults are a white fill and zero corner radii, so square corners.
		return new ShadowAttacher(config, view, Color.WHITE, 0f, 0f);

	}

	private void applyShadow() {

		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB) {
			// Shadow layers on shapes are drawn only with software rendering, so the view is moved
			// to a software layer.
			view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		int padding = config.getPadding();
		// The same padding is added on every side so the content sits inside the margin where the
		// shadow is drawn.
		view.setPadding(view.getPaddingLeft() + padding, view.getPaddingTop()
				+ padding, view.getPaddingRight() + padding,
				view.getPaddingBottom() + padding);
		shadowDrawable = new ShadowDrawable(config, color, rx, ry);
		view.getViewTreeObserver().addOnGlobalLayoutListener(
				new ShadowLayoutListener(this));

		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackgroundDrawable(shadowDrawable);
		} else {
			view.setBackground(shadowDrawable);
		}

	}

}
