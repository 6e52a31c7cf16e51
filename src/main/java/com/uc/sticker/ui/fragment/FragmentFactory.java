/*
 * Lazily created shared factory that maps a fragment id to a new fragment instance.
 */
package com.uc.sticker.ui.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * 工厂模式，用于创建Fragment
 */
public class FragmentFactory {
    private static FragmentFactory instance;
    
    private Context context;

    public FragmentFactory(Context mContext) {
        super();
        this.context = mContext;
    }

    /**
     * 获取FragmentFactory实例
     */
    public static FragmentFactory getInstance(Context mContext) {
        // The first caller's context is kept; later calls return the same instance and ignore
        // their argument.
        if (instance == null) {
            instance = new FragmentFactory(mContext);
        }
        return instance;
    }

    /**
     * 创建Fragment，未知的id返回null
     */
    public Fragment createFragment(int fragmentId) {
        // Each call builds a new fragment, so two calls with the same id never return the same
        // object.
        Fragment fragment = null;
        switch (fragmentId) {
        	case 81:
	        	fragment = new StickerDetailFragment();
	            break;
        	case 83:
	        	fragment = new StickerSharingFragment();
	            break;
        	default:
        		break;
        }
        return fragment;
    }

}
