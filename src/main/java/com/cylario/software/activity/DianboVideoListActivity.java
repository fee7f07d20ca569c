/*
 * Shows an on-demand video column screen with an auto-scrolling advertisement banner on top and a
 * grid of programs below, both filled from server responses. onCreate binds the views, then
 * initData starts two background tasks: one posts locationId 2 to the banner endpoint, and the
 * other posts the column id taken from the launching Intent. onResume starts the program-list task
 * again. Each task sends its HTTP POST in doInBackground, keeps the parsed JSON in a field, and in
 * onPostExecute on the UI thread turns the "data" array into AdInfo or ProgramInfo objects for the
 * pager or grid adapter. getAdvertisement builds the same banner through a Volley request queue
 * instead of an AsyncTask.
 */
package com.cylario.software.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cylario.software.adapter.DianboVideoGridViewAdapter;
import com.cylario.software.application.MyApplication;
import com.cylario.software.customview.AutoScrollViewPager;
import com.cylario.software.customview.MyGridView;
import com.cylario.software.entity.AdInfo;
import com.cylario.software.entity.ColumnInfo;
import com.cylario.software.entity.ProgramInfo;
import com.cylario.software.jx.R;
import com.cylario.software.utils.ServerInfo;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

// 点播 列表
public class DianboVideoListActivity extends Activity implements OnClickListener {
	public static final String TAG = DianboVideoListActivity.class.getName();
	private RelativeLayout mAdvertisement;				// 广告条
	private TextView mAdvertDesc;
	private AutoScrollViewPager mAutoScrollViewPager;
	private CirclePageIndicator mAutoViewPageIndicator;	// 广告页面
	private PagerAdapter mAutoViewPageAdapter;
	/**
	 * One inflated advertisement_item view per ad, in server order. The pager adapter's getCount,
	 * instantiateItem and destroyItem index straight into this list, so its contents must match
	 * the pages the pager holds.
	 */
	private List<View> mAutoViews = new ArrayList<View>();
	private MyGridView mGridView;						// 点播列表
	/**
	 * Created on the first successful program-list response and reused for every later one.
	 */
	private DianboVideoGridViewAdapter mGridViewAdapter;
	
	/**
	 * Set in initData from the "ColumnInfo" extra and read again in onResume. The launching Intent
	 * must carry it, or getColumnID throws a NullPointerException.
	 */
	private ColumnInfo mColumnInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dianbo_video_list);
		initView();
		initData();
	}
	
	private void initData() {
		GetAdvertisement ga = new GetAdvertisement();
		// Each task gets its own new single-thread executor. The banner and program requests
		// therefore run at the same time instead of waiting behind each other on AsyncTask's
		// default serial executor.
		ga.executeOnExecutor(Executors.newSingleThreadExecutor());
		
		// 栏目id
		mColumnInfo = (ColumnInfo) getIntent().getSerializableExtra("ColumnInfo");
		GetColumnDetails gcd = new GetColumnDetails();
		// The column id is turned into a string by appending it to "", so 15 becomes "15". That
		// string is the task's only parameter.
		gcd.executeOnExecutor(Executors.newSingleThreadExecutor(), mColumnInfo.getColumnID() + "");
	}
	
	private void initView() {
		mAdvertisement = (RelativeLayout) findViewById(R.id.advertisement);
		mAdvertDesc = (TextView) findViewById(R.id.advertDesc);
		mAutoScrollViewPager = (AutoScrollViewPager) findViewById(R.id.autoScrollViewPager);
		mAutoViewPageIndicator = (CirclePageIndicator) findViewById(R.id.pageIndicator);
		mGridView = (MyGridView) findViewById(R.id.gridView);
	}
	
	/**
	 * Looks up a drawable by name in this app's package through getIdentifier. It returns 0 when
	 * no drawable has that name.
	 */
	public int getDrawResourceID(String resourceName) {
		Resources res = this.getResources();
		int picid = res.getIdentifier(resourceName, "drawable", this.getPackageName());
		return picid;
	}

	@Override
	public void onClick(View v) {
        // The switch has only a default branch, so clicks routed to this listener do nothing.
        switch (v.getId()) {
		default:
			break;
		}
	}
	
	/**
	 * 获取广告信息 － 点播图挂载位置 locationId=2
	 */
	private void getAdvertisement() {
		// Sends locationId as a JSON body through the application's Volley queue. Volley delivers
		// the listeners on the main thread, so they touch views directly. Any exception while
		// building the request is swallowed.
		try {
			JSONObject jo = new JSONObject();
			jo.putOpt("locationId", "2");
			
			String url = "http://" + ServerInfo.serviceIP + ServerInfo.bootShow;
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url, jo,
					new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					try {
						ArrayList<AdInfo> ads = new ArrayList<AdInfo>();
						// Only a "success" code goes on. Any other code leaves the banner as it
						// was and shows no message.
						if (response.getString("code").equals("success")) {
							JSONArray ja = response.getJSONArray("data");
							
							for (int i = 0; i < ja.length(); i ++) {
								JSONObject obj = ja.getJSONObject(i);
								AdInfo ad = new AdInfo();
								ad.setAd_name(obj.optString("ad_name"));
								ad.setExternal(obj.optString("news_logo"));
								ad.setId(obj.optString("id"));
								ad.setImage(obj.optString("image"));
								ad.setText(obj.optString("text"));
								ads.add(ad);
							}
							
							// An empty data array hides the whole banner container. The method
							// returns before mAutoViews is cleared, so any earlier pages stay in
							// the list.
							if (ads.size() == 0) {
								mAdvertisement.setVisibility(View.GONE);
								return;
							}
							
							// The list is cleared before refilling so pages from an earlier
							// response are not kept next to the new ones.
							mAutoViews.clear();
							for (int i = 0; i < ads.size(); i ++) {
								final AdInfo adInfo = ads.get(i);
								View view = getLayoutInflater().inflate(R.layout.advertisement_item, null);
								ImageView iv = (ImageView) view.findViewById(R.id.logo);
								TextView title = (TextView) view.findViewById(R.id.title);
								// Unlike GetAdvertisement, this path writes the ad name into each
								// page's own title view. It does not tag the page or update
								// mAdvertDesc.
								title.setText(adInfo.getAd_name());
								if (!TextUtils.isEmpty(adInfo.getImage()))
									Picasso.with(DianboVideoListActivity.this).load(adInfo.getImage()).memoryPolicy(MemoryPolicy.NO_CACHE).into(iv);
								mAutoViews.add(view);
								
								iv.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) { // 广告详情
										Intent intent = new Intent(DianboVideoListActivity.this, AdDetailsActivity.class);
										intent.putExtra("AdInfo", adInfo);
										startActivity(intent);
									}
								});
							}
							
							// The adapter is built and attached only once. Later responses only
							// call the indicator's notifyDataSetChanged, and the adapter reads the
							// refilled mAutoViews by position.
							if (mAutoViewPageAdapter == null) {
								mAutoViewPageAdapter = new PagerAdapter() {
									@Override
									public void destroyItem(ViewGroup container, int position, Object object) {
										container.removeView(mAutoViews.get(position));
									}

									@Override
									public Object instantiateItem(ViewGroup container, int position) {
										View view = mAutoViews.get(position);
										container.addView(view);
										return view;
									}

									@Override
									public boolean isViewFromObject(View view, Object object) {
										// instantiateItem returns the page view itself as the key,
										// so a page matches its key only when both are the same
										// object.
										return view == object;
									}

									@Override
									public int getCount() {
										return mAutoViews.size();
									}
								};
								mAutoScrollViewPager.setAdapter(mAutoViewPageAdapter);
								mAutoViewPageIndicator.setViewPager(mAutoScrollViewPager);
								mAutoViewPageIndicator.setSnap(true);
								mAutoScrollViewPager.startAutoScroll();
							} else {
								mAutoViewPageIndicator.notifyDataSetChanged();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.d("TAG", error.toString());
				}
			});
			
			MyApplication.getRequestQueue().add(jsonObjectRequest);
			
		} catch (Exception e) {
		}
	}
	
	/**
	 * 异步方式获取广告信息
	 */
	private class GetAdvertisement extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Parsed response body. It is written in doInBackground on the worker thread and read in
		 * onPostExecute, which AsyncTask runs after doInBackground returns. It stays null when the
		 * status is not 200.
		 */
		JSONObject jo = null;
		
		@Override
		protected void onPreExecute() {
			Log.i(TAG, "onPreExecute() called");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Log.i(TAG, "doInBackground(Params... params) called");
			
			boolean res = true;
			try {
				String url = "http://" + ServerInfo.serviceIP + ServerInfo.bootShow;
				HttpClient httpClient = new DefaultHttpClient();
				// 10000 ms bounds only connection setup. Reading the response has no timeout set
				// here.
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpPost httpPost = new HttpPost(url);
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("locationId", "2"));
				httpPost.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));
				HttpResponse response = httpClient.execute(httpPost);
				// Any status other than 200 makes the task return false, and the body is never
				// read.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					byte[] result = EntityUtils.toByteArray(response.getEntity());
					jo = new JSONObject(new String(result, "utf-8"));
				} else {
					res = false;
				}
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Network errors, bad JSON and encoding errors all end here as false, which leads
				// onPostExecute to the failure toast.
				return false;
			}

			return res;
		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {
			Log.i(TAG, "onProgressUpdate(Progress... progresses) called");
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Log.i(TAG, "onPostExecute(Result result) called");
			
			// False comes from a non-200 status or an exception. A 200 reply whose code is not
			// "success" reaches the same toast text through the inner else branch.
			if (!result) {
				Toast.makeText(DianboVideoListActivity.this, "获取点播列表失败", Toast.LENGTH_SHORT).show();
			} else {
				try {
					ArrayList<AdInfo> ads = new ArrayList<AdInfo>();
					// jo is non-null whenever result is true, because res stays true only after
					// the body has been parsed.
					if (jo != null && jo.getString("code").equals("success")) {
						JSONArray ja = jo.getJSONArray("data");
						
						for (int i = 0; i < ja.length(); i ++) {
							JSONObject obj = ja.getJSONObject(i);
							AdInfo ad = new AdInfo();
							ad.setAd_name(obj.optString("ad_name"));
							ad.setExternal(obj.optString("news_logo"));
							ad.setId(obj.optString("id"));
							ad.setImage(obj.optString("image"));
							ad.setText(obj.optString("text"));
							ads.add(ad);
						}
						
						if (ads.size() == 0) {
							mAdvertisement.setVisibility(View.GONE);
							return;
						}
						
						mAutoViews.clear();
						for (int i = 0; i < ads.size(); i ++) {
							final AdInfo adInfo = ads.get(i);
							View view = getLayoutInflater().inflate(R.layout.advertisement_item, null);
							ImageView iv = (ImageView) view.findViewById(R.id.logo);
							if (!TextUtils.isEmpty(adInfo.getImage()))
								Picasso.with(DianboVideoListActivity.this).load(adInfo.getImage()).memoryPolicy(MemoryPolicy.NO_CACHE).into(iv);
							// The ad is stored as the page's tag so the page-change listener can
							// read the ad name for any position.
							view.setTag(adInfo);
							mAutoViews.add(view);
							
							iv.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) { // 广告详情
									Intent intent = new Intent(DianboVideoListActivity.this, AdDetailsActivity.class);
									intent.putExtra("AdInfo", adInfo);
									startActivity(intent);
								}
							});
						}
						
						if (mAutoViewPageAdapter == null) {
							mAutoViewPageAdapter = new PagerAdapter() {
								@Override
								public void destroyItem(ViewGroup container, int position, Object object) {
									container.removeView(mAutoViews.get(position));
								}

								@Override
								public Object instantiateItem(ViewGroup container, int position) {
									View view = mAutoViews.get(position);
									container.addView(view);
									return view;
								}

								@Override
								public boolean isViewFromObject(View view, Object object) {
									return view == object;
								}

								@Override
								public int getCount() {
									return mAutoViews.size();
								}
							};
							mAutoScrollViewPager.setAdapter(mAutoViewPageAdapter);
							mAutoViewPageIndicator.setViewPager(mAutoScrollViewPager);
							mAutoViewPageIndicator.setSnap(true);
							// Both selecting and scrolling write the ad name into mAdvertDesc.
							// During a drag, position is the leftmost visible page. For example,
							// dragging from page 1 toward page 2 keeps reporting 1, and the
							// description shows page 1's name until onPageSelected reports 2.
							mAutoViewPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
								@Override
								public void onPageSelected(int position) {
									AdInfo ad = (AdInfo) mAutoViews.get(position).getTag();
									mAdvertDesc.setText(ad.getAd_name());
								}
								@Override
								public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
									AdInfo ad = (AdInfo) mAutoViews.get(position).getTag();
									mAdvertDesc.setText(ad.getAd_name());
								}
								@Override
								public void onPageScrollStateChanged(int state) {}
							});
							// Auto-scroll starts only once, when the adapter is first created.
							// Later refreshes go through the else branch.
							mAutoScrollViewPager.startAutoScroll();
							mAutoViewPageIndicator.setCurrentItem(0);
						} else {
							mAutoViewPageIndicator.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(DianboVideoListActivity.this, "获取点播列表失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// A missing "code" or "data" key, or a non-object array item, throws a
					// JSONException and shows the parse-error toast.
					Toast.makeText(DianboVideoListActivity.this, "解析数据异常", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
		
	@Override
	protected void onResume() {
		// Runs on every resume, including the first one right after onCreate. The first display
		// therefore sends two program requests, and whichever finishes last sets the grid
		// contents.
		GetColumnDetails gcd = new GetColumnDetails();
		gcd.executeOnExecutor(Executors.newSingleThreadExecutor(), mColumnInfo.getColumnID() + "");
		super.onResume();
	}
	
	/**
	 * 异步方式获取点播图列表 tvColumn_id
	 */
	private class GetColumnDetails extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Same role as GetAdvertisement's jo: written in doInBackground and read in onPostExecute.
		 * It stays null on a non-200 reply.
		 */
		JSONObject jo = null;
		
		@Override
		protected void onPreExecute() {
			Log.i(TAG, "onPreExecute() called");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Log.i(TAG, "doInBackground(Params... params) called");

			// Expects exactly one parameter, the column id string. With none, params[0] throws
			// before the try block.
			String columnID = params[0];
			
			boolean res = true;
			try {
				String url = "http://" + ServerInfo.serviceIP + ServerInfo.getColumnDetails;
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpPost httpPost = new HttpPost(url);
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				// The id is sent as a URL-encoded form field named tvColumn_id, not as JSON.
				parameters.add(new BasicNameValuePair("tvColumn_id", columnID));
				httpPost.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));
				HttpResponse response = httpClient.execute(httpPost);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					byte[] result = EntityUtils.toByteArray(response.getEntity());
					jo = new JSONObject(new String(result, "utf-8"));
				} else {
					res = false;
				}
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			return res;
		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {
			Log.i(TAG, "onProgressUpdate(Progress... progresses) called");
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Log.i(TAG, "onPostExecute(Result result) called");
			
			if (!result) {
				Toast.makeText(DianboVideoListActivity.this, "获取视频点播列表失败，请检查网络是否连接正常!", Toast.LENGTH_SHORT).show();
			} else {
				try {
					if (jo != null && jo.getString("code").equals("success")) {
						ArrayList<ProgramInfo> programInfoList = new ArrayList<ProgramInfo>();
						JSONArray jsonArray = jo.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i ++) {
							JSONObject jobj = jsonArray.getJSONObject(i);
		
							ProgramInfo pi = new ProgramInfo();
							// A missing id becomes -1. The other fields fall back to null rather
							// than an empty string, so the adapter may receive null names, logos,
							// URLs and click counts.
							pi.setProgramID(jobj.optInt("programesHistory_id",-1));
							pi.setProgramLogo(jobj.optString("programesHistory_logo",null));
							pi.setProgramName(jobj.optString("programesHistory_name",null));
							pi.setProgramClickTimes(jobj.optString("programesHistory_click_traffic",null));
							pi.setProgramUrl(jobj.optString("programesHistory_url",null));
							
							programInfoList.add(pi);
						}
						// Later responses replace the adapter's data and redraw the grid. The
						// first response creates the adapter and an item-click listener whose body
						// is empty, so tapping a program does nothing.
						if (mGridViewAdapter != null) {
							mGridViewAdapter.setData(programInfoList);
							mGridViewAdapter.notifyDataSetChanged();
						} else {
							mGridViewAdapter = new DianboVideoGridViewAdapter(DianboVideoListActivity.this, programInfoList);
							mGridView.setAdapter(mGridViewAdapter);
							mGridView.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								
								}
							});
						}
					} else {
						// Reached when the server's code is anything other than "success",
						// including when the field holds another string.
						Toast.makeText(DianboVideoListActivity.this, "获取视频点播列表失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// The data array is parsed in one pass, so a bad entry throws before the grid
					// is updated and the previous list stays on screen.
					Toast.makeText(DianboVideoListActivity.this, "解析数据异常", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
