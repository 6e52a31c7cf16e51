/*
 * Share page: each row sends a fixed share text to one app package, opens a page of the app,
 * shares an APK file through a generic send intent, or switches to a Bluetooth sharing fragment.
 * onCreateView reads the share URL, package name, APK path and share type from the host activity's
 * intent. A blank package falls back to this app's own package, and a blank APK path to that
 * package's installed source path. getShareText builds the message from a string resource, the
 * remote config and the share URL, and buildShareUrl adds a time-based query parameter to the link
 * in that message.
 */
package com.uc.sticker.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.uc.sticker.R;
import com.uc.sticker.manager.ConfigManager;
import com.uc.sticker.ui.widget.TitleHeadLayout;
import com.uc.sticker.utils.AppHelper;
import com.uc.sticker.utils.FileTypeUtils;
import com.uc.sticker.utils.ShareUtils;

/**
 * 类描述： 分享Fragment
 */
public class SharingFragment extends Fragment implements View.OnClickListener {

    private Context context;
    private String shareUrl;
    /**
     * Falls back to this app's package when the intent carries none, so by default the APK being
     * shared is the app itself.
     */
    private String packageName;
    private String apkPath;
    private String shareType;
    private TitleHeadLayout titleLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        View view = inflater.inflate(R.layout.app_sharing_layout, container,
                false);

        titleLayout = (TitleHeadLayout) view.findViewById(R.id.sharing_heard);
        titleLayout.setTitleText(R.string.sharing_tittle);
        titleLayout.setHeadBackgroundResource(R.drawable.topbar_bg);
        titleLayout.setLeftImageResource(R.drawable.topbar_back_black_selector);
        titleLayout.setTitleTextColorByRes(R.color.grey_black);
        titleLayout.setVisibilityByRight(View.GONE);

        RelativeLayout facebook = (RelativeLayout) view
                .findViewById(R.id.app_sharing_facebook_column_layout);
        facebook.setOnClickListener(this);

        RelativeLayout twitter = (RelativeLayout) view
                .findViewById(R.id.app_sharing_twitter_column_layout);
        twitter.setOnClickListener(this);

        RelativeLayout whatsApp = (RelativeLayout) view
                .findViewById(R.id.app_sharing_whatsapp_column_layout);
        whatsApp.setOnClickListener(this);

        RelativeLayout others = (RelativeLayout) view
                .findViewById(R.id.app_sharing_others_column_layout);
        others.setOnClickListener(this);
        RelativeLayout like_us = (RelativeLayout) view.findViewById(R.id.rlLike_us_facebook);
        like_us.setOnClickListener(this);
        RelativeLayout blueTooth = (RelativeLayout) view.findViewById(R.id.app_sharing_bluetooth_column_layout);
        blueTooth.setOnClickListener(this);
        // Read from the host activity's intent rather than from fragment arguments, so whoever
        // starts the activity must put these extras on that intent.
        Intent intent = getActivity().getIntent();

        shareUrl = intent.getStringExtra("mShareDataURL");
        packageName = intent.getStringExtra("mSharingPackageName");
        apkPath = intent.getStringExtra("mSharingApkPath");
        shareType = intent.getStringExtra("mShareType");

        if (FileTypeUtils.isBlank(packageName)) {
            packageName = context.getPackageName();
        }

        if (FileTypeUtils.isBlank(apkPath)) {
            apkPath = AppHelper.getApkSourceDir(context, packageName);
        }
        return view;

    }

    private String buildShareUrl() {
        String shareText = getShareText();
        if (!FileTypeUtils.isBlank(shareText) && shareText.indexOf("http") >= 0) {
            //增加相应的参数
            String limitStr = shareText.substring(shareText.indexOf("http"), shareText.length());
            limitStr = limitStr + (limitStr.contains("?") ? "&" : "?");
            limitStr = limitStr + "rd=" + System.currentTimeMillis();
            shareText = shareText.substring(0, shareText.indexOf("http")) + limitStr;
        }
        return shareText;
    }

    private String getShareText() {
        String shareText;
        try {
            String configText = ConfigManager.getInstance().getConfig()
                    .getShareText();
            shareText = getResources().getString(com.uc.sticker.R.string.sharing_text);
            if (FileTypeUtils.isBlank(shareUrl)) {
                if (!FileTypeUtils.isBlank(configText)) {
                    shareText = configText;
                }
            } else {
                if (!FileTypeUtils.isBlank(configText) && configText.indexOf("http") >= 0) {
                    String configShareText = configText.substring(0, configText.indexOf("http")) + shareUrl;
                }
                shareText = shareText.substring(0, shareText.indexOf("http")) + shareUrl;
            }
        } catch (Exception e) {
            shareText = getResources().getString(com.uc.sticker.R.string.sharing_text);
        }

        return shareText;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.app_sharing_bluetooth_column_layout:
                // The Bluetooth page gets the resolved APK path as its argument and replaces the
                // whole root container. Because it goes on the back stack, Back returns to this
                // share page.
                BluetoothShareFragment bluetoothShareFragment = new BluetoothShareFragment();
                Bundle bluetoothBundle = new Bundle();
                bluetoothBundle.putString("mSharingApkPath", apkPath);
                bluetoothShareFragment.setArguments(bluetoothBundle);
                getActivity().getSupportFragmentManager().findFragmentByTag("root_container");
                // commitAllowingStateLoss lets the switch go through even after the activity state
                // has been saved, at the cost that this transaction may not be restored.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.root_container, bluetoothShareFragment, "content").addToBackStack(null).commitAllowingStateLoss();
                break;
            case R.id.app_sharing_facebook_column_layout:
                ShareUtils.shareToPackage(context, getShareText(), "com.facebook.katana",
                        "Facebook");
                break;
            case R.id.app_sharing_whatsapp_column_layout:
                ShareUtils.shareToPackage(context, getShareText(), "com.whatsapp",
                        "WhatsApp");
                break;
            case R.id.app_sharing_twitter_column_layout:
                // This row alone uses buildShareUrl, so its text carries the extra time parameter,
                // while the other app rows send getShareText unchanged.
                ShareUtils.shareToPackage(context, buildShareUrl(), "com.twitter.android", "Twitter");
                break;
            case R.id.app_sharing_others_column_layout:
                // Passes no text, so only the APK file is attached and the SMS branch in
                // sendShareIntent is skipped.
                sendShareIntent(context, null, toFileUri(apkPath), true);
                break;
            case R.id.rlLike_us_facebook:
                ShareUtils.openFacebookPage(context);
                break;
            default:
                break;
        }
    }

    /**
     * With a file the intent carries it as EXTRA_STREAM and uses the APK mime type, and without
     * one it falls back to text/plain. The SMS package and sms_body are added only when there is
     * text and isShowSmsList is set. FLAG_ACTIVITY_NEW_TASK lets any context start it.
     */
    private void sendShareIntent(Context context, String content, String filePath, boolean isShowSmsList) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        Uri uri = null;
        if (!TextUtils.isEmpty(filePath)) {
            uri = Uri.parse(filePath);
        }

        if (uri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("application/vnd.android");
        } else {
            intent.setType("text/plain");
        }

        if (!TextUtils.isEmpty(content)) {
            intent.putExtra(Intent.EXTRA_TEXT, content);

            if (isShowSmsList) {
                intent.setPackage("com.android.mms");
                intent.putExtra("sms_body", content);
            }
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private String toFileUri(String filePath) {
        if (!filePath.startsWith("file:/")) {
            filePath = "file://" + filePath;
        }
        return filePath;
    }
}
