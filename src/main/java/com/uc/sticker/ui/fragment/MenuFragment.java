/*
 * Settings menu fragment that binds five rows and loads the title icon. Row clicks either launch a
 * screen or, for the update row, start a check through an UpdateCheckPresenter. The presenter is
 * given this fragment as its UpdateView. The UpdateView methods here test the network, show and
 * dismiss a progress dialog, and show a tip or an upgrade dialog.
 */
package com.uc.sticker.ui.fragment;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.uc.sticker.R;
import com.uc.sticker.bean.AppDetails;
import com.uc.sticker.common.StickerApp;
import com.uc.sticker.stat.StatisticsHelper;
import com.uc.sticker.manager.ConfigManager;
import com.uc.sticker.view.UpdateView;
import com.uc.sticker.loader.RefreshListener;
import com.uc.sticker.loader.impl.UpdateCheckPresenter;
import com.uc.sticker.ui.activity.ChatFloatBallSettingActivity;
import com.uc.sticker.ui.activity.PrivacyPracticesActivity;
import com.uc.sticker.ui.activity.VersionActivity;
import com.uc.sticker.ui.activity.WarrantyDisclaimerActivity;
import com.uc.sticker.utils.DialogUtils;
import com.uc.sticker.utils.GooglePlayUtils;
import com.uc.sticker.utils.NetworkUtils;

public class MenuFragment extends DownloadListFragment implements View.OnClickListener, UpdateView {

    private RelativeLayout versionLayout, privacyLayout,
            warrantyLayout, updateLayout, chatFloatLayout;

    RefreshListener presenter;

    private ProgressDialog progressDialog;
    /***menu  menutitle 图像*/
    ImageView menuTitleImage;

    /**
     * Nothing is loaded lazily here; all setup happens in initView.
     */
    @Override
    protected void onLazyLoad() {}

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_menu_layout;
    }

    /**
     * initViews must run before setClickListeners, because the listeners are set on the row fields
     * that initViews fills.
     */
    @Override
    protected void initView() {
        initViews();
        setClickListeners();
    }


    @Override
    protected void onVisible() {
    }

    @Override
    protected void onInvisible() {
    }

    private void initViews() {
        versionLayout = (RelativeLayout) contentView.findViewById(R.id.rl_version);
        privacyLayout = (RelativeLayout) contentView.findViewById(R.id.rl_privacy_practices);
        warrantyLayout = (RelativeLayout) contentView.findViewById(R.id.rl_warranty_disclaimer);
        updateLayout = (RelativeLayout) contentView.findViewById(R.id.rl_check_for_update);
        chatFloatLayout = (RelativeLayout) contentView.findViewById(R.id.rl_chat_float_ball);
        menuTitleImage = (ImageView) contentView.findViewById(R.id.menu_title_image);
        presenter = new UpdateCheckPresenter(this, this);
        String iconUrl = ConfigManager.getInstance().getConfig().getStickerIcon();
        // A null or empty config icon URL uses the default drawable directly. Otherwise Glide
        // loads the URL into MenuIconTarget, which sets the result on menuTitleImage.
        if(!TextUtils.isEmpty(iconUrl))
            Glide.with(getActivity()).load(iconUrl).into(new MenuIconTarget(this));
        else
            menuTitleImage.setImageResource(R.drawable.icon_menu_default);

        // Builds identified as Google Play builds hide the update row. The row still gets a click
        // listener, but a GONE view receives no taps.
        if (GooglePlayUtils.isGooglePlay(StickerApp.getAppContext())) {
            updateLayout.setVisibility(View.GONE);
        }
    }

    private void setClickListeners() {
        versionLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);
        warrantyLayout.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        chatFloatLayout.setOnClickListener(this);
    }

    @Override
    public void showProgress() {
        // The dialog is indeterminate and not cancelable, so the back key alone does not close it.
        // MenuKeyListener dismisses it instead by calling hideProgress on any key event routed to
        // the dialog.
        progressDialog = ProgressDialog.show(activity, getString(R.string.progress_text),
                getString(R.string.progress_wait), true, false);
        progressDialog.setOnKeyListener(new MenuKeyListener(this));
    }

    @Override
    public void showAboutNewMessage() {
        DialogUtils.showTipDialog(activity, getString(R.string.about_is_new_msg));
    }

    @Override
    public void hideProgress() {
        // Covers calls made before showProgress has created the dialog and calls made after it was
        // already dismissed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean checkNetwork() {
        // Returns false after showing a toast when there is no connection, and true otherwise.
        if (!NetworkUtils.isNetworkConnected(appContext)) {
            Resources resources = getResources();
            showToast(resources.getString(R.string.network_connection_msg1));
            return false;
        }
        return true;
    }

    @Override
    public void showAppDetails(AppDetails result) {
        DialogUtils.showUpgradeDialog(activity, result, 0);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_version:
                launchActivity(VersionActivity.class);
                break;
            case R.id.rl_privacy_practices:
                launchActivity(PrivacyPracticesActivity.class);
                break;
            case R.id.rl_warranty_disclaimer:
                launchActivity(WarrantyDisclaimerActivity.class);
                break;
            case R.id.rl_chat_float_ball:
                launchActivity(ChatFloatBallSettingActivity.class);
                // Only the float-ball row also reports an entrance-click statistic, and it does so
                // after launching its screen.
                StatisticsHelper.reportEntranceClick("3_{entrance}_0_0_0", 1);
            break;
            case R.id.rl_check_for_update:
                // The update row starts a check through the presenter instead of opening a screen.
                presenter.onRefresh();
                break;
            default:
                break;
        }
    }

}
