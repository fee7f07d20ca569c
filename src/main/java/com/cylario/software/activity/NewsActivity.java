/*
 * Shows one news module as swipeable tabs, one tab per category that the server returns. The title
 * passed in the intent is matched against string resources to pick a module id from 1 to 13. A
 * background GET then fetches that module's categories with type=1. Each category becomes a
 * NewsListFragment page that receives its NewsTypeInfo. The adapter starts empty. After the reply
 * it gets the new list and is notified, and then the tab indicator is notified so its titles are
 * rebuilt.
 */
package com.cylario.software.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.cylario.software.entity.NewsTypeInfo;
import com.cylario.software.fragment.NewsListFragment;
import com.cylario.software.jx.R;
import com.cylario.software.utils.ServerInfo;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends FragmentActivity {

	private ViewPager mViewPager;
	private TabPageIndicator mTabPageIndicator;
	private NewsChildFragmentAdapter mFragmentPagerAdapter;
	public static final String TAG = null;

	private TextView mTitleTV;

	/**
	 * mModuleID stays null when the title matches none of the strings below; the request URL then
	 * holds the text "null" as its id.
	 */
	private String mModuleID, mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_news);
		initView();
		initData();
	}

	private void initView() {
		// The mapping depends on the caller passing exactly one of the localized resource strings
		// as the "title" extra.
		mTitle = getIntent().getStringExtra("title");

		if (mTitle.equals(getResources().getString(R.string.xinwen))) {
			mModuleID = "1";
		} else if (mTitle.equals(getResources().getString(R.string.government_news))) {
			mModuleID = "2";
		} else if (mTitle.equals(getResources().getString(R.string.publicnotice))) {
			mModuleID = "3";
		} else if (mTitle.equals(getResources().getString(R.string.governmentopen))) {
			mModuleID = "4";
		} else if (mTitle.equals(getResources().getString(R.string.travel))) {
			mModuleID = "5";
		} else if (mTitle.equals(getResources().getString(R.string.villageasset))) {
			mModuleID = "6";
		} else if (mTitle.equals(getResources().getString(R.string.villagefinance))) {
			mModuleID = "7";
		} else if (mTitle.equals(getResources().getString(R.string.medical))) {
			mModuleID = "8";
		} else if (mTitle.equals(getResources().getString(R.string.fleamarket))) {
			mModuleID = "9";
		} else if (mTitle.equals(getResources().getString(R.string.job))) {
			mModuleID = "10";
		} else if (mTitle.equals(getResources().getString(R.string.realestate))) {
			mModuleID = "11";
		} else if (mTitle.equals(getResources().getString(R.string.weeklyreport))) {
			mModuleID = "12";
		} else if (mTitle.equals(getResources().getString(R.string.environment))) {
			mModuleID = "13";
		}
		mTitleTV = (TextView) findViewById(R.id.title);
		mTitleTV.setText(mTitle);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);

		mTabPageIndicator = (TabPageIndicator) findViewById(R.id.tabPageIndicator);
		// The adapter starts with a null list, which getCount treats as zero pages until the
		// categories arrive.
		mFragmentPagerAdapter = new NewsChildFragmentAdapter(getSupportFragmentManager(), null);
		mViewPager.setAdapter(mFragmentPagerAdapter);
		// The indicator reads its tabs from the pager's adapter, so the adapter has to be set
		// first.
		mTabPageIndicator.setViewPager(mViewPager);
	}

	private void initData() {
		GetNewsType gnt = new GetNewsType();
		gnt.executeOnExecutor(Executors.newSingleThreadExecutor());
	}

	private class GetNewsType extends AsyncTask<Void, Integer, Boolean> {
		private JSONObject jo;

		@Override
		protected void onPreExecute() {
			Log.i(TAG, "onPreExecute() called");
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Log.i(TAG, "doInBackground(Params... params) called");
			try {
				String url = "http://" + ServerInfo.serviceIP + ServerInfo.getAssort + "?id=" + mModuleID + "&type="
						+ 1;
				boolean res = false;
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url);
				HttpResponse response = httpClient.execute(httpGet);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					byte[] result = EntityUtils.toByteArray(response.getEntity());
					jo = new JSONObject(new String(result, "utf-8"));
					res = true;
				}
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
				return res;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;
		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {
			Log.i(TAG, "onProgressUpdate(Progress... progresses) called");
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Log.i(TAG, "onPostExecute(Result result) called");
			if (result) {
				ArrayList<NewsTypeInfo> newsTypeInfos = new ArrayList<NewsTypeInfo>();
				try {
					if (jo != null) {
						JSONArray newsTypeArray = jo.getJSONArray("data");
						for (int i = 0; i < newsTypeArray.length(); i++) {
							JSONObject newsType = newsTypeArray.getJSONObject(i);
							NewsTypeInfo newsTypeInfo = new NewsTypeInfo();
							// A missing type_id becomes "-1"; a missing name or creation time
							// becomes null.
							newsTypeInfo.setNewsTypeID(newsType.optString("type_id", "-1"));
							newsTypeInfo.setNewsTypeName(newsType.optString("type_name", null));
							newsTypeInfo.setNewsTypeCreateTime(newsType.optString("create_at", null));
							newsTypeInfos.add(newsTypeInfo);
						}
						// initView has already created the adapter, so the else branch is the one
						// that runs after a reply.
						if (mFragmentPagerAdapter == null) {
							mFragmentPagerAdapter = new NewsChildFragmentAdapter(getSupportFragmentManager(),
									newsTypeInfos);
							mViewPager.setAdapter(mFragmentPagerAdapter);
						} else {
							// The list is replaced first, then the pager is notified, then the
							// indicator, so the tabs read titles from the new list.
							mFragmentPagerAdapter.setData(newsTypeInfos);
							mFragmentPagerAdapter.notifyDataSetChanged();
							mTabPageIndicator.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(NewsActivity.this, "数据获取失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(NewsActivity.this, "json解析异常", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	class NewsChildFragmentAdapter extends FragmentPagerAdapter {

		/**
		 * Number of upcoming getItemPosition calls that still report POSITION_NONE; it is reset on
		 * each notifyDataSetChanged.
		 */
		private int mChildCount = 0;

		private List<NewsTypeInfo> newsTypes;

		public NewsChildFragmentAdapter(FragmentManager fm, List<NewsTypeInfo> newsTypes) {
			super(fm);
			this.newsTypes = newsTypes;
		}

		public void setData(List<NewsTypeInfo> newsTypes) {
			this.newsTypes = newsTypes;
		}

		@Override
		public Fragment getItem(int position) {
			NewsListFragment fragment = new NewsListFragment();
			Bundle bundle = new Bundle();
			// Each page receives its category under the "NewsTypeInfo" key; putSerializable
			// requires NewsTypeInfo to be Serializable.
			bundle.putSerializable("NewsTypeInfo", newsTypes.get(position));
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return newsTypes.get(position).getNewsTypeName();
		}

		@Override
		public int getCount() {
			return newsTypes == null ? 0 : newsTypes.size();
		}

		@Override
		public void notifyDataSetChanged() {
			// The count is taken before the super call, because super asks getItemPosition about
			// each page that is already built.
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object) {
			// force the pager to rebuild the current pages after a data change
			if (mChildCount > 0) {
				// With three categories, for example, the first three calls return POSITION_NONE
				// and later calls fall back to the default answer.
				mChildCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}

	}

}
