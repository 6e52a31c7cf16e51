/*
 * Handles message 2, which FloatBallView posts 2 s after each touch down. If no delete view exists
 * and at least 2 s have passed since the ball's downTime, it hides any open sticker view and adds
 * the delete view. It also sets deleteAreaShown so the ball's following move and up events test
 * the drop rectangle.
 */
package com.uc.sticker.sharefloat;

import android.os.Handler;
import android.os.Message;

class LongPressHandler extends Handler {
    final FloatBallView ballView;

    LongPressHandler(FloatBallView ballView) {
        this.ballView = ballView;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 2:
                long timePressed = System.currentTimeMillis() - ballView.downTime;
                if (!FloatWindowManager.hasDeleteView() && timePressed >= 2000) {
                    if (FloatWindowManager.isStickerShown()) {
                        FloatWindowManager.removeStickerView(ballView.context);
                    }
                    FloatWindowManager.addDeleteView(ballView.getContext());
                    ballView.deleteAreaShown = true;
                }
                break;


            default:
                break;
        }
    }
}
