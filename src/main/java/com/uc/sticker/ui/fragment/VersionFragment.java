/*
 * Shows the app version screen. initView finds its views in contentView, sets the title, hides the
 * title's right side, and fills the version line and the store text from string resources.
 */
package com.uc.sticker.ui.fragment;

import android.view.View;
import android.widget.TextView;

import com.android.library.fragment.BaseFragment;
import com.uc.sticker.R;
import com.uc.sticker.ui.widget.TitleHeadLayout;
import com.uc.sticker.utils.AppHelper;

public class VersionFragment extends BaseFragment{

    private TitleHeadLayout titleHead;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_version_layout;
    }

    @Override
    protected View getExtraView() {
        return null;
    }

    @Override
    protected void initView() {
        titleHead = (TitleHeadLayout) contentView.findViewById(R.id.title_header);
        reservedText = (TextView) contentView.findViewById(R.id.reserved);
        versionNameText = (TextView) contentView.findViewById(R.id.tv_version_name);
        titleHead.setTitleText(R.string.menu_version);
        titleHead.setVisibilityByRight(View.GONE);
        // The version name from AppHelper is formatted into the is_version string, so that string
        // needs a matching format placeholder.
        versionNameText.setText(String.format(getResources().getString(R.string.is_version), AppHelper.getVersionName(getActivity())));
        reservedText.setText(getResources().getString(R.string.version_store));
    }

    /**
     * Declared after initView but assigned inside it, before the calls that use them.
     */
    TextView versionNameText;
    TextView reservedText;
}
