package com.uc.sticker.ui.fragment;

import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Draws into the page's view given at request time, so a swipe in between leaves the newer page
 * alone.
 */
class PhotoResourceTarget extends SimpleTarget<GlideDrawable>{
    final StickerDetailFragment.PhotoPagerAdapter adapter;
    final ImageView imageView;
    PhotoResourceTarget(StickerDetailFragment.PhotoPagerAdapter adapter, ImageView imageView){
        this.adapter = adapter;
        this.imageView = imageView;
    }
    @Override
    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
        if(resource!=null){
            imageView.setImageDrawable(resource);
        }
    }
}
