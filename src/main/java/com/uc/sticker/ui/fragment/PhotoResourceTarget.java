package com.uc.sticker.ui.fragment;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Draws into whatever currentPhotoView holds when the resource arrives, so a swipe in between
 * sends the image to the newer page.
 */
class PhotoResourceTarget extends SimpleTarget<GlideDrawable>{
    final StickerDetailFragment.PhotoPagerAdapter adapter;
    PhotoResourceTarget(StickerDetailFragment.PhotoPagerAdapter adapter){
        this.adapter = adapter;
    }
    @Override
    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
        if(resource!=null){
            adapter.fragment.currentPhotoView.setImageDrawable(resource);
        }
    }
}
