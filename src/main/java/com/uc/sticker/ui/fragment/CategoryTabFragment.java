/*
 * Shows one sticker category as a two-page ViewPager with two tab labels above it. Page 0 and page
 * 1 are StickerListFragments built from the same category, each given a list mode picked from this
 * fragment's "mode" argument. The tab look is kept in step with the page in two places:
 * onPageSelected sets it when the pager changes page, and the tab click listeners move the pager
 * and recolor the labels. onCreate reads the arguments, and onActivityCreated builds the pager and
 * puts page 0 in front.
 */
package com.uc.sticker.ui.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.uc.sticker.R;
import com.uc.sticker.bean.StickerCategory;

public class CategoryTabFragment extends BaseStickerFragment implements ViewPager.OnPageChangeListener {

	/**
	 * The left tab belongs to page 0 and the right tab to page 1. The click listeners reach these
	 * fields directly.
	 */
	TextView leftTab, rightTab;
	ViewPager viewPager;
	StickerListFragment categoryFragment;
	StickerListFragment newFragment;
	private CategoryPagerAdapter pagerAdapter;
	private Context context;
	private String mode;
	private StickerCategory category;

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressWarnings("deprecation")
	private void setTabBackgrounds(int leftRes, int rightRes) {
		// setBackground exists only from Jelly Bean on, so older devices go through the deprecated
		// setBackgroundDrawable.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			leftTab.setBackgroundDrawable(getResources().getDrawable(leftRes));
			rightTab.setBackgroundDrawable(getResources().getDrawable(rightRes));
		} else {
			leftTab.setBackground(getResources().getDrawable(leftRes));
			rightTab.setBackground(getResources().getDrawable(rightRes));
		}
	}

	@Override
	protected void loadData() {
	}

	@Override
	protected void createView(LayoutInflater inflater) {
		super.createView(inflater);
		contentView = inflater.inflate(R.layout.activity_sticker_category_grid_layout, null);
		setHasTitle(true);
		leftTab = (TextView) contentView.findViewById(R.id.iv_category_top);
		rightTab = (TextView) contentView.findViewById(R.id.iv_category_new);
		viewPager = (ViewPager) contentView.findViewById(R.id.vp_category_top_new);
		leftTab.setOnClickListener(new LeftTabClickListener(this));
		rightTab.setOnClickListener(new RightTabClickListener(this));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Positions other than 0 and 1 change nothing, and the adapter only ever has these two.
	 */
	@Override
	public void onPageSelected(int position) {
		if(position == 0) {
			setTabBackgrounds(R.drawable.left_active, R.drawable.right_inactive);
			leftTab.setTextColor(Color.WHITE);
			// The inactive tab text is this fixed gray.
			rightTab.setTextColor(Color.rgb(106, 106, 106));
		}
		if(position == 1) {
			setTabBackgrounds(R.drawable.left_inactive, R.drawable.right_active);
			rightTab.setTextColor(Color.WHITE);
			leftTab.setTextColor(Color.rgb(106, 106, 106));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		
		Bundle bundle = getArguments();
		// getArguments() must be set before onCreate runs, otherwise this line throws.
		// "stickerCategory" may be absent, which leaves category null.
		mode = bundle.getString("mode");
		category = bundle.getParcelable("stickerCategory");
	}
	
	/**
	 * The child fragment manager it is given keeps the two pages tied to this fragment.
	 */
	private class CategoryPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

		public CategoryPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				// The home-category mode gives the child pages home-specific modes, and every
				// other mode gives "CATEGORY" and "CATEGORY_NEW".
				if ("stickerHomeCategory".equals(mode)) {
					categoryFragment = StickerListFragment.newInstance("stickerHomeCategory");
				} else {
					categoryFragment = StickerListFragment.newInstance("CATEGORY");
				}
				// newInstance has already set an arguments bundle, so the category is added to it
				// before the fragment is attached.
				categoryFragment.getArguments().putParcelable("stickerCategory", category);
				fragment = categoryFragment;
				break;
			case 1:
				if ("stickerHomeCategory".equals(mode)) {
					newFragment = StickerListFragment.newInstance("sticker_home_category_new");
				} else {
					newFragment = StickerListFragment.newInstance("CATEGORY_NEW");
				}
				newFragment.getArguments().putParcelable("stickerCategory", category);
				fragment = newFragment;
				break;
			}
			// Any position other than 0 or 1 returns null.
			return fragment;
		}

		@Override
		public int getCount() {
			// Always two pages, matching positions 0 and 1 in getItem.
			return 2;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The title keeps its default text when no category was passed.
		if (category != null) {
			titleHead.setTitleText(category.name);
		}
		titleHead.showHelpButton();
		pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());
		// The page listener is set before the adapter, so it keeps the tab look in step with the
		// page from then on.
		viewPager.setOnPageChangeListener(this);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		// The initial tab look is set here as well, in case onPageSelected does not run for page
		// 0.
		setTabBackgrounds(R.drawable.left_active, R.drawable.right_inactive);
		leftTab.setTextColor(Color.WHITE);
		rightTab.setTextColor(Color.rgb(106, 106, 106));
	}
}
