/*
 * Shows the current user's collected items in three swipeable lists, one per tab, and lets the
 * user open or delete them. Opening the screen, and each switch to another page, starts a
 * QueryCollect task; it posts the user id and a module id, parses the JSON reply into CollectInfo
 * rows and fills that page's CollectListAdapter. The edit label turns edit mode on or off for
 * every adapter that exists and shows or hides the delete button. Delete drops the selected rows
 * from the current page's adapter right away, then a DeleteCollect task posts their collect ids as
 * one comma-separated string. currentItem ties these parts together: the page listener keeps it up
 * to date, and the tab indicator animation and delete both read it.
 */
package com.cylario.software.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cylario.software.adapter.CollectListAdapter;
import com.cylario.software.entity.CollectInfo;
import com.cylario.software.entity.NewsInfo;
import com.cylario.software.entity.ProgramInfo;
import com.cylario.software.entity.UserInfo;
import com.cylario.software.jx.R;
import com.cylario.software.utils.ServerInfo;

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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity hosting a ViewPager of three list pages. All network work runs in the two inner
 * AsyncTasks, and their results are applied on the UI thread in onPostExecute.
 */
public class CollectActivity extends FragmentActivity implements OnClickListener{
	public static final String TAG = "CollectActivity";
	private TextView mEdit;
	private TextView mDelete;
	private ViewPager mViewPager;
	private Button mNews;
	private Button mVideo;
	private Button mAudio;
	
	/**
	 * Tab underline sized to one third of the screen width; its position comes only from
	 * TranslateAnimation with fillAfter, not from its layout.
	 */
	private ImageView mIndicator;
	private Animation mIndicatorAnimation;
	
	private PagerAdapter mAdapter;
	/**
	 * Page views in pager order: index 0 news list, 1 audio list, 2 video list; the adapter, the
	 * tab buttons and currentItem all use these indexes.
	 */
	private ArrayList<View> mViews = new ArrayList<View> ();
	
	private ListView mNewsListView;
	private ListView mAudioListView;
	private ListView mVideoListView;
	
	private static final String[] searchCategory = new String[]{"文章","视频","音频","图说"};
	
	private CollectListAdapter mNewsAdapter;
	private CollectListAdapter mAudioAdapter;
	private CollectListAdapter mVideoAdapter;

	
	/**
	 * Index of the last selected page, starting at the int default 0 to match setCurrentItem(0);
	 * the indicator animation and delete both branch on it.
	 */
	private int currentItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_collect);
		initView();
		initData();
		
		mViewPager.setCurrentItem(0);
        // Page 0 is shown first, and selecting it does not fire onPageSelected, so its list
        // (module id "5") is loaded here directly.
        QueryCollect qc = new QueryCollect();
        qc.executeOnExecutor(Executors.newSingleThreadExecutor(), "5");
	}
	
	private void initView() {
		mEdit = (TextView) findViewById(R.id.edit);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		
		mNews = (Button) findViewById(R.id.news);
		mAudio = (Button) findViewById(R.id.audio);
		mVideo = (Button) findViewById(R.id.video);
		mIndicator = (ImageView) findViewById(R.id.indicator);
		mDelete = (TextView) findViewById(R.id.delete);
		
		// the indicator spans one of the three tabs
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		LayoutParams lp = (LayoutParams) mIndicator.getLayoutParams();
		// Example: a 1080-pixel-wide screen gives a 360-pixel indicator, so tab k starts at k *
		// 360 pixels.
		lp.width = dm.widthPixels/3;
		mIndicator.setLayoutParams(lp);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		// The same list layout is inflated three times so that each page has its own ListView
		// instance.
		View newsView = inflater.inflate(R.layout.fragment_search_list, null);
		mNewsListView = (ListView) newsView.findViewById(R.id.list);
		View audioView = inflater.inflate(R.layout.fragment_search_list, null);
		mAudioListView = (ListView) audioView.findViewById(R.id.list);
		View videoView = inflater.inflate(R.layout.fragment_search_list, null);
		mVideoListView = (ListView) videoView.findViewById(R.id.list);
		// The order of these adds fixes the page index of each list.
		mViews.add(newsView);
		mViews.add(audioView);
		mViews.add(videoView);
		
		initViewPagerAdapter();
		mViewPager.setAdapter(mAdapter);
	}
	
	private void initData() {
		mEdit.setOnClickListener(this);
		mNews.setOnClickListener(this);
		mAudio.setOnClickListener(this);
		mVideo.setOnClickListener(this);
		mDelete.setOnClickListener(this);

		mViewPager.setOnPageChangeListener(pageChangeListener);
		
		// Placeholder listeners; QueryCollect replaces each one when it first builds that list's
		// adapter.
		mNewsListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		
		mAudioListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		
		mVideoListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}
	
	private void initViewPagerAdapter() {
		// Pages are the prebuilt views in mViews, so instantiateItem only attaches them and
		// destroyItem only detaches them; none are recreated.
		mAdapter = new PagerAdapter() {

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(mViews.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View v = mViews.get(position);
				container.addView(v);
				return v;
			}

			@Override
			public boolean isViewFromObject(View v, Object object) {
				// instantiateItem returns the view itself as the key, so a key belongs to a page
				// when the two are the same object.
				return v == object;
			}

			@Override
			public int getCount() {
				return mViews.size();
			}
		};
	}
	
	/**
	 * Animates the indicator from the old tab to the new one and reloads the new page's list.
	 */
	private OnPageChangeListener pageChangeListener = new OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {	
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Reselecting the current page does nothing, so currentItem only changes on a real
			// move.
			if(currentItem != position) {
				switch (position) {
				case 0:
					if(currentItem == 1) {
						// TranslateAnimation offsets are in pixels from the indicator's laid-out
						// spot at tab 0, so the start is the old tab's offset (index times width)
						// and the end is the new one. Example with width 360: moving 1 to 0 goes
						// from 360 to 0.
						mIndicatorAnimation = new TranslateAnimation(mIndicator.getWidth(), 0, 0, 0);
						mIndicatorAnimation.setDuration(150);			
						mIndicatorAnimation.setFillAfter(true);
						mIndicator.startAnimation(mIndicatorAnimation);
					} else {
						// Any other previous page here means page 2: with width 360 this moves
						// from 720 to 0.
						mIndicatorAnimation = new TranslateAnimation(mIndicator.getWidth()*2, 0 , 0, 0);
						mIndicatorAnimation.setDuration(150);
						mIndicatorAnimation.setFillAfter(true);
						mIndicator.startAnimation(mIndicatorAnimation);
					}
					
                    // Page 0 reloads with module id "5", which QueryCollect routes to the news
                    // adapter; each load gets its own new single-thread executor.
                    QueryCollect qc1 = new QueryCollect();
                    qc1.executeOnExecutor(Executors.newSingleThreadExecutor(), "5");
					break;
				case 1:
					if(currentItem == 0) {
						// From page 0 the move is 0 to width; from page 2 it is 2 * width to
						// width.
						mIndicatorAnimation = new TranslateAnimation(0, mIndicator.getWidth(),0 ,0);
						mIndicatorAnimation.setDuration(150);
						mIndicatorAnimation.setFillAfter(true);
						mIndicator.startAnimation(mIndicatorAnimation);
					} else {
						mIndicatorAnimation = new TranslateAnimation(mIndicator.getWidth()*2, mIndicator.getWidth(),0 ,0);
						mIndicatorAnimation.setDuration(150);
						mIndicatorAnimation.setFillAfter(true);
						mIndicator.startAnimation(mIndicatorAnimation);
					}

                    // Module id "1" fills the audio adapter, which matches view index 1 in mViews.
                    QueryCollect qc2 = new QueryCollect();
                    qc2.executeOnExecutor(Executors.newSingleThreadExecutor(), "1");
					break;
				case 2:
					if(currentItem == 0) {
						mIndicatorAnimation = new TranslateAnimation(0, mIndicator.getWidth()*2,0,0);
						mIndicatorAnimation.setDuration(150);
						mIndicatorAnimation.setFillAfter(true);
						mIndicator.startAnimation(mIndicatorAnimation);
					} else {
						mIndicatorAnimation = new TranslateAnimation(mIndicator.getWidth(), mIndicator.getWidth()*2,0,0);
						mIndicatorAnimation.setDuration(150);
						mIndicatorAnimation.setFillAfter(true);
						mIndicator.startAnimation(mIndicatorAnimation);
					}
					// Module id "2" fills the video adapter, which matches view index 2.
					QueryCollect qc = new QueryCollect();
                    qc.executeOnExecutor(Executors.newSingleThreadExecutor(), "2");
					break;
				default:
					break;
				}
				
				// Updated only after the switch, because the animation start points above read the
				// previous value.
				currentItem = position;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.edit:
			// The label's own text is the edit-mode state: the initial label means off, so this
			// branch turns edit mode on, and any other text turns it off.
			if(mEdit.getText().toString().equals("编辑")) {
				// Adapters are null until their first QueryCollect succeeds, so only lists already
				// loaded change mode.
				if(mNewsAdapter != null) {
					mNewsAdapter.setEditMode(true);
					mNewsAdapter.notifyDataSetChanged();
				}
				
				if(mAudioAdapter != null) {
					mAudioAdapter.setEditMode(true);
					mAudioAdapter.notifyDataSetChanged();
				}
				
				if(mVideoAdapter != null) {
					mVideoAdapter.setEditMode(true);
					mVideoAdapter.notifyDataSetChanged();
				}
				// Changing the label here makes the next tap take the else branch and leave edit
				// mode.
				mEdit.setText("取消");
				mDelete.setVisibility(View.VISIBLE);
			} else {
				mEdit.setText("编辑");
				if(mNewsAdapter != null) {
					mNewsAdapter.setEditMode(false);
					mNewsAdapter.notifyDataSetChanged();
				}
				
				if(mAudioAdapter != null) {
					mAudioAdapter.setEditMode(false);
					mAudioAdapter.notifyDataSetChanged();
				}
				
				if(mVideoAdapter != null) {
					mVideoAdapter.setEditMode(false);
					mVideoAdapter.notifyDataSetChanged();
				}
				mDelete.setVisibility(View.GONE);
			}
			break;
		case R.id.news:
			mViewPager.setCurrentItem(0);
				
			break;
		case R.id.audio:
			mViewPager.setCurrentItem(1);
			break;
		case R.id.video:
			mViewPager.setCurrentItem(2);
			break;
		case R.id.delete:
			// Collect ids to delete, gathered only from the page in currentItem.
			ArrayList<String> idArr = new ArrayList<String>();
			if(currentItem == 0 && mNewsAdapter != null) {
				//News
				int[] select = mNewsAdapter.getItemSelected();
				// The selection array and the adapter's rows share indexes, and a value of 1 marks
				// a selected row.
				for(int i = 0; i < select.length; i++) {
					if(select[i] == 1) {
						CollectInfo me = mNewsAdapter.getItem(i);
						idArr.add(me.getCollectID());
					}
				}
		        // Keeps every row whose collect id was not selected, so all rows sharing a
		        // selected id are removed.
		        List<CollectInfo> newResultInfo = new ArrayList<CollectInfo> ();
				List<CollectInfo> searchResultInfos = mNewsAdapter.getData();
		        for(int j = 0; j < searchResultInfos.size(); j++) {
		        	CollectInfo info = searchResultInfos.get(j);
		        	if(!idArr.contains(info.getCollectID())) {
		        		newResultInfo.add(info);
		        	}
		        }
		        // The list is changed before the server replies; a failed delete shows only a
		        // toast and does not restore the removed rows.
		        mNewsAdapter.setData(newResultInfo);
		        mNewsAdapter.notifyDataSetChanged();
			} else if(currentItem == 1 && mAudioAdapter != null) {
				int[] select = mAudioAdapter.getItemSelected();
				for(int i = 0; i < select.length; i++) {
					if(select[i] == 1) {
						CollectInfo me = mAudioAdapter.getItem(i);
						idArr.add(me.getCollectID());
					}
				}
		        List<CollectInfo> newResultInfo = new ArrayList<CollectInfo> ();
				List<CollectInfo> searchResultInfos = mAudioAdapter.getData();
		        for(int j = 0; j < searchResultInfos.size(); j++) {
		        	CollectInfo info = searchResultInfos.get(j);
		        	if(!idArr.contains(info.getCollectID())) {
		        		newResultInfo.add(info);
		        	}
		        }
		        mAudioAdapter.setData(newResultInfo);
		        mAudioAdapter.notifyDataSetChanged();
			} else if(currentItem == 2 && mVideoAdapter != null) {
				int[] select = mVideoAdapter.getItemSelected();
				for(int i = 0; i < select.length; i++) {
					if(select[i] == 1) {
						CollectInfo me = mVideoAdapter.getItem(i);
						idArr.add(me.getCollectID());
					}
				}
		        List<CollectInfo> newResultInfo = new ArrayList<CollectInfo> ();
				List<CollectInfo> searchResultInfos = mVideoAdapter.getData();
		        for(int j = 0; j < searchResultInfos.size(); j++) {
		        	CollectInfo info = searchResultInfos.get(j);
		        	if(!idArr.contains(info.getCollectID())) {
		        		newResultInfo.add(info);
		        	}
		        }
		        mVideoAdapter.setData(newResultInfo);
		        mVideoAdapter.notifyDataSetChanged();
			
			}
			// comma-separated list of the selected collect ids
			String sbID = "";
			// With no selection, or no adapter for the current page, sbID stays empty and is still
			// sent below.
			if(idArr.size() != 0) {
				if(idArr.size() == 1) {
					sbID = idArr.get(0);
				} else {
					for(int i = 0; i < idArr.size(); i++) {
						// Example: ids a, b, c give "a", then "a,b", then "a,b,c"; the one-id
						// branch above returns the same text that this loop would.
						sbID = (i == 0 ? "" : sbID + ",") + idArr.get(i);
					}
				}
				
			}

	        // Sends the joined ids on a new single-thread executor; the reply is checked only in
	        // onPostExecute.
	        DeleteCollect dc = new DeleteCollect();
	        dc.executeOnExecutor(Executors.newSingleThreadExecutor(), sbID);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Posts the ids to the delete endpoint and shows a toast if the reply's code is not "success".
	 */
	private class DeleteCollect extends AsyncTask<String, Integer, Boolean> {
		private JSONObject jo;
		@Override
		protected void onPreExecute() {
			Log.i(TAG, "onPreExecute() called");
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			Log.i(TAG, "doInBackground(Params... params) called");
			boolean res = false;
			try 
			{
				// The joined, comma-separated collect ids built in onClick.
				String idArr = params[0];
				String actionUrl = "http://" + ServerInfo.serviceIP
						+ ServerInfo.deletecollect;
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpPost httpPost = new HttpPost(actionUrl);
				
		        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		        parameters.add(new BasicNameValuePair("deleIdArr", idArr));
		        // Form-encoded in UTF-8, with the ids under the single key deleIdArr; the
		        // connection timeout set above is 10 seconds.
		        httpPost.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));
		        HttpResponse response = httpClient.execute(httpPost);
				// Only an HTTP 200 body is parsed and counts as success; any other status leaves
				// res false.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
				{
					byte[] result = EntityUtils.toByteArray(response
							.getEntity());
					jo = new JSONObject(new String(result, "utf-8"));
					res = true;
				}
				if (httpClient != null)
				{
					httpClient.getConnectionManager().shutdown();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 
			// False after a non-200 status or any exception, including a body that is not JSON,
			// and then onPostExecute shows nothing.
			return res;
		}
		
		@Override
		protected void onProgressUpdate(Integer... progresses) {
			Log.i(TAG, "onProgressUpdate(Progress... progresses) called");
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			Log.i(TAG, "onPostExecute(Result result) called");
			// A false result skips all feedback, so transport failures go unreported to the user.
			if (result) {
				try {
					if (jo != null) {
						// A reply with no "code" key throws JSONException and gets the parse-error
						// toast instead.
						String code = jo.getString("code");
						if (!code.equals("success")) {
							Toast.makeText(CollectActivity.this, "删除失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CollectActivity.this, "json解析异常",
							Toast.LENGTH_SHORT).show();
				}

			}
		}
	}
	
	/**
	 * Loads one module's collected items for the current user and shows them in the list that
	 * matches the module id.
	 */
	private class QueryCollect extends AsyncTask<String, Integer, Boolean> {
		private JSONObject jo;
		/**
		 * Set in doInBackground and read in onPostExecute to choose the target list; AsyncTask
		 * makes the background write visible to the UI thread.
		 */
		String moduleID;
		@Override
		protected void onPreExecute() {
			Log.i(TAG, "onPreExecute() called");
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			Log.i(TAG, "doInBackground(Params... params) called");
			boolean res = false;
			try 
			{
				moduleID = params[0];
				String actionUrl = "http://" + ServerInfo.serviceIP
						+ ServerInfo.collectdetail;
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpPost httpPost = new HttpPost(actionUrl);
				
		        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		        // The user id comes from the shared UserInfo singleton at the time the task runs.
		        parameters.add(new BasicNameValuePair("user_id", UserInfo.getInstance().getUserID()));
		        parameters.add(new BasicNameValuePair("module_id", moduleID));
		        httpPost.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));
		        HttpResponse response = httpClient.execute(httpPost);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
				{
					byte[] result = EntityUtils.toByteArray(response
							.getEntity());
					jo = new JSONObject(new String(result, "utf-8"));
					res = true;
				}
				if (httpClient != null)
				{
					httpClient.getConnectionManager().shutdown();
				}
			} catch (Exception e) {
				e.printStackTrace();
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
			if (result) {
		        // Built fresh on each load and handed to the adapter, which replaces that list's
		        // earlier rows.
		        ArrayList<CollectInfo> searchResultInfos = new ArrayList<CollectInfo>();
				try {
					if (jo != null) {
						String code = jo.getString("code");
						if (code.equals("success")) {
							JSONArray array = jo.getJSONArray("data");
							for (int i = 0; i < array.length(); i++)
							{
								JSONObject obj = array.getJSONObject(i);
								CollectInfo sri = new CollectInfo();
								// optString returns an empty string for a missing key, so rows
								// lacking fields still parse without throwing.
								String type = obj.optString("type");
								String from = obj.optString("from");
								// Click traffic and URL are read from different keys by kind:
								// on-demand audio and video rows use the programesHistory fields,
								// news rows use news_clicks, and other rows keep neither.
								if(type.equals("audio") && from.equals("音频点播")) {
									sri.setClick_traffic(obj.optString("programesHistory_click_traffic"));
									sri.setUrl(obj.optString("programesHistory_url"));
								}else if(type.equals("news")) {
									sri.setClick_traffic(obj.optString("news_clicks"));
								}else if(type.equals("video") && from.equals("视频点播")) {
									sri.setClick_traffic(obj.optString("programesHistory_click_traffic"));
									sri.setUrl(obj.optString("programesHistory_url"));
								}
								sri.setType(type);
								sri.setFrom(from);
								sri.setId(obj.optString("id"));
								sri.setLogo(obj.optString("logo"));
								sri.setTitle(obj.optString("title"));
								sri.setPublishTime(obj.optString("publish_at"));
								// main_id becomes the collect id, which delete uses to match rows
								// and sends to the server.
								sri.setCollectID(obj.optString("main_id"));
								searchResultInfos.add(sri);
							}
							
							// Module id "5" fills the news list, "2" the video list and "1" the
							// audio list; any other id parses the rows but shows them nowhere.
							if(moduleID.equals("5")) {
								// The first successful load creates the adapter and its click
								// handler; later loads only swap the data.
								if(mNewsAdapter == null) {
									mNewsAdapter = new CollectListAdapter(CollectActivity.this, searchResultInfos);
									mNewsListView.setAdapter(mNewsAdapter);
									// Opens an item by its stored type and source: news opens the
									// news details screen with the id as an extra, and on-demand
									// audio or video opens a player with a ProgramInfo; other rows
									// do nothing.
									mNewsListView.setOnItemClickListener(new OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> parent, View view,
												int position, long id) {
											CollectInfo sri = mNewsAdapter.getItem(position);
											// getType is compared directly, so each row needs a
											// type value, which the optString calls above always
											// supply.
											if(sri.getType().equals("news")) {
												Intent intent = new Intent(CollectActivity.this, NewsDetailsActivity01.class);
												NewsInfo news = new NewsInfo();
												news.setNewsID(sri.getId());
												news.setNewsLogo(sri.getLogo());
												news.setNewsTitle(sri.getTitle());
												news.setNewsClickTimes(sri.getClick_traffic());
												intent.putExtra("newsID", news.getNewsID());
												CollectActivity.this.startActivity(intent);
											} else if(sri.getType().equals("audio") && sri.getFrom().equals("音频点播")) {
												ProgramInfo programInfo = new ProgramInfo();
									            // The row id must be a decimal integer here, because
									            // Integer.parseInt throws NumberFormatException on
									            // anything else.
									            programInfo.setProgramID(Integer.parseInt(sri.getId()));
									            programInfo.setProgramLogo(sri.getLogo());
									            programInfo.setProgramUrl(sri.getUrl());
									            programInfo.setProgramName(sri.getTitle());
									            Intent intent = new Intent(CollectActivity.this, FMLivingActivity.class);
									            intent.putExtra("ProgramInfo",programInfo);
									            CollectActivity.this.startActivity(intent);
											} else if(sri.getType().equals("video") && sri.getFrom().equals("视频点播")) {
												ProgramInfo programInfo = new ProgramInfo();
									            programInfo.setProgramID(Integer.parseInt(sri.getId()));
									            programInfo.setProgramLogo(sri.getLogo());
									            programInfo.setProgramUrl(sri.getUrl());
									            programInfo.setProgramName(sri.getTitle());
									            Intent intent = new Intent(CollectActivity.this, TVLivingActivity.class);
									            intent.putExtra("ProgramInfo",programInfo);
									            CollectActivity.this.startActivity(intent);
											}
										}
									});
								} else {
									// Replaces the rows and redraws, keeping the adapter and
									// listener made on the first load.
									mNewsAdapter.setData(searchResultInfos);
									mNewsAdapter.notifyDataSetChanged();
								}
							} else if(moduleID.equals("2")) {
								if(mVideoAdapter == null) {
									mVideoAdapter = new CollectListAdapter(CollectActivity.this, searchResultInfos);
									mVideoListView.setAdapter(mVideoAdapter);
									mVideoListView.setOnItemClickListener(new OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> parent, View view,
												int position, long id) {
											CollectInfo sri = mVideoAdapter.getItem(position);
											if(sri.getType().equals("news")) {
												Intent intent = new Intent(CollectActivity.this, NewsDetailsActivity01.class);
												NewsInfo news = new NewsInfo();
												news.setNewsID(sri.getId());
												news.setNewsLogo(sri.getLogo());
												news.setNewsTitle(sri.getTitle());
												news.setNewsClickTimes(sri.getClick_traffic());
												intent.putExtra("newsID", news.getNewsID());
												CollectActivity.this.startActivity(intent);
											} else if(sri.getType().equals("audio") && sri.getFrom().equals("音频点播")) {
												ProgramInfo programInfo = new ProgramInfo();
									            programInfo.setProgramID(Integer.parseInt(sri.getId()));
									            programInfo.setProgramLogo(sri.getLogo());
									            programInfo.setProgramUrl(sri.getUrl());
									            programInfo.setProgramName(sri.getTitle());
									            Intent intent = new Intent(CollectActivity.this, FMLivingActivity.class);
									            intent.putExtra("ProgramInfo",programInfo);
									            CollectActivity.this.startActivity(intent);
											} else if(sri.getType().equals("video") && sri.getFrom().equals("视频点播")) {
												ProgramInfo programInfo = new ProgramInfo();
									            programInfo.setProgramID(Integer.parseInt(sri.getId()));
									            programInfo.setProgramLogo(sri.getLogo());
									            programInfo.setProgramUrl(sri.getUrl());
									            programInfo.setProgramName(sri.getTitle());
									            Intent intent = new Intent(CollectActivity.this, TVLivingActivity.class);
									            intent.putExtra("ProgramInfo",programInfo);
									            CollectActivity.this.startActivity(intent);
											}
										}
									});
								} else {
									mVideoAdapter.setData(searchResultInfos);
									mVideoAdapter.notifyDataSetChanged();
								}
								
							} else if(moduleID.equals("1")) {
								if(mAudioAdapter == null) {
									mAudioAdapter = new CollectListAdapter(CollectActivity.this, searchResultInfos);
									mAudioListView.setAdapter(mAudioAdapter);
									mAudioListView.setOnItemClickListener(new OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> parent, View view,
												int position, long id) {
											CollectInfo sri = mAudioAdapter.getItem(position);
											if(sri.getType().equals("news")) {
												Intent intent = new Intent(CollectActivity.this, NewsDetailsActivity01.class);
												NewsInfo news = new NewsInfo();
												news.setNewsID(sri.getId());
												news.setNewsLogo(sri.getLogo());
												news.setNewsTitle(sri.getTitle());
												news.setNewsClickTimes(sri.getClick_traffic());
												intent.putExtra("newsID", news.getNewsID());
												CollectActivity.this.startActivity(intent);
											} else if(sri.getType().equals("audio") && sri.getFrom().equals("音频点播")) {
												ProgramInfo programInfo = new ProgramInfo();
									            programInfo.setProgramID(Integer.parseInt(sri.getId()));
									            programInfo.setProgramLogo(sri.getLogo());
									            programInfo.setProgramUrl(sri.getUrl());
									            programInfo.setProgramName(sri.getTitle());
									            Intent intent = new Intent(CollectActivity.this, FMLivingActivity.class);
									            intent.putExtra("ProgramInfo",programInfo);
									            CollectActivity.this.startActivity(intent);
											} else if(sri.getType().equals("video") && sri.getFrom().equals("视频点播")) {
												ProgramInfo programInfo = new ProgramInfo();
									            programInfo.setProgramID(Integer.parseInt(sri.getId()));
									            programInfo.setProgramLogo(sri.getLogo());
									            programInfo.setProgramUrl(sri.getUrl());
									            programInfo.setProgramName(sri.getTitle());
									            Intent intent = new Intent(CollectActivity.this, TVLivingActivity.class);
									            intent.putExtra("ProgramInfo",programInfo);
									            CollectActivity.this.startActivity(intent);
											}
										}
									});
								} else {
									mAudioAdapter.setData(searchResultInfos);
									mAudioAdapter.notifyDataSetChanged();
								}
							}
						}else{
							Toast.makeText(CollectActivity.this, "数据获取失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CollectActivity.this, "json解析异常",
							Toast.LENGTH_SHORT).show();
				}

			}
		}
	}
	
}
