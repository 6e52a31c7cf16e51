/*
 * Creates the fragments for a tabbed pager by position: home stickers, top and new sticker lists,
 * a category grid and an album list. Keyword and channel id are handed to the fragments when they
 * are created. Each created fragment is also appended to a list that getFragments returns. The
 * page count comes from the titles array.
 */
package com.uc.sticker.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.uc.sticker.ui.fragment.CategoryGridFragment;
import com.uc.sticker.ui.fragment.HomeStickerFragment;
import com.uc.sticker.ui.fragment.StickerAlbumFragment;
import com.uc.sticker.ui.fragment.TopNewStickerFragment;

import java.util.ArrayList;
import java.util.List;

public class MainPagerAdapter extends FragmentStatePagerAdapter {

    private String[] titles;
    private String keyword;
    private String channelId;
    private List<Fragment> fragments;

    public MainPagerAdapter(FragmentManager fragmentManager,
                            String[] tabTitles, String keyword) {
        super(fragmentManager);
        this.titles = tabTitles;
        this.keyword = keyword;
        fragments = new ArrayList<Fragment>();
    }

    @Override
    public Fragment getItem(int position) {
        // Any position past 4 falls through the switch, and null is returned.
        Fragment fragment = null;
        switch (position) {
            case 0: //navigation to home sticker------------------------------
                fragment = HomeStickerFragment.newInstance(keyword);
                // A fragment is appended every time the pager asks for a page, so the list can
                // hold several instances for the same position after pages are recreated.
                fragments.add(fragment);
                break;
            case 1:
                fragment = TopNewStickerFragment.newInstance(keyword, "TOP", channelId);
                fragments.add(fragment);
                break;
            case 2:
                fragment = TopNewStickerFragment.newInstance(keyword, "NEW", channelId);
                fragments.add(fragment);
                break;
            case 3:
                fragment = CategoryGridFragment.newInstance("CATEGORY");
                fragments.add(fragment);
                break;
            case 4:
                fragment = StickerAlbumFragment.newInstance("ALBUM");
                fragments.add(fragment);
                break;
        }

        return fragment;
    }


    public void setKeyword(String keyword) {
        this.keyword = keyword;
        // With the default getItemPosition of FragmentStatePagerAdapter, notifyDataSetChanged
        // leaves existing fragments in place, so the new keyword reaches only pages created
        // afterwards.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    public void setChannelId(String channelId) {
        // No redraw is requested; only fragments created after this call receive the new channel
        // id.
        this.channelId = channelId;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    public List<Fragment> getFragments() {
        return fragments;
    }

}
