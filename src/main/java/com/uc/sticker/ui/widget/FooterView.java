/*
 * Inflates a loading layout, starts its image spinning through DialogUtils right away, and keeps a
 * numeric status that controls whether the footer shows. setStatus stores any value, but only 0, 1
 * and 2 change visibility; other values leave it as it was. setOnClickListener keeps its own copy
 * of the listener before passing it to the base view.
 */
package com.uc.sticker.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.uc.sticker.R;
import com.uc.sticker.utils.DialogUtils;

public class FooterView extends LinearLayout {

    private Context context;
    private View contentView;
    private View rootView;
    private int status;
    private ImageView loadingImageView;
    private OnClickListener clickListener;

    public FooterView(Context context) {
        this(context, null);
    }

    public FooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        // Attached to this layout, so rootView is this FooterView itself; hiding it hides the
        // whole footer.
        rootView = LayoutInflater.from(context).inflate(R.layout.footer_progressbar_latest_layout, this, true);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rootView.setLayoutParams(params);
        contentView = rootView.findViewById(R.id.root);
        loadingImageView = (ImageView) rootView
                .findViewById(R.id.loadingAnim);
        DialogUtils.startSpinning(loadingImageView);
        // A new footer starts in status 1, so it is visible with its spinner already running.
        setStatus(1);
    }

    public ImageView getLoadingImageView() {
        return loadingImageView;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        clickListener = onClickListener;
        super.setOnClickListener(clickListener);
    }

    // 0 hides the footer, 1 and 2 show it
    public void setStatus(int status) {
        this.status = status;
        switch (status) {
            case 0:
                // GONE also removes the footer from layout, so it takes no space.
                this.rootView.setVisibility(GONE);
                break;

            case 1:
            case 2:
                // Statuses 1 and 2 look the same here; only getStatus tells them apart.
                this.rootView.setVisibility(VISIBLE);

                break;
        }
    }

}
