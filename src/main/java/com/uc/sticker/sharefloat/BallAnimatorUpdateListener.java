/*
 * Applies each frame of the ball's edge-snap animation by writing the animated integer into the
 * window's x and laying the window out again. Frames that arrive after detach has nulled
 * layoutParams are dropped.
 */
package com.uc.sticker.sharefloat;

class BallAnimatorUpdateListener implements com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener {
    final FloatBallView ballView;

    BallAnimatorUpdateListener(FloatBallView ballView) {
        this.ballView = ballView;
    }

    @Override
    public void onAnimationUpdate(com.nineoldandroids.animation.ValueAnimator animation) {
        int value = (Integer) animation.getAnimatedValue();
        // A bounce can still be running when FloatBallView is detached, which nulls layoutParams.
        // This check keeps those late frames from touching a removed window.
        if (ballView.layoutParams != null) {
            ballView.layoutParams.x = value;
            ballView.windowManager.updateViewLayout(ballView, ballView.layoutParams);
        }
    }
}
