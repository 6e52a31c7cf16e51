/*
 * Draws a filled rounded rectangle whose paint has a shadow layer taken from a ShadowConfig. The
 * rectangle is inset by the config's padding, which leaves room for the blur. The drawing size is
 * set in onBoundsChange, so nothing shows until bounds have been set.
 */
package com.uc.sticker.utils.shadow;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class ShadowDrawable extends Drawable {
	private Paint paint;
	private RectF bounds = new RectF();
	private RectF shadowRect;
	private ShadowConfig config;
	private int width;
	private int height;
	private int inset;
	private float rx;
	private float ry;

	public ShadowDrawable(ShadowConfig config, int backgroundColor, float rx,
			float ry) {
		this.config = config;
		// inset is fixed at construction, so later changes to the config do not move the
		// rectangle.
		this.inset = this.config.getPadding();
		this.rx = rx;
		this.ry = ry;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(backgroundColor);
		paint.setShadowLayer(config.getRadius(), config.getDx(), config.getDy(),
				config.getColor());
		shadowRect = new RectF();

		
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		int widthT = bounds.right - bounds.left;
		int heightT = bounds.bottom - bounds.top;
		// Bounds of zero or negative size are ignored, and the previous rectangle is kept.
		if (widthT > 0 && heightT > 0) {
			this.bounds.left= bounds.left;
			this.bounds.right = bounds.right;
			this.bounds.top = bounds.top;
			this.bounds.bottom= bounds.bottom;
			width = (int) (this.bounds.right - this.bounds.left);
			height = (int) (this.bounds.bottom - this.bounds.top);

			// The rectangle starts at 0,0 and is inset on all sides. For example, 200×100 bounds
			// with an inset of 8 give (8, 8, 192, 92).
			shadowRect = new RectF(inset, inset, width - inset, height - inset);

			invalidateSelf();
		}
	}

	@Override
	public void draw(Canvas canvas) {

		// The shadow layer of the paint draws the blur around this rectangle; before the bounds
		// are set, shadowRect is empty.
		canvas.drawRoundRect(shadowRect, rx, ry, paint);

	}

	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}

	@Override
	public int getOpacity() {

		return 0;
	}

}
