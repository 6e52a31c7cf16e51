/*
 * Fragment that shows a title bar with the privacy practices title and no right-side item. It
 * loads an HTML page bundled with the app into a WebView.
 */
package com.uc.sticker.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.uc.sticker.R;
import com.uc.sticker.ui.widget.TitleHeadLayout;

public class PrivacyPracticesFragment extends Fragment {

    private TitleHeadLayout titleHead;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_privacy_practices_layout, container,
                false);
        titleHead = (TitleHeadLayout) contentView.findViewById(R.id.title_header);
        titleHead.setTitleText(R.string.menu_privacy_practices);
        titleHead.setVisibilityByRight(View.GONE);
        WebView wbContent = (WebView) contentView.findViewById(R.id.tv_privacy_practices_content);
        wbContent.loadUrl("file:///android_asset/terms_of_service.html");
        return contentView;
    }
}
