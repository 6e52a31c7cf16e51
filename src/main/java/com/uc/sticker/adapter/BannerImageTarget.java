package com.uc.sticker.adapter;

import android.widget.ImageView;

import com.bumptech.glide.g.a.c;
import com.bumptech.glide.g.b.g;
import com.bumptech.glide.load.resource.a.b;
import com.uc.sticker.R;

class BannerImageTarget extends g<b> {

    final BannerPagerAdapter adapter;

    final ImageView imageView;

    BannerImageTarget( BannerPagerAdapter adapter,ImageView imageView) {
        this.adapter = adapter;
        this.imageView = imageView;
    }

    @Override
    public void a(b bitmapDrawable, c<? super b> animation) {
        // A null drawable falls back to the default sticker icon, so the page is never left
        // without an image.
        if (bitmapDrawable != null) {
            imageView.setImageDrawable(bitmapDrawable);
        } else {
            imageView.setImageResource(R.drawable.sticker_default_icon);
        }
    }
}
