/*
 * Shows the warranty disclaimer from a bundled HTML asset under a title bar whose right side is
 * hidden.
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

public class WarrantyDisclaimerFragment extends Fragment{

    private TitleHeadLayout titleHead;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // container itself.
        View view = inflater.inflate(R.layout.fragment_warranty_disclaimer_layout, container, false);
        titleHead = (TitleHeadLayout) view.findViewById(R.id.title_header);
        titleHead.setTitleText(R.string.menu_warranty_disclaimer);
        titleHead.setVisibilityByRight(View.GONE);
        WebView webView = (WebView) view.findViewById(R.id.frag_warranty_webview);
        webView.loadUrl("file:///android_asset/warranty_disclaimer.html");
        return view;
    }
}
