package com.uc.sticker.sharefloat;

/**
 * Attached to the tap move in startMoveAnimation. onAnimationEnd adds the sticker view.
 */
class BallAnimatorListener extends com.nineoldandroids.animation.AnimatorListenerAdapter {
    final FloatBallView ballView;

    BallAnimatorListener(FloatBallView ballView) {
        this.ballView = ballView;
    }

    @Override
    public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
        super.onAnimationEnd(animation);
        FloatWindowManager.addStickerView(ballView.getContext());
    }
}
