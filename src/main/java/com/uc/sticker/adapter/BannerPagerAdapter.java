/*
 * Pages banner images in a ViewPager. setBanners fills the list, padding both ends when looping.
 * instantiateItem builds one click-tagged ImageView per page and starts a Glide load into a
 * BannerImageTarget. onClick uses the view's tag to look the banner back up, then either opens its
 * URL or starts the album detail screen.
 */
package com.uc.sticker.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.uc.sticker.bean.BannerBean;
import com.uc.sticker.bean.SliderBean;
import com.uc.sticker.service.StatLogger;
import com.uc.sticker.ui.activity.StickerAlbumDetailActivity;
import com.uc.sticker.utils.AppHelper;
import com.uc.sticker.utils.FileTypeUtils;

import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter implements View.OnClickListener {

    private Context context = null;
    private List<BannerBean> banners = null;
    /**
     * setBanners leaves this true only when looping was asked for and there are at least two
     * banners.
     */
    public boolean loop;

    public BannerPagerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returning PagerAdapter.POSITION_NONE will force views to be re-instantiated
     * and recreated.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public BannerBean getBanner(int position) {
        // Out-of-range positions yield null, and so does any position before setBanners has run.
        return (position >= 0 && position < getCount()) ? banners.get(position) : null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView holder = new ImageView(context);
        // The tag carries the page position so onClick can find the banner in the padded list.
        holder.setTag(Integer.valueOf(position));
        holder.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        holder.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.setOnClickListener(this);
        String banner = banners.get(position).picture;
        Glide.with(context).load(banner).into(new BannerImageTarget(this, holder));
        container.addView(holder);
        return holder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    public void setBanners (List<BannerBean> banners, boolean loop) {
        this.loop = loop;
        if (this.banners == null) {
            this.banners = new ArrayList<BannerBean>();
        } else {
            this.banners.clear();
        }
        // The caller's list is copied into the adapter's own list, which is reused across calls.
        // With looping, [A,B,C] becomes [C,A,B,C,A], so getCount is 5 and pages 0 and 4 are copies
        // for wrap-around.
        this.banners.addAll(banners);
        if (this.banners.size() <= 1 || !this.loop) {
            this.loop = false;
        } else {
            this.banners.add(0, banners.get(banners.size() - 1));
            this.banners.add(banners.get(0));
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override
    public int getCount() {
        return banners == null ? 0 : banners.size();
    }

    @Override
    public void onClick(View v) {
        int position = (Integer)v.getTag();
        BannerBean banner = getBanner(position);
        // A blank jump URL makes the click do nothing. Album banners fill albumID from specialId
        // before logging, e.g. id 7 and specialId 12 give 8_7_12_0_0.
        String sid = "8_{bannerID}_{albumID}_0_0";
        sid = sid.replace("{bannerID}", String.valueOf(banner.id));
        int bannerType = banner.bannerType;
        if (SliderBean.TYPE_JUMP_APP_BANNER == bannerType) {
            String url = banner.jumpUrl;
            if (!FileTypeUtils.isBlank(url)) {
                AppHelper.openUrlOrBrowser(context, url, sid, true, banner.title, true);
            }
        } else if (SliderBean.TYPE_STICKER_ALBUM_BANNER == bannerType) {
            StickerAlbumDetailActivity.startWithBanner(context, banner, "stickerHomeBannerAlbum");
            sid = sid.replace("{albumID}", String.valueOf(banner.specialId));
            StatLogger.getInstance().logFieldEvent(sid);
        }
    }
}
