/*
 * Swaps an app icon and a download count inside an inflated layout using one-second slide
 * animations. It also marks ongoing work with a dot that slides repeatedly along a line, and shows
 * or hides a small point image. showDownloadNumber slides the count in and the icon out, starts
 * the line animation and posts a DownloadAnimationRunnable to run three seconds later.
 * playEnterAnimation does the reverse swap. The lineAnimating flag is shared by startLineAnimation
 * and stopLineAnimation, so the repeating animation starts once and does not start again until
 * stopped. All offsets come from the current icon height and line width, so layout must have run
 * first.
 */
package com.uc.sticker.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uc.sticker.R;

public class DownloadAnimationView extends RelativeLayout {
    /**
     * A resource id, not a color value. stopLineAnimation passes it to setImageResource to restore
     * the line after startLineAnimation turned it green.
     */
    int defaultLineColor = R.color.white;

    View rootView;
    TextView downloadNumberView;
    ImageView iconView;
    ImageView linePotView;
    ImageView lineView;
    ImageView pointView;

    /**
     * Null until the first showDownloadNumber call, then reused, so removeCallbacks always targets
     * the same instance that was posted.
     */
    Runnable hideRunnable;
    /**
     * Keeps startLineAnimation from restarting the infinite animation; only stopLineAnimation
     * clears it.
     */
    boolean lineAnimating = false;

    Context context;

    public DownloadAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public DownloadAnimationView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // With attachToRoot true, inflate returns this view itself, so rootView is this layout and
        // the lookups below search its new children.
        rootView = LayoutInflater.from(context).inflate(R.layout.download_view_layout, this, true);
        iconView = (ImageView) rootView.findViewById(R.id.imgicon);
        downloadNumberView = (TextView) rootView.findViewById(R.id.tvdownNumber);
        // The count and the moving dot start hidden; showDownloadNumber and startLineAnimation
        // reveal them.
        downloadNumberView.setVisibility(GONE);
        linePotView = (ImageView) rootView.findViewById(R.id.imgline_pot);
        linePotView.setVisibility(GONE);
        lineView = (ImageView) rootView.findViewById(R.id.imgline);
        pointView = (ImageView) rootView.findViewById(R.id.imgPoint);
    }

    /**
     * Slides the icon down from one icon height above into place, and pushes the count down by the
     * icon height plus 10 pixels. Both run for one second and are held at the end by setFillAfter.
     * For example, with a 48-pixel icon, the icon moves from -48 to 0 and the count from 0.1 to
     * 58.
     */
    final void playEnterAnimation() {
        if (iconView != null) {
            TranslateAnimation aIconIn = new TranslateAnimation(0, 0, -iconView.getHeight(),
                    0);
            aIconIn.setDuration(1000);
            aIconIn.setFillAfter(true);
            iconView.startAnimation(aIconIn);

            TranslateAnimation aTextOut = new TranslateAnimation(0, 0, 0.1f,
                    iconView.getHeight() + 10);
            aTextOut.setDuration(1000);
            aTextOut.setFillAfter(true);
            downloadNumberView.startAnimation(aTextOut);
        }

    }

    public void startLineAnimation() {
        if (!lineAnimating) {
            linePotView.setVisibility(VISIBLE);
            lineView.setImageResource(R.color.green);

            // Moves the dot from its place to one line width to the right, restarting every second
            // forever. If the line has not been laid out yet, its width is 0 and the dot does not
            // move.
            TranslateAnimation aLineTranslate = new TranslateAnimation(0, lineView.getWidth(), 0,
                    0);
            aLineTranslate.setDuration(1000);
            aLineTranslate.setRepeatCount(Animation.INFINITE);
            linePotView.startAnimation(aLineTranslate);
            lineAnimating = true;
        }
    }

    public void showDownloadNumber(int number) {
        // Concatenating with an empty string makes the argument a CharSequence; setText(int) would
        // treat the number as a string resource id.
        downloadNumberView.setText(number + "");
        downloadNumberView.setVisibility(VISIBLE);

        // Mirrors playEnterAnimation: the count drops in from one icon height above while the icon
        // slides down and out by its height plus 10 pixels.
        TranslateAnimation aTextIn = new TranslateAnimation(0, 0, -iconView.getHeight(),
                0);
        aTextIn.setDuration(1000);
        aTextIn.setFillAfter(true);
        downloadNumberView.startAnimation(aTextIn);

        TranslateAnimation aIconOut = new TranslateAnimation(0, 0, 0.1f,
                iconView.getHeight() + 10);
        aIconOut.setDuration(1000);
        aIconOut.setFillAfter(true);
        iconView.startAnimation(aIconOut);

        // Called on every new count; repeat calls do nothing while lineAnimating is set.
        startLineAnimation();

        if (hideRunnable == null) {
            hideRunnable = new DownloadAnimationRunnable(this);
        }
        // An earlier pending post is dropped, so each count shows its full 3 seconds.
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, 3 * 1000);
    }

    /**
     * Hides and stops the dot, restores the line image and clears the flag, so the next
     * startLineAnimation call runs again.
     */
    public void stopLineAnimation() {
        linePotView.setVisibility(GONE);
        linePotView.clearAnimation();
        lineView.setImageResource(defaultLineColor);
        lineAnimating = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the pending hide post and ends the held icon and count animations before the
        // view leaves the window.
        removeCallbacks(hideRunnable);
        downloadNumberView.clearAnimation();
        iconView.clearAnimation();
        super.onDetachedFromWindow();
    }

    public void setNotInstall(boolean isNotIntall) {
        if (isNotIntall) {
            pointView.setVisibility(View.VISIBLE);
        }else {
            pointView.setVisibility(View.GONE);
        }
    }
    
    // 0 and 1 pick the built-in red and yellow points; any other value is a drawable id
    public void setPointImageResource(int resId) {
        if (resId == 0) {
            pointView.setImageResource(R.drawable.point_red);
        }else if (resId == 1) {
            pointView.setImageResource(R.drawable.point_yellow);
        }else{
            pointView.setImageResource(resId);
        }
    }
}
