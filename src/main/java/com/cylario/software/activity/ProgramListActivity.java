/*
 * Hosts a program list for one channel in a swipeable pager with a tab strip. There are seven
 * pages, each a ProgramListFragment that receives the channel taken from the launching intent.
 * Each tab is titled by its day, with page 5 as today. The activity also creates a cached thread
 * pool that callers reach through getExecutorService.
 */
package com.cylario.software.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.cylario.software.entity.ChannelInfo;
import com.cylario.software.fragment.ProgramListFragment;
import com.cylario.software.jx.R;
import com.viewpagerindicator.TabPageIndicator;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ProgramListActivity extends FragmentActivity{
	
	private ViewPager mViewPager;
	private TabPageIndicator mTabPageIndicator;
	private FragmentPagerAdapter mFragmentPagerAdapter;
	private ExecutorService executorService;
	private ChannelInfo channelInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_program_list);
		
		initView();
		initData();
	}

	private void initData() {
		// The pool is created here, so getExecutorService returns null until this line has run.
		executorService = Executors.newCachedThreadPool();
		channelInfo = (ChannelInfo) getIntent().getSerializableExtra("ChannelInfo");
	}

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mTabPageIndicator = (TabPageIndicator) findViewById(R.id.tabPageIndicator);
		
		//这里必须使用getSupportFragmentManager
		mFragmentPagerAdapter = new ProgramListFragmentAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mFragmentPagerAdapter);
		mTabPageIndicator.setViewPager(mViewPager);
		// Opens on page 5, the "today" page, so the tabs to its left show earlier days.
		mTabPageIndicator.setCurrentItem(5);
	}
	
	class ProgramListFragmentAdapter extends FragmentPagerAdapter{

		public ProgramListFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int pos) {
			ProgramListFragment pf = new ProgramListFragment();
			Bundle data = new Bundle();
			// channelInfo is read each time a page is built, not when the adapter is created.
			data.putSerializable("ChannelInfo", channelInfo);
			pf.setArguments(data);
			return pf;
		}

		@Override
		public CharSequence getPageTitle(int pos) {
			return getTitle(pos);
		}

		@Override
		public int getCount() {
			// Pages 0 to 6 cover five past days, today and tomorrow, matching the titles in
			// getTitle.
			return 7;
		}

	}
	
	public String getTitle(int pos){
		String title = "";
		
		Calendar cal = Calendar.getInstance();
		Date date = new Date();
		cal.setTime(date);
		if (pos==4) {
			title = "昨天";
		}else if (pos==5) {
			title = "今天";
		}else if(pos==6){
			title = "明天";
		}else {	
			//第5页为今天，其余页按相对今天的天数显示星期
			cal.add(Calendar.DATE, (pos-5));
			int day = cal.get(Calendar.DAY_OF_WEEK);
			if (day==1) {
				title="周日";
			}else if (day==2) {
				title="周一";
			}else if (day==3) {
				title="周二";
			}else if (day==4) {
				title="周三";
			}else if (day==5) {
				title="周四";
			}else if (day==6) {
				title="周五";
			}else {
				title="周六";
			}
		}
		return title;
	}

	/**
	 * Returns the pool created in initData, or null if that has not run yet.
	 */
	public ExecutorService getExecutorService(){
		return executorService;
	}
	
}
