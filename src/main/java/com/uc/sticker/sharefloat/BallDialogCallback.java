/*
 * Receives the result of the close dialog that opens when the ball is dropped on the delete area.
 * Closing the dialog animates the ball from the last touch point back to its saved position.
 * Disabling removes both the sticker window and the ball window, whatever the type.
 */
package com.uc.sticker.sharefloat;

import android.graphics.PointF;

import com.uc.sticker.utils.AnimatorUtils;
import com.uc.sticker.utils.DialogUtils;

class BallDialogCallback implements DialogUtils.FloatShareListener {
    final FloatBallView ballView;

    BallDialogCallback(FloatBallView ballView) {
        this.ballView = ballView;
    }

    @Override
    public void onClose() {
        // The saved position comes from the window manager singleton, and the last recorded touchX
        // and touchY are used as the start point.
        PointF ballPosition = FloatWindowManager.getInstance().getBallPosition(ballView.context);
        // The result is stored in the ball's moveAnimator so that onDetachedFromWindow can cancel
        // it.
        ballView.moveAnimator = AnimatorUtils.animateWindowMove(ballView.windowManager, ballView,
                ballView.layoutParams, new PointF(ballView.touchX, ballView.touchY), ballPosition);
    }

    @Override
    public void onDisable(int type) {
        FloatWindowManager.removeStickerView(ballView.getContext());
        FloatWindowManager.removeBallView(ballView.getContext());
    }
}
