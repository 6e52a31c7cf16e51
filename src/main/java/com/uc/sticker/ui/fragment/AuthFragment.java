/*
 * Shows the terms of service from a bundled HTML asset, with a checkbox and an agree button. The
 * checkbox starts from the saved "key_save_whatsapp" flag, and AuthCheckListener writes each
 * change back. The button reaches onAgreed through AuthOkClickListener. If the flag is set,
 * onAgreed sets the authorization flag, logs an event and schedules a scan. In every case it
 * clears the first-run flag, posts StartMainRunnable and broadcasts a splash-close intent.
 */
package com.uc.sticker.ui.fragment;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import com.android.library.fragment.BaseFragment;
import com.uc.sticker.R;
import com.uc.sticker.service.ScannerService;
import com.uc.sticker.service.StatLogger;
import com.uc.sticker.ui.widget.TitleHeadLayout;
import com.uc.sticker.utils.DialogUtils;
import com.uc.sticker.utils.PrefsUtils;

public class AuthFragment extends BaseFragment {


    TitleHeadLayout titleHead;

    private Button agreeButton;

    private CheckBox agreeCheckBox;

    final void onAgreed() {

        // Reads the flag as AuthCheckListener last wrote it; a missing flag counts as false, so
        // nothing is authorized or scheduled.
        if (PrefsUtils.getBooleanDefaultFalse(appContext, "key_save_whatsapp")) {
            PrefsUtils.putBoolean(appContext, "key_authorize_whatsapp" , true);
            StatLogger.getInstance().logEvent("10001", "90_12_0_1_0");
            ScannerService.scheduleScan(appContext);
        }

        PrefsUtils.putBoolean(appContext, "first_in_flag",false);
        // A delay of 0 still posts to the handler, so MainActivity starts only after this method
        // returns, after the broadcast below is sent.
        startMainDelayed(0);

        appContext.sendBroadcast(new Intent("com.uc.sticker.CLOSE_SPLASH"));
    }

    private void startMainDelayed(int delay) {
        new Handler().postDelayed(new StartMainRunnable(this), delay);
    }

    public static AuthFragment newInstance() {
        return new AuthFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_auth;
    }

    @Override
    protected View getExtraView() {
        return null;
    }

    @Override
    protected void initView() {
        agreeCheckBox = (CheckBox) contentView.findViewById(R.id.check_box);
        agreeButton = (Button) contentView.findViewById(R.id.home_reviews_ok);
        WebView mWebView = (WebView) contentView.findViewById(R.id.tv_privacy_practices_content);
        titleHead = (TitleHeadLayout) contentView.findViewById(R.id.title_header);
        mWebView.loadUrl("file:///android_asset/terms_of_service.html");
        titleHead.setVisibilityByRight(View.GONE);
        titleHead.setTitleText(DialogUtils.getString(appContext, R.string.auth_title));

        // The saved value is applied before the listener is attached, so restoring it does not
        // trigger a write back to preferences.
        agreeCheckBox.setChecked(PrefsUtils.getBooleanDefaultFalse(appContext, "key_save_whatsapp"));
        agreeCheckBox.setOnCheckedChangeListener(new AuthCheckListener(this));
        agreeButton.setOnClickListener(new AuthOkClickListener(this));
    }
}
