/*
 * Splash screen fragment that starts a config fetch in onCreate. In initView it binds its views,
 * creates a SplashScreenPresenter, runs the presenter's load start and completion at once, and
 * launches FloatWindowService. The presenter gets this fragment as its SplashView, whose
 * setupViews and hideViews either wire up or hide the start button, guide link and WhatsApp
 * checkbox. The checkbox state lives in the "key_save_whatsapp" preference, which is written on
 * every change and read back on resume.
 */
package com.uc.sticker.ui.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.library.fragment.BaseFragment;
import com.uc.sticker.R;
import com.uc.sticker.manager.ConfigManager;
import com.uc.sticker.view.SplashView;
import com.uc.sticker.loader.LoadListener;
import com.uc.sticker.loader.impl.SplashScreenPresenter;
import com.uc.sticker.sharefloat.FloatWindowService;
import com.uc.sticker.ui.activity.AuthActivity;
import com.uc.sticker.utils.PrefsUtils;

public class SplashFragment extends BaseFragment implements View.OnClickListener,SplashView {

    private CheckBox whatsappCheckBox;
    private Button startButton;
    private TextView guideText;

    LoadListener presenter;

    public static SplashFragment newInstance() {
        return new SplashFragment();
    }
    @Override
    public void setupViews() {
        startButton.setOnClickListener(this);
        guideText.setOnClickListener(this);
        whatsappCheckBox.setChecked(true);
        // The checkbox is checked before its listener is attached, so the listener does not fire
        // for that change; the preference is therefore written here to match.
        PrefsUtils.putBoolean(activity, "key_save_whatsapp", true);
        whatsappCheckBox.setOnCheckedChangeListener(new WhatsappCheckListener(this));
    }
    @Override
    public void hideViews() {
        whatsappCheckBox.setVisibility(View.GONE);
        startButton.setVisibility(View.GONE);
        guideText.setVisibility(View.GONE);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_splash;
    }
    @Override
    protected View getExtraView() {
        return null;
    }
    @Override
    protected void initView() {
        whatsappCheckBox = (CheckBox) contentView.findViewById(R.id.guide_check_box);
        startButton = (Button) contentView.findViewById(R.id.btn_start_sticker);
        guideText = (TextView) contentView.findViewById(R.id.guide_text);
        // setFlags replaces all of the paint's flags with the underline flag, so anti-aliasing has
        // to be switched back on afterwards.
        guideText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        guideText.getPaint().setAntiAlias(true);
        presenter = new SplashScreenPresenter(this, this);
        presenter.onLoadStart();
        presenter.onLoadComplete();
        launchService(FloatWindowService.class);
    }
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfigManager.getInstance().fetchConfig();
    }
    @Override
    public void onResume() {
        super.onResume();
        // On resume the stored value wins, and an unset key reads as false. If this changes the
        // checked state, WhatsappCheckListener fires and writes that same value back.
        whatsappCheckBox.setChecked(PrefsUtils.getBooleanDefaultFalse(appContext,
                "key_save_whatsapp"));
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start_sticker:
                presenter.onStartClick();
                break;
            case R.id.guide_text:
                launchActivity(AuthActivity.class);
                break;
            default:
                break;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // presenter is only created in initView, so a destroy before that finds it null.
        if (presenter != null) {
            presenter.onDestroy();
        }
    }
}
