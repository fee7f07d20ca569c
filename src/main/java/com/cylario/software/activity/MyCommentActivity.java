/*
 * Shows the user's own comments in a ViewPager with a tab strip, one page per content category.
 * The pager's adapter calls three hooks that subclasses can override: layout gives the screen
 * layout, types gives the page titles, and newFragment gives a fresh page fragment. Each page's
 * title is passed to its fragment as the "type" argument, so a subclass changes the whole screen
 * by overriding these hooks alone.
 */
package com.cylario.software.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;

import com.cylario.software.fragment.MyCommentListFragment;
import com.cylario.software.jx.R;
import com.viewpagerindicator.TabPageIndicator;

/**
 * 我的评论：每种内容一页。MyConsultActivity 换用自己的布局、分页和片段
 */
public class MyCommentActivity extends FragmentActivity implements View.OnClickListener {
	private static final String[] contentCategory = new String[]{"文章", "视频", "音频", "图说"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Whatever layout the hook returns must contain the back, viewPager and tabPageIndicator
		// ids, because they are looked up straight after.
		setContentView(layout());
		findViewById(R.id.back).setOnClickListener(this);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new TypeFragmentAdapter(getSupportFragmentManager()));
		((TabPageIndicator) findViewById(R.id.tabPageIndicator)).setViewPager(viewPager);
	}

	protected int layout() {
		return R.layout.activity_my_comment;
	}

	// 分页标题，也是各页片段的 "type"
	protected String[] types() {
		return contentCategory;
	}

	protected Fragment newFragment() {
		// 片段按 "type" 的标签选择 modId
		return new MyCommentListFragment();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	class TypeFragmentAdapter extends FragmentPagerAdapter {
		public TypeFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls getItem only for a position that has no fragment yet. The
			// fragment manager then keeps and reuses it, so each page and its "type" argument are
			// built once.
			Fragment fragment = newFragment();
			Bundle bundle = new Bundle();
			bundle.putString("type", types()[position]);
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return types()[position];
		}

		@Override
		public int getCount() {
			// The count, the titles and the fragment arguments all come from the same types()
			// array, so they always line up by index.
			return types().length;
		}
	}
}
