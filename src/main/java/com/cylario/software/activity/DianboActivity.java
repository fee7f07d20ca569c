/*
 * Shows a two-tab on-demand screen. onCreate inflates the layout, and initView then links a
 * ViewPager to DianBoFragmentAdapter and a TabPageIndicator to that pager. The adapter gives each
 * page a DianboFragment with its own channel type, and it takes the page count and tab titles from
 * the static category array.
 */
package com.cylario.software.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;

import com.cylario.software.fragment.DianboFragment;
import com.cylario.software.jx.R;
import com.viewpagerindicator.TabPageIndicator;

/**
 * 点播
 */
public class DianboActivity extends FragmentActivity implements View.OnClickListener {

    private ViewPager mViewPager;
    private TabPageIndicator mTabPageIndicator;

    //数据
    private static final String[] contentCategory = new String[]{"视频", "音频"};
    private FragmentPagerAdapter mFragmentPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title window feature has to be requested before setContentView, because window
        // features are fixed once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_dianbo);

        initView();
        initData();
    }


    private void initData() {


    }

    private void initView() {

        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mTabPageIndicator = (TabPageIndicator) findViewById(R.id.tabPageIndicator);

        mFragmentPagerAdapter = new DianBoFragmentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mFragmentPagerAdapter);
        // The indicator reads the pager's adapter when it is attached, so the adapter is set on
        // the pager first.
        mTabPageIndicator.setViewPager(mViewPager);
    }

    /**
     * Looks up a drawable by its name in this app's package, and returns 0 when no drawable has
     * that name.
     */
    public int getDrawResourceID(String resourceName) {
        Resources res = getResources();
        int picid = res.getIdentifier(resourceName, "drawable", getPackageName());
        return picid;
    }

    @Override
    public void onClick(View v) {

    }

    class DianBoFragmentAdapter extends FragmentPagerAdapter {

        public DianBoFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            DianboFragment fragment = new DianboFragment();
            Bundle bundle = new Bundle();
            if (position == 0) {  //视频
                bundle.putString("channelType", "0");
            } else {  //音频
                bundle.putString("channelType", "2");
            }
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // The modulo keeps the index inside the array; with two entries, position 1 maps to
            // "音频".
            return contentCategory[position % contentCategory.length];
        }

        @Override
        public int getCount() {

            return contentCategory.length;
        }
    }
}
