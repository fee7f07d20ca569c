/*
 * Shows one WaterQualityFragment per river basin in a swipeable ViewPager, with a
 * CirclePageIndicator tracking the current page. The adapter's page count, its titles and each
 * fragment's river argument all come from contentCategory, so adding a basin there adds a page.
 */
package com.cylario.software.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylario.software.fragment.WaterQualityFragment;
import com.cylario.software.jx.R;
import com.viewpagerindicator.CirclePageIndicator;

public class WaterQualityActivity extends FragmentActivity {
	public static final String TAG = WaterQualityActivity.class.getName();
	private ViewPager mViewPager;
	private CirclePageIndicator mPageIndicator;
	private RelativeLayout mRoot;
	private TextView mTitle;
	private FragmentPagerAdapter mFragmentPagerAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_waterquality);
		
		initView();
		initData();
	}
	/**
	 * Page order follows this array: index i gives both the title and the river argument of page
	 * i.
	 */
	private static final String[] contentCategory = new String[] { "淮河流域", "长江流域",
		"太湖流域", "松花江流域", "黄河流域", "巢湖流域", "东南诸河", "辽河流域", "珠江流域", "海河流域",
		"滇池流域", "西南诸河" };
	private void initData() {
		
	}
	private void initView() {
		
		mRoot = (RelativeLayout) findViewById(R.id.root);
		
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mPageIndicator = (CirclePageIndicator) findViewById(R.id.pageIndicator);
		mFragmentPagerAdapter = new WaterQualityFragmentAdapter(getSupportFragmentManager())
								;
		mViewPager.setAdapter(mFragmentPagerAdapter);
		mPageIndicator.setViewPager(mViewPager);		
	}
	class WaterQualityFragmentAdapter extends FragmentPagerAdapter{
		public WaterQualityFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls getItem only when it has no fragment for that position
			// yet. The river name is therefore passed through arguments, which survive fragment
			// recreation.
			Fragment fragment = new WaterQualityFragment();
			Bundle args = new Bundle();
			args.putString("river", contentCategory[position]);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo wraps positions into range. Because getCount equals the array length of
			// 12, positions 0 to 11 map to themselves.
			return contentCategory[position % contentCategory.length];
		}

		@Override
		public int getCount() {
			
			return contentCategory.length;
		}
		
	}
}
