/*
 * Fragment screen that shares one file through the Bluetooth app, taking the file's path from its
 * arguments under "mSharingApkPath". onCreateView reads that path and wires up the title bar's
 * back action and the share button. A click on the button calls shareFile, which builds an
 * ACTION_SEND intent aimed at a Bluetooth package and opens a chooser. A missing path, or any
 * exception while building or launching the intent, ends in a toast.
 */
package com.uc.sticker.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.uc.sticker.R;
import com.uc.sticker.common.StickerApp;
import com.uc.sticker.ui.widget.TitleHeadLayout;

import java.io.File;
import java.util.List;

public class BluetoothShareFragment extends Fragment implements View.OnClickListener {
    private TitleHeadLayout titleHead;
    TitleHeadLayout.TitleHeadItemClickListener titleHeadListener;
    Activity activity;
    private String sharingApkPath;

    /**
     * The header listener is built in the constructor, so it already exists when onCreateView
     * hands it to the title bar; its back action reads activity, which is only set in
     * onCreateView.
     */
    public BluetoothShareFragment() {
        titleHeadListener = new ShareHeadClickListener(this);
    }

    private void shareFile() {
        if (null != sharingApkPath) {
            try {
                File file = new File(sharingApkPath);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("*/*");
                intent.setPackage("com.android.bluetooth");
                PackageManager pm = StickerApp.getAppContext().getPackageManager();
                List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
                // If no activity in com.android.bluetooth answers the intent, the package is
                // switched to com.mediatek.bluetooth without a second query.
                if (resolveInfos == null || resolveInfos.size() < 1) {
                    intent.setPackage("com.mediatek.bluetooth");
                }
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                startActivity(Intent.createChooser(intent, "Share File"));
            } catch (Exception e) { //NOPMD
                e.printStackTrace();
                Toast.makeText(StickerApp.getAppContext(), StickerApp.getAppContext().
                        getString(R.string.bluetooth_open_error), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(StickerApp.getAppContext(), StickerApp.getAppContext().getString(R.string.fils_share_failed),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(R.layout.app_sharing_bluetooth_layout, container, false);
        titleHead = (TitleHeadLayout) view.findViewById(R.id.sharing_bluetooth_heard);
        titleHead.setTitleText(R.string.sharing_by_bluetooth);
        titleHead.setHeadBackgroundResource(R.drawable.topbar_bg);
        titleHead.setLeftImageResource(R.drawable.topbar_back_black_selector);
        titleHead.setTitleTextColorByRes(R.color.grey_black);
        titleHead.setVisibilityByRight(View.GONE);
        titleHead.setOnTitleHeadItemClickListener(titleHeadListener);
        Button bluetoothShare = (Button) view.findViewById(R.id.bluetooth_button_share_button);
        bluetoothShare.setOnClickListener(this);
        Bundle bundle = getArguments();
        // getArguments must return a bundle here. A missing key leaves sharingApkPath null, and
        // shareFile answers that with the share-failed toast.
        sharingApkPath = bundle.getString("mSharingApkPath");
        return view;
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bluetooth_button_share_button:
                shareFile();
                break;
        }
    }
}
