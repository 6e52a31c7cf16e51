package com.android.library.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.lang.reflect.Field;

/**
 * Base fragment that wraps its layout in a root layout and records the screen metrics
 * 
 */
public abstract class BaseFragment extends Fragment {

    protected LayoutInflater inflater;
    public Context appContext;
    protected Activity activity;
    /**
     * Static, so it is shared by every instance and holds the name from the latest onCreate call.
     */
    protected static String simpleClassName = null; 
    /**
     * 该Fragment的view。这个变量也希望子类使用
     */
    protected View contentView;
    protected View extraView;
    protected int screenWidth = 0;
    protected int screenHeight = 0;
    protected float screenDensity = 0;
    RelativeLayout rootLayout;

    /**
     * 通过该方法获取layout XML的资源ID
     */
    protected abstract int getLayoutId();
    
    /**
     * 需要额外添加的View
     */
    protected abstract  View getExtraView();

    /**
     * 初始化View
     */
    protected abstract void initView();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = null;
    	FrameLayout.LayoutParams layoutParams =  new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    	// Built with appContext, which only onAttach(Activity) assigns. That method must have run first,
    	// or the context is null.
    	rootLayout = new RelativeLayout(appContext);
    	// A layout id of 0 returns the superclass result, and rootLayout is then not used.
    	if (getLayoutId() != 0) {
    		// Inflated with no parent, so the layout's own root params are dropped in favour of
    		// MATCH_PARENT.
    		contentView = inflater.inflate(getLayoutId(), null);
    		rootLayout.addView(contentView, layoutParams);
			extraView = getExtraView();
			if(extraView != null) {
				// Added after contentView, so it draws on top of it.
				rootLayout.addView(extraView, layoutParams);
			}
			view = rootLayout;
    	} else {
    		view = super.onCreateView(inflater,container, savedInstanceState);
    	}
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        appContext = activity.getApplicationContext();
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Metrics are read before initView so subclasses can use the screen fields there; until
        // then they are 0.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenDensity = displayMetrics.density;
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        initView();
    }
    
    protected void launchActivity(Class<?> targetActivity) {
		Intent intent = new Intent(getActivity(), targetActivity);
        startActivity(intent);
    }
    
    protected void launchService(Class<?> targetService) {
        // Does nothing until onAttach(Activity) has set activity.
        if (null != this.activity) {
            Intent intent = new Intent();
            intent.setClass(activity, targetService);
            activity.startService(intent);
        }
    }
    
    protected void showToast(String content) {
		// Null or empty text shows no toast.
		if (!TextUtils.isEmpty(content)) {
			Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        simpleClassName = getClass().getSimpleName();
    }

    @Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		onCreateData(bundle);
	}

    protected void onCreateData(Bundle bundle) {
    }
    
    @Override
    public void onDetach() {
    	super.onDetach();
        try {
            // getDeclaredField throws if Fragment lacks mChildFragmentManager; any failure is rethrown
            // unchecked.
            Field field = Fragment.class.getDeclaredField("mChildFragmentManager");
            field.setAccessible(true);
            field.set(this, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
