/*
 * Wraps a CommonWebViewFragment that receives the launching intent's extras as its arguments, and
 * routes the back key either to the fragment's title layout or to a registered listener. The
 * isShowTitleLayout extra, read once in onCreate and defaulting to true, decides which of the two
 * handles back presses.
 */
package com.uc.sticker.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.uc.sticker.R;
import com.uc.sticker.ui.fragment.CommonWebViewFragment;

public class CommonWebViewActivity extends FragmentActivity {
    private CommonWebViewFragment webFragment;
    private boolean showTitle = true;

    /**
     * Only consulted while the title layout is hidden; it is registered through
     * setBackPressListener.
     */
    public interface BackPressListener {
        void onBack();
    }

    private BackPressListener backListener;



    public void setBackPressListener(BackPressListener listener) {
        this.backListener = listener;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so with the title hidden and no listener set, back
        // does nothing.
        if (showTitle) {
            webFragment.getTitleLayout().finishActivity();
        } else if (null != backListener) {
            backListener.onBack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.root_empty_layout);

        webFragment= new CommonWebViewFragment();
        Bundle arg = getIntent().getExtras();
        showTitle =arg.getBoolean("isShowTitleLayout",true);
        webFragment.setArguments(arg);
        getSupportFragmentManager().beginTransaction().replace(R.id.root_container, webFragment).commit();

    }
}
