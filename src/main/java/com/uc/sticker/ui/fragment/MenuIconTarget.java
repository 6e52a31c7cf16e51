/*
 * Glide target that puts the loaded drawable on the menu fragment's title image. If the delivered
 * resource is null, it falls back to the default menu icon instead, so the image is always set.
 */
package com.uc.sticker.ui.fragment;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.uc.sticker.R;

class MenuIconTarget extends SimpleTarget<GlideDrawable> {

    final MenuFragment fragment;
    MenuIconTarget(MenuFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
        if(resource != null)
            fragment.menuTitleImage.setImageDrawable(resource);
        else
            fragment.menuTitleImage.setImageResource(R.drawable.icon_menu_default);
    }
}
