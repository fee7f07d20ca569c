/*
 * Shows an auto-scrolling pager of advertisements above a list of special topics, both loaded from
 * a server, with pull-to-refresh reloading both. getAdvertisement (POST) and updateList (GET) each
 * send their callback result to MyHandler as a message: the raw body or error text, tagged with a
 * what code. MyHandler holds the activity weakly, parses the JSON and builds or refreshes the
 * pager adapter and the list adapter. The two finished flags are shared between the refresh
 * listener and the four callbacks, and they decide when the refresh indicator is dismissed.
 */
package com.cylario.software.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cylario.software.adapter.SpecialTopicListAdapter;
import com.cylario.software.customview.AutoScrollViewPager;
import com.cylario.software.customview.NestedListView;
import com.cylario.software.entity.AdInfo;
import com.cylario.software.entity.SpecialTopicInfo;
import com.cylario.software.entity.UserInfo;
import com.cylario.software.jx.R;
import com.cylario.software.network.OkHttpUtils;
import com.cylario.software.utils.ServerInfo;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialTopicActivity01 extends Activity implements OnClickListener {

	public static final String TAG = SpecialTopicActivity01.class.getName();

	/**
	 * what codes read by MyHandler: ADV and LIST carry a success body to parse, and PROMPT carries
	 * text that is shown as a toast.
	 */
	public static final int MSG_UPDATE_ADV = 0;
	public static final int MSG_UPDATE_LIST = 1;
	public static final int MSG_PROMPT = 2;

	private AutoScrollViewPager mAutoScrollViewPager;
	private CirclePageIndicator mAutoViewPageIndicator;
	private PagerAdapter mAutoViewPageAdapter;

	private RelativeLayout mAdvertisement;

	/**
	 * Pages of the advertisement pager, in ad order; the pager adapter reads this list live for
	 * its count and pages, and the page listener reads each page's tag.
	 */
	List<View> mAutoViews = new ArrayList<View>();
	/**
	 * Created during construction, so it binds to the looper of the thread that builds the
	 * activity; the weak reference inside lets messages that arrive after the activity is
	 * collected be dropped.
	 */
	private Handler mHandler = new MyHandler(this);

	private NestedListView mListView;
	TextView mAdvertDesc;
	private PullToRefreshScrollView mPullRefreshScrollView;

	private TextView mTitle;

	SpecialTopicListAdapter mListAdapter;

	/**
	 * Both start true, so on the first load (not started by a pull) the first callback to arrive
	 * already sees both true and calls onRefreshComplete.
	 */
	private boolean task1Finished = true;
	private boolean task2Finished = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView; the platform rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_adv_and_listview);
		// initView must run first because initData uses mPullRefreshScrollView and the list.
		initView();
		initData();
	}

	private void initData() {
		// the refresh indicator is dismissed once both requests have finished
		mPullRefreshScrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Cleared before the two requests start, so the indicator waits for both callbacks
				// rather than the first.
				task1Finished = false;
				task2Finished = false;
				getAdvertisement();
				updateList();
			}
		});

		getAdvertisement();
		updateList();
	}

	private void initView() {
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText("专题");

		mAdvertDesc = (TextView) findViewById(R.id.advertDesc);

		mAdvertisement = (RelativeLayout) findViewById(R.id.advertisement);
		mAutoScrollViewPager = (AutoScrollViewPager) findViewById(R.id.autoScrollViewPager);
		mAutoViewPageIndicator = (CirclePageIndicator) findViewById(R.id.autoPageIndicator);

		mListView = (NestedListView) findViewById(R.id.listView);

		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// Gives the list the ScrollView that sits inside the pull-to-refresh wrapper.
		mListView.setParentScrollView(mPullRefreshScrollView.getRefreshableView());
	}

	@Override
	public void onClick(View v) {
		// Only the baoliao id is handled; clicks on any other view are ignored.
		switch (v.getId()) {
			case R.id.baoliao:
				// A logged-in user goes to publishing, anyone else to the login screen.
				if (UserInfo.getInstance().getLoginState()) {
					Intent intent = new Intent(this, PublishBaoliaoActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
				}
				break;
			default:
				break;
		}
	}

	public void updateList() {
		// The URL is built by joining the scheme with two ServerInfo values, with no separator
		// added; the GET sends null params.
		String url = "http://" + ServerInfo.serviceIP + ServerInfo.theme;
		OkHttpUtils.get(url, null, new Callback() {

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The flag is set before the body is read, so the indicator can be dismissed even
				// if reading the body then throws.
				task2Finished = true;
				if (task2Finished && task1Finished) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mPullRefreshScrollView.onRefreshComplete();
						}
					});
				}

				// On a success status the body goes to list parsing; otherwise the error body text
				// is toasted as is.
				boolean ok = response.isSuccessful();
				if (ok) {
					Message msg = Message.obtain();
					msg.what = MSG_UPDATE_LIST;
					// string() reads the whole body, and each branch reads it exactly once.
					msg.obj = response.body().string();
					mHandler.sendMessage(msg);
				} else {
					Message msg = Message.obtain();
					msg.what = MSG_PROMPT;
					msg.obj = response.body().string();
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public void onFailure(Call call, IOException exception) {
				task2Finished = true;
				if (task2Finished && task1Finished) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mPullRefreshScrollView.onRefreshComplete();
						}
					});
				}
				Message msg = Message.obtain();
				msg.what = MSG_PROMPT;
				// A transport failure is shown as the exception's toString text.
				msg.obj = exception.toString();
				mHandler.sendMessage(msg);
			}
		});

	}

	private void getAdvertisement() {
		String url = "http://" + ServerInfo.serviceIP + ServerInfo.bootShow;
		Map<String, String> params = new HashMap<String, String>();

		// The one form field sent with the advertisement request.
		params.put("locationId", "9");

		OkHttpUtils.post(url, params, new Callback() {

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// Same completion pattern as updateList, but with task1Finished.
				task1Finished = true;
				if (task2Finished && task1Finished) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mPullRefreshScrollView.onRefreshComplete();
						}
					});
				}

				boolean ok = response.isSuccessful();
				if (ok) {
					Message msg = Message.obtain();
					msg.what = MSG_UPDATE_ADV;
					msg.obj = response.body().string();
					mHandler.sendMessage(msg);
				} else {
					Message msg = Message.obtain();
					msg.what = MSG_PROMPT;
					msg.obj = response.body().string();
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public void onFailure(Call call, IOException exception) {
				task1Finished = true;
				if (task2Finished && task1Finished) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mPullRefreshScrollView.onRefreshComplete();
						}
					});
				}
				Message msg = Message.obtain();
				msg.what = MSG_PROMPT;
				msg.obj = exception.toString();
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Applies the network results on the main thread.
	 */
	static class MyHandler extends Handler {
		private final WeakReference<SpecialTopicActivity01> specialTopicActivity;

		public MyHandler(SpecialTopicActivity01 activity) {
			specialTopicActivity = new WeakReference<SpecialTopicActivity01>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_UPDATE_ADV:
					// A null here means the activity is gone, and the message is dropped.
					final SpecialTopicActivity01 activity1 = specialTopicActivity.get();
					if (activity1 != null) {
						String result = (String) msg.obj;
						JSONObject jo;
						try {
							jo = new JSONObject(result);
							if (jo != null) {
								ArrayList<AdInfo> ads = new ArrayList<AdInfo>();
								// Only code "success" updates the ads; any other code changes
								// nothing. A missing key throws JSONException, which is logged
								// below.
								if (jo.getString("code").equals("success")) {
									JSONArray ja = jo.getJSONArray("data");
									for (int i = 0; i < ja.length(); i++) {
										JSONObject obj = ja.getJSONObject(i);
										AdInfo ad = new AdInfo();
										// optString yields an empty string for missing keys, so
										// partial records still become pages.
										ad.setAd_name(obj.optString("ad_name"));
										ad.setExternal(obj.optString("news_logo"));
										ad.setId(obj.optString("id"));
										ad.setImage(obj.optString("image"));
										ad.setText(obj.optString("text"));
										ads.add(ad);
									}

									// With no ads the whole advertisement block is hidden, and the
									// pager is left as it was.
									if (ads.size() == 0) {
										activity1.mAdvertisement.setVisibility(View.GONE);
									} else {
										// The page list is cleared and refilled in place. The
										// adapter reads mAutoViews directly through getCount and
										// position; after the first time it is set again to drop
										// the old pages.
										activity1.mAutoViews.clear();
										for (int i = 0; i < ads.size(); i++) {
											final AdInfo adInfo = ads.get(i);
											LayoutInflater inflater = activity1.getLayoutInflater();
											// Each page is inflated without a parent and tagged
											// with its AdInfo, which the page listener later
											// reads.
											View view = inflater.inflate(R.layout.advertisement_item, null);
											ImageView iv = (ImageView) view.findViewById(R.id.logo);
											view.setTag(adInfo);
											// Images load only for a non-empty URL; NO_CACHE skips
											// Picasso's memory cache on this load.
											if (!TextUtils.isEmpty(adInfo.getImage()))
												Picasso.with(activity1).load(adInfo.getImage()).memoryPolicy(MemoryPolicy.NO_CACHE).into(iv);
											activity1.mAutoViews.add(view);

											// Tapping an image opens the detail screen with this
											// page's AdInfo as an extra.
											iv.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {
													Intent intent = new Intent(activity1, AdDetailsActivity.class);
													intent.putExtra("AdInfo", adInfo);
													activity1.startActivity(intent);
												}
											});
										}

										// The adapter, indicator, listener and auto scroll are
										// wired only once; later loads take the else branch.
										if (activity1.mAutoViewPageAdapter == null) {
											activity1.mAutoViewPageAdapter = new PagerAdapter() {
												@Override
												public void destroyItem(ViewGroup container, int position, Object object) {
													// Pages are never recreated: instantiateItem
													// attaches the view already stored at that index,
													// and destroyItem just detaches it.
													container.removeView((View) object);
												}

												@Override
												public Object instantiateItem(ViewGroup container, int position) {
													View view = activity1.mAutoViews.get(position);
													container.addView(view);
													return view;
												}

												@Override
												public boolean isViewFromObject(View view, Object object) {
													// Identity check, since the key returned by
													// instantiateItem is the page view itself.
													return view == object;
												}

												@Override
												public int getCount() {
													return activity1.mAutoViews.size();
												}
											};

											activity1.mAutoScrollViewPager.setAdapter(activity1.mAutoViewPageAdapter);

											// Attached after setAdapter, because
											// CirclePageIndicator rejects a pager that has no
											// adapter.
											activity1.mAutoViewPageIndicator.setViewPager(activity1.mAutoScrollViewPager);
											activity1.mAutoViewPageIndicator.setSnap(true);
											// The listener is set on the indicator, which passes
											// on the pager's events, so the description follows
											// the page.
											activity1.mAutoViewPageIndicator
													.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
														@Override
														public void onPageSelected(int position) {
															AdInfo ad = (AdInfo) activity1.mAutoViews.get(position).getTag();
															activity1.mAdvertDesc.setText(ad.getAd_name());
														}

														@Override
														public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
															// While dragging, position is the page on the left,
															// so the text switches to a neighbour's name only
															// once that page's left edge passes the left side of
															// the pager.
															AdInfo ad = (AdInfo) activity1.mAutoViews.get(position).getTag();
															activity1.mAdvertDesc.setText(ad.getAd_name());
														}

														@Override
														public void onPageScrollStateChanged(int state) {

														}
													});
											activity1.mAutoScrollViewPager.startAutoScroll();


											// Starts on the first ad.
											activity1.mAutoViewPageIndicator.setCurrentItem(0);


										} else {
											// Setting the same adapter again makes the pager
											// rebuild its pages from the refilled list; the
											// indicator is told so its dots match the new count.
											activity1.mAutoScrollViewPager.setAdapter(activity1.mAutoViewPageAdapter);
											activity1.mAutoViewPageIndicator.notifyDataSetChanged();
										}

									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				case MSG_UPDATE_LIST:
					final SpecialTopicActivity01 activity2 = specialTopicActivity.get();
					if (activity2 != null) {
						String result = (String) msg.obj;
						JSONObject jo;
						try {
							jo = new JSONObject(result);
							if (jo != null) {
								// Only code "success" replaces the list; any other code gives a
								// fixed toast, and a missing key is logged as a JSONException.
								if (jo.getString("code").equals("success")) {
									ArrayList<SpecialTopicInfo> specialTopicInfos = new ArrayList<SpecialTopicInfo>();
									JSONArray jsonArray = jo.getJSONArray("data");
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jobj = jsonArray.getJSONObject(i);
										SpecialTopicInfo st = new SpecialTopicInfo();
										st.setA_id(jobj.optString("a_id"));
										st.setDes(jobj.optString("des"));
										st.setId(jobj.optString("id"));
										st.setIs_commend(jobj.optString("is_commend"));
										st.setIs_display(jobj.optString("is_display"));
										st.setIs_firstpage(jobj.optString("is_firstpage"));
										st.setLogo(jobj.optString("logo"));
										st.setNum(jobj.optString("num"));
										st.setPublish_at(jobj.optString("publish_at"));
										st.setSort(jobj.optString("sort"));
										st.setTitle(jobj.optString("title"));
										specialTopicInfos.add(st);
									}

									// Later loads swap the data into the existing adapter; the
									// first load creates it and sets the click listener once.
									if (activity2.mListAdapter != null) {
										activity2.mListAdapter.setData(specialTopicInfos);
										activity2.mListAdapter.notifyDataSetChanged();
									} else {
										activity2.mListAdapter = new SpecialTopicListAdapter(activity2, specialTopicInfos);
										activity2.mListView.setAdapter(activity2.mListAdapter);

										activity2.mListView.setOnItemClickListener(new OnItemClickListener() {
											@Override
											public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
												// The clicked position is the index into the
												// adapter's current data.
												SpecialTopicInfo specialTopicInfo = activity2.mListAdapter.getItem(position);
												Intent intent = new Intent(activity2, SpecialTopicDetailActivity.class);
												intent.putExtra("SpecialTopicInfo", specialTopicInfo);
												activity2.startActivity(intent);
											}
										});
									}

								} else {
									Toast.makeText(activity2, "获取爆料列表失败", Toast.LENGTH_SHORT).show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				case MSG_PROMPT:

					// Shows the text carried by the message: an error body or an exception string.
					SpecialTopicActivity01 activity3 = specialTopicActivity.get();
					if (activity3 != null) {
						String message = (String) msg.obj;
						Toast.makeText(activity3, message, Toast.LENGTH_SHORT).show();
					}
					break;
			}
		}

	}
}
