/*
 * Shows news categories as swipeable tabs, with one NewsListFragment per category. onCreateView
 * builds the ViewPager with an empty adapter, links the tab indicator to it, and starts
 * GetNewsType to download the category list in the background. On success, onPostExecute parses
 * the list into NewsTypeInfo items, hands them to the existing adapter and refreshes both pager
 * and indicator. Tabs therefore appear only after that reply arrives.
 */
package com.cylario.software.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cylario.software.entity.NewsTypeInfo;
import com.cylario.software.jx.R;
import com.cylario.software.utils.ServerInfo;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment {
	public static final String TAG = null;

	private ViewPager mViewPager;
	private TabPageIndicator mTabPageIndicator;
	private NewsChildFragmentAdapter mFragmentPagerAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflating through a themed copy of the inflater applies R.style.StyledIndicators to this
		// layout, so the tab indicator takes its attributes from that style.
		Context contextThemedWrapper = new ContextThemeWrapper(getActivity(),
				R.style.StyledIndicators);
		LayoutInflater localInflater = inflater
				.cloneInContext(contextThemedWrapper);
		View view = localInflater
				.inflate(R.layout.fragment_news, container, false);

		mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
		mTabPageIndicator = (TabPageIndicator) view
				.findViewById(R.id.tabPageIndicator);

		// The adapter starts with null data, so getCount() is 0 and no pages exist until
		// GetNewsType supplies them. It uses the child fragment manager, which scopes the pages to
		// this fragment.
		mFragmentPagerAdapter = new NewsChildFragmentAdapter(
				getChildFragmentManager(), null);
		mViewPager.setAdapter(mFragmentPagerAdapter);

		mTabPageIndicator.setViewPager(mViewPager);
		
		GetNewsType gnt = new GetNewsType();
		// Each call creates its own single-thread executor instead of using AsyncTask's default
		// one.
		gnt.executeOnExecutor(Executors.newSingleThreadExecutor());
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	class NewsChildFragmentAdapter extends FragmentPagerAdapter {
		/**
		 * Null until setData is called. getItem and getPageTitle index this list directly, relying
		 * on the pager asking only for positions below getCount().
		 */
		private List<NewsTypeInfo> newsTypes;
		/**
		 * The number of upcoming getItemPosition calls that should report POSITION_NONE; it is
		 * reset to the page count on each data change.
		 */
		private int mChildCount = 0;

		public NewsChildFragmentAdapter(FragmentManager fm,
				List<NewsTypeInfo> newsTypes) {
			super(fm);
			this.newsTypes = newsTypes;
		}

		/**
		 * Only swaps the list; notifyDataSetChanged must follow for the pager to see the change.
		 */
		public void setData(List<NewsTypeInfo> newsTypes){
			this.newsTypes = newsTypes;
		}

		@Override
		public Fragment getItem(int position) {
			// The category is stored as a serializable argument under "NewsTypeInfo", so the page
			// fragment can find it in getArguments().
			NewsListFragment newsListFragment = new NewsListFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("NewsTypeInfo", newsTypes.get(position));
			newsListFragment.setArguments(bundle);

			return newsListFragment;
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
			// The count is recorded before calling super, so the getItemPosition calls the pager
			// makes during the refresh already see the new value.
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}

		// Forces existing pages to be recreated after the data changes
		@Override
		public int getItemPosition(Object object) {
			// With 3 categories, the next 3 calls return POSITION_NONE, so the pager discards
			// those pages and instantiates them again from the new list. After that the counter is
			// 0 and the default answer applies.
			if (mChildCount > 0) {
				mChildCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}
	}
	
	private class GetNewsType extends AsyncTask<Void, Integer, Boolean> {
		/**
		 * Written on the worker thread in doInBackground and read in onPostExecute on the main
		 * thread; AsyncTask makes this hand-over visible.
		 */
		private JSONObject jo;

		@Override
		protected void onPreExecute() {
			Log.i(TAG, "onPreExecute() called");
		}

		@Override
		protected Boolean doInBackground(Void... config) {
			Log.i(TAG, "doInBackground(Params... params) called");
			try {
				String httpUrl = "http://"+ServerInfo.serviceIP+ServerInfo.getAssort+"?id=1&type=1";
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(httpUrl);
				HttpResponse resp = httpClient.execute(httpGet);

				boolean res = false;
				// Only a 200 status counts. Any other status returns false with jo unset, and
				// onPostExecute then does nothing.
				if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = resp.getEntity();
					// The entity is read as bytes and decoded explicitly as UTF-8, whatever
					// charset the response declares.
					byte[] result = EntityUtils.toByteArray(entity);
					String json = new String(result, "utf-8");
					jo = new JSONObject(json);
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
				List<NewsTypeInfo> newsTypeInfos = new ArrayList<NewsTypeInfo>();
				try {
					if (jo != null) {
						JSONArray newsTypeArray = jo.getJSONArray("data");
						for (int i = 0; i < newsTypeArray.length(); i++) {
							JSONObject newsType = newsTypeArray
									.getJSONObject(i);
							NewsTypeInfo newsTypeInfo = new NewsTypeInfo();
							// A missing type_id becomes "-1", while a missing type_name or
							// create_at is stored as null, which leaves that tab with a null
							// title.
							newsTypeInfo.setNewsTypeID(newsType.optString(
									"type_id", "-1"));
							newsTypeInfo.setNewsTypeName(newsType.optString(
									"type_name", null));
							newsTypeInfo.setNewsTypeCreateTime(newsType
									.optString("create_at", null));
							newsTypeInfos.add(newsTypeInfo);
						}
						// onCreateView already sets the adapter, so normally the else branch runs.
						// It swaps in the data and refreshes the pager, then refreshes the
						// indicator separately so its tabs are rebuilt from the new page titles.
						if (mFragmentPagerAdapter == null) {
							mFragmentPagerAdapter = new NewsChildFragmentAdapter(
									getChildFragmentManager(), newsTypeInfos);
							mViewPager.setAdapter(mFragmentPagerAdapter);
						}else {
							mFragmentPagerAdapter.setData(newsTypeInfos);
							mFragmentPagerAdapter.notifyDataSetChanged();
							mTabPageIndicator.notifyDataSetChanged();
						}
						
					} else {
						Toast.makeText(getActivity(), "数据获取失败", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					// A missing "data" array or a non-object element discards the whole list. No
					// tabs from this reply are shown, and a toast reports the parse error.
					e.printStackTrace();
					Toast.makeText(getActivity(), "json解析异常", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}
}
