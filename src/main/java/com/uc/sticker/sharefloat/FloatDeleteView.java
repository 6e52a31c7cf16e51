/*
 * Delete target shown at the bottom of the screen while the ball is long-pressed. The constructor
 * inflates the layout and writes the target's width, height and bottom margin into public static
 * fields. FloatBallView.isInDeleteArea builds its drop rectangle from those fields. The icon and
 * background views are exposed so callers can change them.
 */
package com.uc.sticker.sharefloat;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.uc.sticker.R;

public class FloatDeleteView extends LinearLayout {

    public static int deleteWidth;
    public static int deleteHeight;
    public static int deleteMarginBottom;
    private ImageView deleteIcon;
    private LinearLayout deleteBackground;

    public FloatDeleteView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.float_delete_layout, this);
        deleteIcon = (ImageView) findViewById(R.id.iv_float_ball_delete);
        deleteBackground = (LinearLayout) findViewById(R.id.ll_delete_bg);
        // Each construction overwrites these statics. Until the first construction they are 0,
        // which gives an empty drop rectangle.
        deleteWidth = (int) getResources().getDimension(R.dimen.float_delete_width);
        deleteHeight = (int) getResources().getDimension(R.dimen.float_delete_height);
        deleteMarginBottom = (int) getResources().getDimension(R.dimen.float_delete_margin_bottom);
    }

    public ImageView getFloatBallDeleteView() {
        return deleteIcon;
    }

    public LinearLayout getLlDeleteBg() {
        return deleteBackground;
    }


}
