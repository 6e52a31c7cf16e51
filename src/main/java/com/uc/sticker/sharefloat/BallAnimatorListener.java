package com.uc.sticker.sharefloat;

/**
 * Attached to the tap move in startMoveAnimation. Callback b adds the sticker view.
 */
class BallAnimatorListener extends com.a.a.b {
    final FloatBallView ballView;

    BallAnimatorListener(FloatBallView ballView) {
        this.ballView = ballView;
    }

    @Override
    public void b(com.a.a.a animation) {
        super.b(animation);
        FloatWindowManager.addStickerView(ballView.getContext());
    }
}
