/*
 * Keeps the three floating system windows, the ball, the sticker panel and the delete target, in
 * static fields, along with each window's layout params. One cached WindowManager adds and removes
 * them. The sticker and delete add methods create a view only when none is registered, and build
 * their params once for reuse; addBallView builds a new ball and new params on every call from the
 * saved position. The remove methods null the view reference, so isFloatShowing, isStickerShown
 * and hasDeleteView reflect which windows are up.
 */
package com.uc.sticker.sharefloat;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.WindowManager;

import com.uc.sticker.utils.PrefsUtils;
import com.uc.sticker.utils.ScreenUtils;

public class FloatWindowManager {

	/**
	 * Cached from the context of the first getWindowManager call and reused for every later add
	 * and remove.
	 */
	private static WindowManager windowManager;
	private static FloatBallView ballView;
	private static FloatStickerView stickerView;
	private static FloatDeleteView deleteView;
	private static WindowManager.LayoutParams ballParams;
	private static WindowManager.LayoutParams stickerParams;
	private static WindowManager.LayoutParams deleteParams;

	/**
	 * All state is static; the instance only gives access to the instance methods, which read
	 * those statics and prefs.
	 */
	private static FloatWindowManager instance = new FloatWindowManager();

	public static FloatWindowManager getInstance() {
		return instance;
	}

	/**
	 * True while the ball or the sticker panel is registered; the delete view does not count.
	 */
	public static boolean isFloatShowing() {
		return ballView != null || stickerView != null;
	}

	public static FloatBallView addBallView(Context context) {

		WindowManager wm = getWindowManager(context);

		ballView = new FloatBallView(context);
		ballParams = new WindowManager.LayoutParams();
		ballParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		ballParams.format = PixelFormat.RGBA_8888;
		// NOT_TOUCH_MODAL lets touches outside the ball reach the windows behind it, and
		// NOT_FOCUSABLE keeps key input away from the ball.
		ballParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// Uses the same pref keys and defaults as getBallPosition, so a new ball starts where the
		// saved position says.
		ballParams.x = PrefsUtils.getInt(context, "float_share_ball_x_key", 0);
		ballParams.y = PrefsUtils.getInt(context, "float_share_ball_y_key", (int)FloatBallView.bottomY);
		ballParams.gravity = Gravity.LEFT | Gravity.TOP;
		ballParams.width = FloatBallView.ballWidth;
		ballParams.height = FloatBallView.ballHeight;
		ballView.setParams(ballParams);
		wm.addView(ballView, ballParams);
		return ballView;
	}

	/**
	 * Changes the icon only while a delete view exists; otherwise it returns null.
	 */
	public static FloatDeleteView setDeleteViewIcon(int resource) {
		if (deleteView != null) {
			deleteView.getFloatBallDeleteView().setImageResource(resource);
		}
		return deleteView;
	}

	public static void removeBallView(Context context) {
		if (ballView != null) {
			WindowManager windowManager = getWindowManager(context);
			windowManager.removeView(ballView);
			// Params are dropped only when this pref is false; its default of true keeps them.
			if (!PrefsUtils.getBoolean(context, "close_share_float_one_boolean_key", true)) {
				ballParams = null;
			}
			ballView = null;
		}
	}

	public static void addStickerView(Context context) {
		WindowManager wm = getWindowManager(context);
		// A second call while the panel is registered does nothing.
		if (stickerView == null) {
			stickerView = new FloatStickerView(context);
			if (stickerParams == null) {
				stickerParams = new WindowManager.LayoutParams();
				// With TOP gravity, a y of screen height minus floatHeight pins the panel to the
				// bottom edge. These sizes rely on the statics set by the FloatStickerView
				// constructor just above.
				stickerParams.y =  ScreenUtils.getScreenHeight(context) -
						FloatStickerView.floatHeight;
				stickerParams.x = 0;
				stickerParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
				stickerParams.format = PixelFormat.RGBA_8888;
				stickerParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
				stickerParams.gravity = Gravity.LEFT | Gravity.TOP;
				stickerParams.width = FloatStickerView.screenWidth;
				stickerParams.height = FloatStickerView.floatHeight;
			}
			wm.addView(stickerView, stickerParams);
		}
	}

	public static void removeStickerView(Context context) {
		if (stickerView != null) {
			WindowManager windowManager = getWindowManager(context);
			windowManager.removeView(stickerView);
			stickerView = null;
		}
	}

	public static boolean isStickerShown() {
		return stickerView != null && stickerView.isShown();
	}

	public static void addDeleteView(Context context) {
		WindowManager wm = getWindowManager(context);
		if (deleteView == null) {
			deleteView = new FloatDeleteView(context);
			if (deleteParams == null) {
				deleteParams = new WindowManager.LayoutParams();
				// Centers the target horizontally: a 1080 px screen with a 200 px target gives x
				// 440. With BOTTOM gravity, y is the distance up from the bottom.
				deleteParams.x = (ScreenUtils.getScreenWidth(context) - FloatDeleteView.deleteWidth) / 2;
				deleteParams.y = FloatDeleteView.deleteMarginBottom;
				deleteParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
				deleteParams.format = PixelFormat.TRANSLUCENT;
				deleteParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
				deleteParams.width = FloatDeleteView.deleteWidth;
				deleteParams.height = FloatDeleteView.deleteHeight;
			}
			wm.addView(deleteView, deleteParams);
		}
	}

	public static boolean hasDeleteView() {
		return deleteView != null;
	}

	public static void removeDeleteView(Context context) {
		if (deleteView != null) {
			WindowManager windowManager = getWindowManager(context);
			windowManager.removeView(deleteView);
			deleteView = null;
		}
	}

	public static WindowManager getWindowManager(Context context) {
		if (windowManager == null) {
			windowManager = (WindowManager) context.getSystemService(
					Context.WINDOW_SERVICE);
		}
		return windowManager;
	}

	/**
	 * Reads the saved position from prefs, not the live window params.
	 */
	public PointF getBallPosition(Context context) {
		int x = PrefsUtils.getInt(context, "float_share_ball_x_key", 0);
		int y = PrefsUtils.getInt(context, "float_share_ball_y_key", (int)FloatBallView.bottomY);
		return new PointF(x, y);
	}

	public FloatBallView getBall() {
		return ballView;
	}

	public FloatStickerView getStickerView() {
		return stickerView;
	}
}
