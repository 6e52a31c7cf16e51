/*
 * Floating ball that lives in its own window and moves by rewriting a WindowManager.LayoutParams
 * object, which must be supplied through setParams before any touch or restyle. onTouchEvent turns
 * a short tap into showing or hiding the sticker view and a drag outside the touch slop into live
 * window moves. A press held 2 s shows the delete area through LongPressHandler. A release snaps
 * the ball to the nearest side edge, or opens the close dialog handled by BallDialogCallback when
 * it lands on the delete area. Size and style come from preferences into public static fields, and
 * the resting position is written back to preferences by saveBallPosition.
 */
package com.uc.sticker.sharefloat;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.uc.sticker.R;
import com.uc.sticker.common.StickerApp;
import com.uc.sticker.service.StatLogger;
import com.uc.sticker.utils.AnimatorUtils;
import com.uc.sticker.utils.AppHelper;
import com.uc.sticker.utils.DialogUtils;
import com.uc.sticker.utils.PrefsUtils;
import com.uc.sticker.utils.ScreenUtils;

public class FloatBallView extends LinearLayout {

    /**
     * These are static, so every ball instance shares them, and the last constructor or applyStyle
     * call to run sets their value.
     */
    public static int ballWidth;
    public static int ballHeight;
    /**
     * This is the screen height minus the bottom margin and two ball heights. For example, 1920 -
     * 60 - 2 * 100 = 1660.
     */
    public static float bottomY;
    /**
     * The handler is created with the field and set to null on detach. It receives message 2,
     * which is posted on each touch down.
     */
    private Handler longPressHandler = new LongPressHandler(FloatBallView.this);
    /**
     * These hold the raw screen position of the finger, with the navigation bar height added to Y.
     * BallDialogCallback reads them as the start point of its return animation.
     */
    float touchX;
    float touchY;
    /**
     * LongPressHandler reads this to confirm that 2 s have really passed before it shows the
     * delete view.
     */
    long downTime;
    /**
     * LongPressHandler sets this when it adds the delete view, and ACTION_UP clears it. While it
     * is true, moves swap the delete icon and a release tests the drop target.
     */
    boolean deleteAreaShown;
    /**
     * This is the finger position at ACTION_DOWN. Later events compare against it to tell a tap
     * from a drag.
     */
    private float downRawX;
    private float downRawY;
    /**
     * This is the touch point inside the view at ACTION_DOWN. It is subtracted during drags so the
     * ball keeps its grab point under the finger.
     */
    private float downOffsetX;
    private float downOffsetY;
    private long upTime;
    Context context;
    WindowManager windowManager;
    ImageView ballImage;
    WindowManager.LayoutParams layoutParams;
    private com.nineoldandroids.animation.ValueAnimator bounceAnimator;
    /**
     * This can also be set by BallDialogCallback. Detach cancels it only while it is running.
     */
    com.nineoldandroids.animation.ValueAnimator moveAnimator;
    private int touchSlop;

    public FloatBallView(Context context) {
        super(context);
        this.context = context;
        touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
        // The window manager is taken from the application context, not from the view's context.
        windowManager = (WindowManager) StickerApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.float_ball_layout, this);
        ballImage = (ImageView) findViewById(R.id.iv_float_ball);
        // An absent size preference defaults to 2, which is the big ball. Any value other than 1
        // or 2 leaves the image and the static sizes as they were.
        int ballSized = PrefsUtils.getInt(context, "float_ball_size_key", 2);
        if (ballSized == 2) {
            // When no style is stored, the default of 4 in this first lookup matches, so style one
            // is shown.
            if (PrefsUtils.getInt(this.context, "float_ball_style_key", 4) == 4) {
                ballImage.setImageResource(R.drawable.float_ball_sticker_style1_big);
            } else if (PrefsUtils.getInt(this.context, "float_ball_style_key", 5) == 5) {
                ballImage.setImageResource(R.drawable.float_ball_sticker_style2_big);
            } else if (PrefsUtils.getInt(this.context, "float_ball_style_key", 6) == 6) {
                ballImage.setImageResource(R.drawable.float_ball_sticker_style3_big);
            }
            ballWidth = (int) getResources().getDimension(R.dimen.float_ball_big_width);
            ballHeight = (int) getResources().getDimension(R.dimen.float_ball_big_height);
        } else if (ballSized == 1) {
            if (PrefsUtils.getInt(this.context, "float_ball_style_key", 4) == 4) {
                ballImage.setImageResource(R.drawable.float_ball_sticker_style1_smaller);
            } else if (PrefsUtils.getInt(this.context, "float_ball_style_key", 5) == 5) {
                ballImage.setImageResource(R.drawable.float_ball_sticker_style2_small);
            } else if (PrefsUtils.getInt(this.context, "float_ball_style_key", 6) == 6) {
                ballImage.setImageResource(R.drawable.float_ball_sticker_style3_small);
            }
            ballWidth = (int) getResources().getDimension(R.dimen.float_ball_small_width);
            ballHeight = (int) getResources().getDimension(R.dimen.float_ball_small_height);
        }
        // bottomY is computed after the size branch so that it uses the ballHeight that was just
        // chosen.
        bottomY = ScreenUtils.getScreenHeight(context) - getResources().getDimension(R.dimen.float_ball_margin_bottom) - ballHeight * 2;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Both the in-view offset and the raw position are recorded. The navigation bar height
            // is added to every raw Y in this method, so all Y comparisons use the same shifted
            // frame.
            case MotionEvent.ACTION_DOWN:
                downOffsetX = event.getX();
                downOffsetY = event.getY();
                downRawX = event.getRawX();
                downRawY = event.getRawY() + ScreenUtils.getNavigationBarHeight(context);
                touchX = event.getRawX();
                touchY = event.getRawY() + ScreenUtils.getNavigationBarHeight(context);
                downTime = System.currentTimeMillis();
                // Message 2 fires after 2000 ms unless a move beyond the slop or the release
                // removes it first.
                longPressHandler.sendEmptyMessageDelayed(2, 2000);
                break;

            case MotionEvent.ACTION_MOVE:
                touchX = event.getRawX();
                touchY = event.getRawY() + ScreenUtils.getNavigationBarHeight(context);
                // The ball stays put until the finger leaves the slop on at least one axis, so the
                // small jitter of a tap never moves the window.
                if (!(Math.abs(touchX - downRawX) < touchSlop && Math.abs(touchY - downRawY) <
                        touchSlop)) {
                    updatePosition();
                }
                // The pending long press is cancelled when the finger has left the slop on
                // either axis within 2 s.
                if ((Math.abs(touchX - downRawX) > touchSlop || Math.abs(touchY - downRawY) >
                        touchSlop) && System.currentTimeMillis() - downTime < 2000) {
                    longPressHandler.removeMessages(2);
                }
                // While the delete area is showing, the icon tracks whether the finger is
                // currently inside the drop rectangle.
                if (deleteAreaShown) {
                    if (isInDeleteArea(touchX, touchY)) {
                        FloatWindowManager.setDeleteViewIcon(R.drawable.float_ball_delete_small);
                    } else {
                        FloatWindowManager.setDeleteViewIcon(R.drawable.float_ball_delete);
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                touchX = event.getRawX();
                touchY = event.getRawY() + ScreenUtils.getNavigationBarHeight(context);
                upTime = System.currentTimeMillis();
                // A tap needs the finger to stay within the slop on both axes and be released in
                // under 2 s.
                if (Math.abs(touchX - downRawX) < touchSlop && Math.abs(touchY - downRawY) <
                        touchSlop && upTime - downTime < 2000) {
                    // If the sticker view is open, the tap hides it and animates the ball from its
                    // current top-left corner back to the stored position.
                    if (FloatWindowManager.isStickerShown()) {
                        FloatWindowManager.removeStickerView(context);
                        PointF ballPosition = FloatWindowManager.getInstance().getBallPosition(context);
                        moveAnimator = AnimatorUtils.animateWindowMove(windowManager, FloatBallView.this,
                                layoutParams, new PointF(touchX - event.getX(), touchY - event.getY()), ballPosition);
                    } else {
                        // If the sticker view is closed, the ball animates to the right edge above
                        // the sticker area, and the animation's end listener opens the sticker
                        // view.
                        startMoveAnimation(touchX - event.getX(), touchY - event.getY());
                        // The saved y is the top of the view, which is the touch Y minus the
                        // in-view offset.
                        saveBallPosition((int) touchX, (int) (touchY - event.getY()));
                    }
                    longPressHandler.removeMessages(2);
                    // The tap path breaks here so it skips the edge snap and position save that
                    // follow.
                    break;
                } else if (deleteAreaShown) {
                    // The delete view is always removed on release. Only a drop inside the
                    // rectangle opens the dialog and skips the snap and save. A release outside
                    // falls through to the normal snap.
                    FloatWindowManager.removeDeleteView(getContext());
                    if (isInDeleteArea(touchX, touchY)) {
                        DialogUtils.showFloatShareDialog(context, new BallDialogCallback(FloatBallView.this));
                        deleteAreaShown = false;
                        break;
                    }
                }
                longPressHandler.removeMessages(2);
                // The snap animates only x. The y left by the drag is kept and saved.
                snapToNearestEdge(event);
                deleteAreaShown = false;
                // The stored y is the view top plus 14 dp. saveBallPosition then takes off half a
                // ball height.
                saveBallPosition((int) touchX, (int) (touchY - event.getY() + ScreenUtils
                        .dpToPx(getContext(), 14)));
                break;
            default:
                break;
        }
        // Every event is consumed so the view keeps receiving the move and up events of its
        // gesture.
        return true;
    }

    private void updatePosition() {
        // For example, a finger at raw (500, 800) that grabbed the ball at (30, 40) places the
        // window at (470, 760).
        layoutParams.x = (int) (touchX - downOffsetX);
        layoutParams.y = (int) (touchY - downOffsetY);
        windowManager.updateViewLayout(FloatBallView.this, layoutParams);
    }

    private void startMoveAnimation(float startX, float startY) {
        // The end x is the full screen width. The end y is the screen height minus the sticker
        // panel height and the ball height, less the status bar height.
        int end_x = ScreenUtils.getScreenWidth(context);
        String brandStr = AppHelper.getBrand();
        String modelStr = AppHelper.getModel();
        // For one brand and model pair matched by string, twice the ball height is taken off
        // instead of the ball height plus the status bar height.
        int end_y = "Meizu".equals(brandStr) && "M353".equals(modelStr) ? (int) (ScreenUtils.getScreenHeight(context) -
                getResources().getDimension(R.dimen.float_sticker_Height) - ballHeight * 2) :
                (int) (ScreenUtils.getScreenHeight(context) - getResources().getDimension(R.dimen
                        .float_sticker_Height) - ballHeight - ScreenUtils.getStatusBarHeight(context));
        moveAnimator = AnimatorUtils.animateWindowMove(windowManager, FloatBallView.this,
                layoutParams, new PointF(startX, startY), new PointF(end_x, end_y));
        // The listener adds the sticker view only when this move ends, so the panel opens after
        // the ball has arrived.
        moveAnimator.addListener(new BallAnimatorListener(FloatBallView.this));
        StatLogger.getInstance().logEvent("10001", "2_0_0_0_0");
    }

    private void snapToNearestEdge(MotionEvent event) {
        float x = event.getRawX();
        // Integer division splits the screen. With a width of 1080, x = 539 snaps to 0 and x = 540
        // snaps to 1080. The start value is the finger's raw x, not the window's current x.
        if (x < ScreenUtils.getScreenWidth(context) / 2) {
            animateTo((int) x, 0);
        } else if (x >= ScreenUtils.getScreenWidth(context) / 2) {
            animateTo((int) x, ScreenUtils.getScreenWidth(context));
        }
    }

    private boolean isInDeleteArea(float x, float y) {
        // The rectangle is centered horizontally and deleteWidth wide. It reaches from the bottom
        // margin up two delete heights. With a 1080x1920 screen, width 200, height 100 and margin
        // 50, it is (440, 1720)-(640, 1870). The static sizes are filled in only once a
        // FloatDeleteView has been constructed.
        RectF rect = new RectF((ScreenUtils.getScreenWidth(context) - FloatDeleteView.deleteWidth) /
                2, ScreenUtils.getScreenHeight(context) - FloatDeleteView.deleteMarginBottom -
                FloatDeleteView.deleteHeight * 2, (ScreenUtils.getScreenWidth(context) +
                FloatDeleteView.deleteWidth) / 2, ScreenUtils.getScreenHeight(context) -
                FloatDeleteView.deleteMarginBottom);
        return rect.contains(x, y);
    }

    /**
     * Animates layoutParams.x over 400 ms with an overshoot tension of 3, so the ball passes the
     * edge and settles back. BallAnimatorUpdateListener applies each frame.
     */
    private void animateTo(int fromValue, int toValue) {
        // a new animator each time, so the current positions are used
        if (bounceAnimator != null && bounceAnimator.isRunning()) {
            // Cancelling the running bounce stops two animators from writing x at the same time.
            bounceAnimator.cancel();
        }
        bounceAnimator = com.nineoldandroids.animation.ValueAnimator.ofInt(new int[]{fromValue, toValue});
        bounceAnimator.setDuration(400L).setInterpolator(new OvershootInterpolator(3f));
        bounceAnimator.addUpdateListener(new BallAnimatorUpdateListener(FloatBallView.this));
        bounceAnimator.start();
    }

    /**
     * Uses the same image and size selection as the constructor, but from the arguments instead of
     * preferences. It then resizes the window and parks it at the right edge at the same y that
     * startMoveAnimation targets. layoutParams must be set and the view must be in a window.
     */
    public void applyStyle(int ballSize, int ballStyle) {
        if (ballSize == 2) {
            if (ballStyle == 4) {
                ballImage.setImageResource(R.drawable.float_ball_sticker_style1_big);
            } else if (ballStyle == 5) {
                ballImage.setImageResource(R.drawable.float_ball_sticker_style2_big);
            } else if (ballStyle == 6) {
                ballImage.setImageResource(R.drawable.float_ball_sticker_style3_big);
            }
            ballWidth = (int) getResources().getDimension(R.dimen.float_ball_big_width);
            ballHeight = (int) getResources().getDimension(R.dimen.float_ball_big_height);
        } else if (ballSize == 1) {
            if (ballStyle == 4) {
                ballImage.setImageResource(R.drawable.float_ball_sticker_style1_smaller);
            } else if (ballStyle == 5) {
                ballImage.setImageResource(R.drawable.float_ball_sticker_style2_small);
            } else if (ballStyle == 6) {
                ballImage.setImageResource(R.drawable.float_ball_sticker_style3_small);
            }
            ballWidth = (int) getResources().getDimension(R.dimen.float_ball_small_width);
            ballHeight = (int) getResources().getDimension(R.dimen.float_ball_small_height);
        }
        layoutParams.width = ballWidth;
        layoutParams.height = ballHeight;
        layoutParams.x = ScreenUtils.getScreenWidth(context);
        String brandStr = AppHelper.getBrand();
        String modelStr = AppHelper.getModel();
        // The same brand and model exception as in startMoveAnimation applies here, so a restyled
        // ball lands where a tap would send it.
        int end_y = "Meizu".equals(brandStr) && "M353".equals(modelStr) ? (int) (ScreenUtils.getScreenHeight(context) -
                getResources().getDimension(R.dimen.float_sticker_Height) - ballHeight * 2) :
                (int) (ScreenUtils.getScreenHeight(context) - getResources().getDimension(R.dimen
                        .float_sticker_Height) - ballHeight - ScreenUtils.getStatusBarHeight(context));
        layoutParams.y = end_y;
        windowManager.updateViewLayout(this, layoutParams);
    }

    /**
     * The x is reduced to a side: 0 for the left half, or the screen width for the right half. The
     * y is raised by half a ball height. For example, on a 1080-wide screen with ballHeight 100,
     * (700, 900) is stored as (1080, 850).
     */
    public void saveBallPosition(int x, int y) {
        int ballLayoutPositionX = 0;
        int ballPositionY = y - ballHeight / 2;
        if (x >= ScreenUtils.getScreenWidth(context) / 2) {
            ballLayoutPositionX = ScreenUtils.getScreenWidth(context);
        }

        PrefsUtils.putInt(context, "float_share_ball_x_key", ballLayoutPositionX);
        PrefsUtils.putInt(context, "float_share_ball_y_key", ballPositionY);
    }

    public WindowManager.LayoutParams getParams() {
        return layoutParams;
    }

    public void setParams(WindowManager.LayoutParams params) {
        // The same object is mutated in place by every drag, snap and move, and detach sets it to
        // null.
        layoutParams = params;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (longPressHandler != null) {
            // Pending long-press messages are dropped before the handler is released, so none can
            // add a delete view after the ball is gone.
            longPressHandler.removeCallbacksAndMessages(null);
            longPressHandler = null;
        }
        // Setting this to null makes BallAnimatorUpdateListener ignore any bounce frames that are
        // still running.
        layoutParams = null;
        if (moveAnimator != null && moveAnimator.isRunning()) {
            moveAnimator.cancel();
            moveAnimator = null;
        }
    }

}
