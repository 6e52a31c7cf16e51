package com.uc.sticker.ui.fragment;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Like PhotoResourceTarget, binds the view given at request time. Only a successful load hides
 * the shared loading container; a failed one leaves it visible.
 */
class PhotoLoadingTarget extends SimpleTarget<GlideDrawable> {
    final StickerDetailFragment.PhotoPagerAdapter adapter;
    final ImageView imageView;

    PhotoLoadingTarget(StickerDetailFragment.PhotoPagerAdapter adapter, ImageView imageView) {
        this.adapter = adapter;
        this.imageView = imageView;
    }

    @Override
    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
        if (resource != null) {
            this.imageView.setImageDrawable(resource);
            adapter.fragment.loadingContainer.setVisibility(View.GONE);
        }
    }
}
