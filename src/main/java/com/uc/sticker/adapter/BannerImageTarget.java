/*
 * Glide target that puts a loaded banner drawable into the ImageView given by BannerPagerAdapter.
 * If the delivered drawable is null, it shows the default sticker icon instead, so a page is not
 * left empty.
 */
package com.uc.sticker.adapter;

import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.uc.sticker.R;

class BannerImageTarget extends SimpleTarget<GlideDrawable> {

    final BannerPagerAdapter adapter;

    final ImageView imageView;

    BannerImageTarget( BannerPagerAdapter adapter,ImageView imageView) {
        this.adapter = adapter;
        this.imageView = imageView;
    }

    @Override
    public void onResourceReady(GlideDrawable bitmapDrawable, GlideAnimation<? super GlideDrawable> animation) {
        if (bitmapDrawable != null) {
            imageView.setImageDrawable(bitmapDrawable);
        } else {
            imageView.setImageResource(R.drawable.sticker_default_icon);
        }
    }
}
