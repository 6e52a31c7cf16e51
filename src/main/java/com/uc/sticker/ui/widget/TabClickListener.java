/*
 * Click listener fixed to one tab index; a click moves the strip's ViewPager to that page with
 * setCurrentItem.
 */
package com.uc.sticker.ui.widget;

import android.view.View;

class TabClickListener implements View.OnClickListener {

    final PagerSlidingTabStrip strip;
    final int position;

    TabClickListener(PagerSlidingTabStrip strip, int position) {
        this.strip = strip;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        strip.viewPager.setCurrentItem(position);
    }

}
