/*
 * Shows a pull-to-refresh screen with an auto-scrolling advertisement carousel above a list of
 * baoliao entries. On create and on each pull, two requests run side by side through OkHttpUtils:
 * a POST for the ads and a GET for the list. Each callback sets its own finished flag, ends the
 * refresh indicator on the UI thread once both flags are set, and passes a successful body as a
 * string to MyHandler. MyHandler parses the JSON and builds or updates the pager and list views,
 * while failures only show a toast. The floating button opens the publish screen when logged in,
 * otherwise the login screen.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cylario.software.adapter.BaoliaoListAdapter;
import com.cylario.software.customview.AutoScrollViewPager;
import com.cylario.software.entity.AdInfo;
import com.cylario.software.entity.BaoliaoInfo;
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

public class BaoliaoActivity extends  Activity
                              implements View.OnClickListener{
	
	public static final String TAG = BaoliaoActivity.class.getName();
	/**
	 * Message codes that MyHandler switches on: MSG_UPDATE_ADV carries the ad response body,
	 * MSG_UPDATE_BAOLIAO_LIST the list response body.
	 */
	public static final int MSG_UPDATE_ADV = 0;
	public static final int MSG_UPDATE_BAOLIAO_LIST = 1;

	private ImageButton mBaoliao;

	private ListView mListView;

	private CirclePageIndicator mAutoViewPageIndicator;
	private AutoScrollViewPager mAutoScrollViewPager;
	private PullToRefreshScrollView mPullRefreshScrollView;
	
	private PagerAdapter mAutoViewPageAdapter;
	/**
	 * Pages backing the carousel adapter. The list is cleared and refilled on each ad result, and
	 * each page's tag holds its AdInfo for the caption listener.
	 */
	List<View> mAutoViews = new ArrayList<View>();

	TextView mAdvertDesc;

	private RelativeLayout mAdvertisement;

	/**
	 * Callbacks never touch views directly; they post parsed work here so it runs on the main
	 * thread.
	 */
	private Handler mHandler = new MyHandler(this);
	/**
	 * True means that request's callback has run. Both start true, so during the first load, which
	 * does not clear them, the first callback to arrive ends the refresh.
	 */
	private boolean task1Finished = true;
	private boolean task2Finished = true;

	BaoliaoListAdapter mListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because the platform rejects window features requested
		// after content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.setContentView(R.layout.activity_baoliao_list);

		// initView must run first, since initData uses mPullRefreshScrollView and mBaoliao.
		initView();
		initData();
	}
	
	private void initData() {
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Both flags are cleared before either request starts, so the spinner stays until
				// both callbacks have set theirs back.
				task1Finished = false;
				task2Finished = false;
				getAdvertisement();
				updateList();
			}
		});

		getAdvertisement();
		updateList();
		mBaoliao.setOnClickListener(this);
	}
	
	private void initView() {
		mAdvertDesc = (TextView)findViewById(R.id.advertDesc);
		mAdvertisement = (RelativeLayout)findViewById(R.id.advertisement);
		mAutoScrollViewPager = (AutoScrollViewPager)findViewById(R.id.autoScrollViewPager);
		mAutoViewPageIndicator = (CirclePageIndicator)findViewById(R.id.autoPageIndicator);
		mListView = (ListView)findViewById(R.id.listView);
		mBaoliao = (ImageButton)findViewById(R.id.baoliao);
		mPullRefreshScrollView = (PullToRefreshScrollView)findViewById(R.id.pull_refresh_scrollview);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.baoliao:
				// Publishing needs a logged-in user; otherwise the login screen is opened instead.
				if(UserInfo.getInstance().getLoginState()) {
					Intent intent = new Intent(this,PublishBaoliaoActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(this,LoginActivity.class);
					startActivity(intent);
				}
				break;
		}
	}

	public  void updateList() {

		String url = "http://" + ServerInfo.serviceIP + ServerInfo.getBaoliaoList;

		OkHttpUtils.get(url, null, new Callback() {

			@Override
			public void onResponse(Call call, Response response ) throws IOException {
				// The callback may run off the UI thread, so the refresh indicator is ended
				// through runOnUiThread. The flag is set before the body is read, so the spinner
				// stops even if reading the body later throws.
				task2Finished = true;
				if(task2Finished && task1Finished) {
					BaoliaoActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mPullRefreshScrollView.onRefreshComplete();
						}
					});
				}

				boolean ok = response.isSuccessful();
				if(ok) {
					Message msg = Message.obtain();
					msg.what = MSG_UPDATE_BAOLIAO_LIST;
					// The body is read here, on the callback thread, and only the string crosses
					// to the handler; an OkHttp body can be consumed only once.
					msg.obj = response.body().string();
					mHandler.sendMessage(msg);
				} else {
					String error = "error : " + response.body().string();
					runOnUiThread(() -> Toast.makeText(BaoliaoActivity.this, error, Toast.LENGTH_SHORT).show());
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
				task2Finished = true;
				if(task2Finished && task1Finished) {
					BaoliaoActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mPullRefreshScrollView.onRefreshComplete();
						}
					});
				}
				// A network failure sends no message, so the list keeps whatever it showed before.
				runOnUiThread(() -> Toast.makeText(BaoliaoActivity.this, "error : " + e.toString(), Toast.LENGTH_SHORT).show());
			}

		});
	}

	private void getAdvertisement() {
		String url = "http://" + ServerInfo.serviceIP + ServerInfo.bootShow;

		Map<String, String> params = new HashMap<String, String>();
		// Sends the fixed parameter locationId=6 to the bootShow endpoint.
		params.put("locationId", "6");

		OkHttpUtils.post(url, params, new Callback() {

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// Same completion handshake as in updateList, but this callback sets
				// task1Finished.
				task1Finished = true;
				if(task2Finished && task1Finished) {
					BaoliaoActivity.this.runOnUiThread(new Runnable() {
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
					String error = "error : " + response.body().string();
					runOnUiThread(() -> Toast.makeText(BaoliaoActivity.this, error, Toast.LENGTH_SHORT).show());
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
				task1Finished = true;
				if(task2Finished && task1Finished) {
					BaoliaoActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mPullRefreshScrollView.onRefreshComplete();
						}
					});
				}
				runOnUiThread(() -> Toast.makeText(BaoliaoActivity.this, "error : " + e.toString(), Toast.LENGTH_SHORT).show());
			}
		});
	}

	/**
	 * Holds the activity through a WeakReference, so a queued message does not keep a finished
	 * activity alive; each case checks for null and drops the message if the activity is gone.
	 */
	static class MyHandler extends Handler{
		private final WeakReference<BaoliaoActivity> baoliaoActivity;

		public MyHandler(BaoliaoActivity baoliaoActivity) {
			this.baoliaoActivity = new WeakReference<BaoliaoActivity>(baoliaoActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
				case MSG_UPDATE_ADV:
				{
					final BaoliaoActivity activity = baoliaoActivity.get();
					if(activity != null) {
						String result = (String)msg.obj;
						try {
							JSONObject jo = new JSONObject(result);
							if(jo != null) {
								ArrayList<AdInfo> ads = new ArrayList<AdInfo>();
								// Only a "success" code is handled; any other code is ignored
								// silently. A missing "code" or "data" key throws JSONException,
								// which is only logged.
								if(jo.getString("code").equals("success")) {
									final JSONArray ja = jo.getJSONArray("data");
									AdInfo ad = null;
									JSONObject obj = null;
									for(int i = 0; i < ja.length(); i++) {
										obj = ja.getJSONObject(i);
										ad = new AdInfo();
										ad.setAd_name(obj.optString("ad_name"));
										// The news_logo value is stored as the ad's external
										// field.
										ad.setExternal(obj.optString("news_logo"));
										ad.setId(obj.optString("id"));
										ad.setImage(obj.optString("image"));
										ad.setText(obj.optString("text"));
										ads.add(ad);
									}
									// An empty data array hides the whole advertisement block, and
									// the previous pages are left as they were.
									if(ads.size() == 0) {
										activity.mAdvertisement.setVisibility(View.GONE);
									} else {
										// Old pages are dropped before new ones are built, so the
										// adapter never mixes two results.
										activity.mAutoViews.clear();
										for(int i = 0; i < ads.size(); i++) {
											final AdInfo adInfo = ads.get(i);
											LayoutInflater inflater = activity.getLayoutInflater();
											// Inflated with no parent; the adapter attaches it in
											// instantiateItem.
											View view = inflater.inflate(R.layout.advertisement_item, null);
											ImageView iv = (ImageView) view.findViewById(R.id.logo);
											view.setTag(adInfo);
											if(!TextUtils.isEmpty(adInfo.getImage())) {
												// NO_CACHE skips Picasso's memory cache, so each
												// result reloads the image; entries without an image
												// keep the layout's default.
												Picasso.with(activity).load(adInfo.getImage())
														.memoryPolicy(MemoryPolicy.NO_CACHE)
														.into(iv);
											}
											activity.mAutoViews.add(view);
											// Only the image is clickable; it opens
											// AdDetailsActivity with the AdInfo as the "AdInfo"
											// extra.
											iv.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													Intent intent = new Intent(activity,AdDetailsActivity.class);
													intent.putExtra("AdInfo", adInfo);
													activity.startActivity(intent);
												}
											});
										}
										// Adapter, indicator, page listener and auto scroll are
										// wired only on the first non-empty result. Later results
										// reuse them and set the adapter again to drop the old pages.
										if(activity.mAutoViewPageAdapter == null) {
											// The adapter reads mAutoViews directly, so its count
											// and pages always follow the current contents of that
											// list.
											activity.mAutoViewPageAdapter = new PagerAdapter() {

												@Override
												public void destroyItem(ViewGroup container, int position, Object object) {
													container.removeView((View) object);
												}

												@Override
												public Object instantiateItem(ViewGroup container, int position) {
													View view = activity.mAutoViews.get(position);
													container.addView(view);
													return  view;
												}

												@Override
												public boolean isViewFromObject(View view, Object object) {
													return view == object;
												}

												@Override
												public int getCount() {
													return activity.mAutoViews.size();
												}
											};
											activity.mAutoScrollViewPager.setAdapter(activity.mAutoViewPageAdapter);
											activity.mAutoViewPageIndicator.setViewPager(activity.mAutoScrollViewPager);
											activity.mAutoViewPageIndicator.setSnap(true);
											// The listener goes on the indicator rather than the
											// pager, because the indicator takes over the pager's
											// page listener and forwards events.
											activity.mAutoViewPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

												@Override
												public void onPageSelected(int position) {
													AdInfo ad = (AdInfo)activity.mAutoViews.get(position).getTag();
													activity.mAdvertDesc.setText(ad.getAd_name());
												}

												@Override
												public void onPageScrolled(int position,
														float positionOffset, int positionOffsetPixels) {
													// During a drag, position is the leftmost visible
													// page, so the caption updates to it before the
													// swipe settles.
													AdInfo ad = (AdInfo)activity.mAutoViews.get(position).getTag();
													activity.mAdvertDesc.setText(ad.getAd_name());
												}

												@Override
												public void onPageScrollStateChanged(int state) {

												}
											});
											// Auto scroll starts once, and the indicator is moved
											// to page 0. This setup happens only on the first
											// non-empty result.
											activity.mAutoScrollViewPager.startAutoScroll();
											activity.mAutoViewPageIndicator.setCurrentItem(0);
										} else {
											// Setting the same adapter again makes the pager
											// rebuild its pages from the refilled mAutoViews. The
											// indicator is then told to redraw its dot count.
											activity.mAutoScrollViewPager.setAdapter(activity.mAutoViewPageAdapter);
											activity.mAutoViewPageIndicator.notifyDataSetChanged();
										}
									}
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
				}
					break;

				case MSG_UPDATE_BAOLIAO_LIST:
				{
					// Builds one BaoliaoInfo per data element; optString yields an empty string
					// for missing keys, so absent fields do not fail the parse.
					final BaoliaoActivity activity = baoliaoActivity.get();
					if(activity != null) {
						String result = (String)msg.obj;
						try {
							JSONObject jo = new JSONObject(result);
							if(jo != null) {
								if(jo.getString("code").equals("success")) {
									ArrayList<BaoliaoInfo> baoliaoArr = new ArrayList<>();
									BaoliaoInfo bl = null;
									JSONArray jsonArray = jo.getJSONArray("data");
									for(int i = 0;i< jsonArray.length(); i++) {
										JSONObject jobj = jsonArray.getJSONObject(i);
										bl = new BaoliaoInfo();
										bl.setAcount(jobj.optString("acount"));
										bl.setAddress(jobj.optString("address"));
										bl.setAlias(jobj.optString("alias"));
										bl.setAttachAudio(jobj.optString("attach_audio"));
										bl.setAttachImage(jobj.optString("attach_img"));
										bl.setAttachVideo(jobj.optString("attach_video"));
										bl.setContent(jobj.optString("content"));
										bl.setId(jobj.optString("id"));
										bl.setPhone(jobj.optString("phone"));
										bl.setSort(jobj.optString("sort"));
										bl.setStatus(jobj.optString("status"));
										bl.setUserID(jobj.optString("user_id"));
										bl.setUserLogo(jobj.optString("user_logo"));
										bl.setCreateTime(jobj.optString("create_at"));
										baoliaoArr.add(bl);
									}
									// On refresh the existing adapter gets the new list and
									// redraws; the click listener is already attached.
									if(activity.mListAdapter != null) {
										activity.mListAdapter.setData(baoliaoArr);
										activity.mListAdapter.notifyDataSetChanged();
									} else {
										activity.mListAdapter = new BaoliaoListAdapter(activity,baoliaoArr);
										activity.mListView.setAdapter(activity.mListAdapter);
										activity.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											@Override
											public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
												// The click reads the adapter's current data, so it
												// stays correct after setData replaces the list.
												BaoliaoInfo baoliaoInfo = activity.mListAdapter.getItem(position);
												Intent intent = new Intent(activity,NewsDetailsActivity01.class);
												intent.putExtra("id", baoliaoInfo.getId());
												activity.startActivity(intent);
											}
										});
									}
								} else {
									// A non-success code shows a failure toast and leaves the
									// current list on screen.
									Toast.makeText(activity, "获取爆料列表失败", Toast.LENGTH_SHORT).show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
					break;
			}
		}
	}

}
