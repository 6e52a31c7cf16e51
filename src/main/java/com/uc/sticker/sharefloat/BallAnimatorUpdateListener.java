package com.uc.sticker.sharefloat;

/**
 * Writes each animated value to the window's x. It does nothing once the ball is detached and
 * layoutParams is null.
 */
class BallAnimatorUpdateListener implements com.a.a.j.b {
    final FloatBallView ballView;

    BallAnimatorUpdateListener(FloatBallView ballView) {
        this.ballView = ballView;
    }

    @Override
    public void a(com.a.a.j animation) {
        int value = (Integer) animation.f();
        if (ballView.layoutParams != null) {
            ballView.layoutParams.x = value;
            ballView.windowManager.updateViewLayout(ballView, ballView.layoutParams);
        }
    }
}
