package com.cylario.software.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;

import com.cylario.software.fragment.MyConsultListFragment;
import com.cylario.software.jx.R;
import com.viewpagerindicator.TabPageIndicator;

/**
 * 我的问政：按状态分页
 */
public class MyConsultActivity extends FragmentActivity implements View.OnClickListener {
	private static final String[] TYPES = new String[]{"代转派", "待回复", "待评分", "已评分"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_consult);
		findViewById(R.id.back).setOnClickListener(this);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new MyConsultFragmentAdapter(getSupportFragmentManager()));
		((TabPageIndicator) findViewById(R.id.tabPageIndicator)).setViewPager(viewPager);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	class MyConsultFragmentAdapter extends FragmentPagerAdapter {

		public MyConsultFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// 分页标题即 MyConsultListFragment 的 "type"
			MyConsultListFragment fragment = new MyConsultListFragment();
			Bundle bundle = new Bundle();
			bundle.putString("type", TYPES[position]);
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TYPES[position];
		}

		@Override
		public int getCount() {
			return TYPES.length;
		}
	}
}
