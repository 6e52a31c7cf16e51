/*
 * Pages through a fixed list of prepared views. Each page is the view at its position, added to
 * the container when it is instantiated and removed when it is destroyed, and the view itself
 * serves as the page key.
 */
package com.uc.sticker.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    private List<View> views;

    public ViewPagerAdapter(List<View> list){
        this.views=list;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {//项目实例化
        View view=views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {//项目移除
        container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {//判断是否相同
        return view==object;
    }

    @Override
    public int getCount() {//获取数量
        // A null list gives zero pages instead of throwing.
        return views!=null?views.size():0;
    }

}
