/*
 * Shows an auto-scrolling ad banner above a list of FM live channels. onCreate looks up the views
 * and then starts two requests: an OkHttp POST for ads, whose body is sent as a String to
 * MyHandler on the main thread, and a GetFMLivingChannelList AsyncTask that fetches channels with
 * a blocking GET on its own executor and binds them in onPostExecute. The banner pager and the
 * channel adapter are each built on their first result and reused on later ones. Tapping an ad
 * opens AdDetailsActivity and tapping a channel opens FMLivingActivity, each receiving the chosen
 * item as an extra.
 */
package com.cylario.software.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylario.software.adapter.ChannelListAdapter;
import com.cylario.software.customview.AutoScrollViewPager;
import com.cylario.software.entity.AdInfo;
import com.cylario.software.entity.ChannelInfo;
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
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FMLivingListActivity extends Activity implements View.OnClickListener {

    public static final String TAG = FMLivingListActivity.class.getName();
    private ChannelListAdapter mChanelListAdapter;
    private ListView mChanelList;
    private PagerAdapter mAutoViewPageAdapter;
    private CirclePageIndicator mAutoViewPageIndicator;
    private AutoScrollViewPager mAutoScrollViewPager;

    /**
     * Shows the name of the ad on the banner's current page; the page-change listener set in
     * MyHandler writes it.
     */
    TextView mAdvertDesc;

    /**
     * Values of Message.what understood by MyHandler; MSG_UPDATE_ADV carries the raw ad response
     * body as a String in obj.
     */
    public static final int MSG_UPDATE_ADV = 0;
    public static final int MSG_UPDATE_LIST = 1;

    private RelativeLayout mAdvertisement;


    /**
     * One inflated view per ad, each tagged with its AdInfo; the pager adapter reads pages from
     * this list by position, so it is cleared and refilled before the pager is told about new
     * data.
     */
    List<View> mAutoViews = new ArrayList<View>();

    /**
     * Created while the activity is constructed on the main thread, so its messages run there; the
     * OkHttp callback posts to it instead of touching views from the network thread.
     */
    private Handler mHandler = new MyHandler(this);

    private boolean task1Finished = true;
    private boolean task2Finished = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which is why it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tvliving_list);
        // Views are looked up before any request starts, because both result paths write to these
        // fields.
        initView();
        initData();
    }

    private void initData() {
        getAdvertisement();
        GetFMLivingChannelList glcl = new GetFMLivingChannelList();
        // A fresh single-thread executor keeps this task from waiting behind other AsyncTasks on
        // the default serial executor.
        glcl.executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    private void getAdvertisement() {
        String url = "http://" + ServerInfo.serviceIP + ServerInfo.bootShow;
        Map<String, String> params = new HashMap<String, String>();
        params.put("locationId", "4");
        OkHttpUtils.post(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp calls back on a background thread, so the toast is posted to the UI
                // thread.
                runOnUiThread(() -> Toast.makeText(FMLivingListActivity.this, "error : " + e.toString(), Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                boolean isOk = response.isSuccessful();
                if (isOk) {
                    Message msg = Message.obtain();
                    msg.what = MSG_UPDATE_ADV;
                    // The whole body is read here on the network thread, so the handler only
                    // receives a plain String; the body can be read only once.
                    msg.obj = response.body().string();
                    mHandler.sendMessage(msg);
                } else {
                    // A non-2xx reply shows the response body text in a toast and leaves the
                    // banner unchanged.
                    String error = "error : " + response.body().string();
                    runOnUiThread(() -> Toast.makeText(FMLivingListActivity.this, error, Toast.LENGTH_SHORT).show());
                }

            }
        });
    }

    private void initView() {
        mAdvertisement = (RelativeLayout)findViewById(R.id.advertisement);
        mAdvertDesc = (TextView)findViewById(R.id.advertDesc);
        mAutoScrollViewPager = (AutoScrollViewPager) findViewById(R.id.autoScrollViewPager);
        mAutoViewPageIndicator = (CirclePageIndicator) findViewById(R.id.autoPageIndicator);
        mChanelList = (ListView) findViewById(R.id.channelList);


    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Static and holding the activity weakly, so queued messages do not keep a destroyed activity
     * alive; a message that arrives after the activity is gone is dropped.
     */
    static class MyHandler extends Handler {

        private final WeakReference<FMLivingListActivity> activity;

        public MyHandler(FMLivingListActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_ADV:
                    final FMLivingListActivity activity = this.activity.get();
                    if (activity != null) {
                        String result = (String)msg.obj;
                        try {
                            // Expects {"code":"success","data":[{...}]}; any other code leaves the
                            // banner as is, and a missing "code" or "data" key throws
                            // JSONException, which is only logged.
                            JSONObject jo = new JSONObject(result);
                            if (jo != null) {
                                final ArrayList<AdInfo> ads = new ArrayList<AdInfo>();
                                if (jo.getString("code").equals("success")) {
                                    JSONArray ja = jo.getJSONArray("data");
                                    for (int i = 0; i < ja.length(); i++) {
                                        JSONObject obj = ja.getJSONObject(i);
                                        AdInfo ad = new AdInfo();
                                        // optString turns missing fields into empty strings, so an
                                        // ad without "image" still gets a page, just with no
                                        // picture.
                                        ad.setAd_name(obj.optString("ad_name"));
                                        ad.setExternal(obj.optString("news_logo"));
                                        ad.setId(obj.optString("id"));
                                        ad.setImage(obj.optString("image"));
                                        ad.setText(obj.optString("text"));
                                        ads.add(ad);
                                    }
                                    // An empty "data" array hides the whole banner area.
                                    if (ads.size() == 0) {
                                        activity.mAdvertisement.setVisibility(View.GONE);
                                    } else {
                                        // Old pages are dropped before the new ones are added, so
                                        // positions in this list match the new ads one to one.
                                        activity.mAutoViews.clear();
                                        for (int i = 0; i < ads.size(); i++) {
                                            final AdInfo adInfo = ads.get(i);
                                            // Inflated without a parent because the pager adapter
                                            // adds the view to its container when the page is
                                            // shown.
                                            View view = activity.getLayoutInflater().inflate(R.layout.advertisement_item, null);
                                            ImageView iv = (ImageView)view.findViewById(R.id.logo);
                                            view.setTag(adInfo);
                                            if (!TextUtils.isEmpty(adInfo.getImage())) {
                                                // NO_CACHE skips the memory-cache lookup, so each
                                                // load goes back to the URL.
                                                Picasso.with(activity).load(adInfo.getImage()).memoryPolicy(MemoryPolicy.NO_CACHE).into(iv);
                                            }
                                            activity.mAutoViews.add(view);

                                            // adInfo is a per-iteration final, so each page's
                                            // click opens the details of its own ad.
                                            iv.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(activity, AdDetailsActivity.class);
                                                    intent.putExtra("AdInfo", adInfo);
                                                    activity.startActivity(intent);
                                                }
                                            });


                                        }
                                        // Only the first successful response builds the adapter
                                        // and wires up the indicator and listener; later responses
                                        // take the else branch.
                                        if (activity.mAutoViewPageAdapter == null) {
                                            activity.mAutoViewPageAdapter = new PagerAdapter() {
                                                @Override
                                                public void destroyItem(ViewGroup container, int position, Object object) {
                                                    // Pages are only detached here, not discarded;
                                                    // mAutoViews keeps them so instantiateItem can add
                                                    // the same view again.
                                                    container.removeView(activity.mAutoViews.get(position));
                                                }

                                                @Override
                                                public Object instantiateItem(ViewGroup container, int position) {
                                                    View view = activity.mAutoViews.get(position);
                                                    container.addView(view);
                                                    return view;
                                                }

                                                @Override
                                                public boolean isViewFromObject(View view, Object o) {
                                                    // instantiateItem returns the page view itself as
                                                    // its key, so identity comparison is enough.
                                                    return view == o;
                                                }

                                                @Override
                                                public int getCount() {
                                                    return activity.mAutoViews.size();
                                                }
                                            };
                                            activity.mAutoScrollViewPager.setAdapter(activity.mAutoViewPageAdapter);
                                            activity.mAutoViewPageIndicator.setViewPager(activity.mAutoScrollViewPager);
                                            activity.mAutoViewPageIndicator.setSnap(true);
                                            // The listener is set on the indicator, which is bound
                                            // to the pager above and receives its page events.
                                            activity.mAutoViewPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                                @Override
                                                public void onPageScrollStateChanged(int state) {

                                                }

                                                @Override
                                                public void onPageSelected(int position) {
                                                    AdInfo ad = (AdInfo) activity.mAutoViews.get(position).getTag();
                                                    activity.mAdvertDesc.setText(ad.getAd_name());
                                                }

                                                @Override
                                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                                    // During a drag, position is the page on the left;
                                                    // swiping from page 1 toward page 2 keeps showing
                                                    // page 1's name until the new page is selected.
                                                    AdInfo ad = (AdInfo) activity.mAutoViews.get(position).getTag();
                                                    activity.mAdvertDesc.setText(ad.getAd_name());
                                                }
                                            });
                                            // Auto-scroll starts only after the adapter and
                                            // indicator are in place, then the first page is
                                            // selected.
                                            activity.mAutoScrollViewPager.startAutoScroll();
                                            activity.mAutoViewPageIndicator.setCurrentItem(0);
                                        } else {
                                            // The existing adapter already reads the refilled
                                            // mAutoViews; the indicator is told to redraw for the
                                            // new page count.
                                            activity.mAutoViewPageIndicator.notifyDataSetChanged();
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
                    final FMLivingListActivity activity1 = this.activity.get();
                    if (activity1 != null) {
                        String result = (String)msg.obj;
                        try {
                            new JSONObject(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Non-static inner class, so it can write the activity's fields directly in onPostExecute.
     */
    private class GetFMLivingChannelList extends AsyncTask<Void, Integer, Boolean> {

        /**
         * Filled on the background thread and read in onPostExecute; the same instance is handed
         * to the adapter and is cleared at the start of each run.
         */
        ArrayList<ChannelInfo> channelInfoList = new ArrayList<ChannelInfo>();
        @Override
        protected void onPreExecute() {
            Log.i(TAG, "onPreExecute() called");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Log.i(TAG, "doInBackground(Params... params) called");
            HttpClient httpClient = null;
            try {
                channelInfoList.clear();
                String url = "http://" + ServerInfo.serviceIP + ServerInfo.getChannelInfo + "?channel_type=3";
                httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(url);
                HttpResponse response = httpClient.execute(httpGet);
                boolean res = false;
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    byte[] result = EntityUtils.toByteArray(response.getEntity());
                    // The body is decoded as UTF-8 and expected to hold
                    // {"nowPlay":{"data":[...]}}; a missing level throws and ends the task with
                    // false.
                    JSONObject fmResult = new JSONObject(new String(result, "utf-8"));
                    JSONArray nowListArray = fmResult.getJSONObject("nowPlay").getJSONArray("data");
                    for (int i = 0; i < nowListArray.length(); i++) {
                        JSONObject jo = nowListArray.getJSONObject(i);
                        ChannelInfo ci = new ChannelInfo();
                        // Missing string fields stay null rather than empty, and a missing
                        // channel_id becomes -1.
                        ci.setChannelName(jo.optString("channel_name", null));
                        ci.setProgramName(jo.optString("programesLive_name", null));
                        ci.setChannelLogo(jo.optString("channel_logo", null));
                        ci.setChannelUrl(jo.optString("channel_url", null));
                        ci.setChannelID(jo.optInt("channel_id", -1));
                        channelInfoList.add(ci);
                    }
                    // true only when the status is 200 and every entry parsed; any other status
                    // returns false with an empty list.
                    res = true;
                }
                // Releases the client's connections before the result is returned.
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }
                return res;
            } catch (Exception ne) {
                ne.printStackTrace();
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
            // false shows a failure toast and leaves any list already on screen untouched.
            if (!result) {
                Toast.makeText(FMLivingListActivity.this, "获取直播列表失败!", Toast.LENGTH_SHORT).show();
            } else {
                // A later run passes the refilled list to the existing adapter; the first run
                // creates the adapter and the click handler.
                if (mChanelListAdapter != null) {
                    mChanelListAdapter.setData(channelInfoList);
                    mChanelListAdapter.notifyDataSetChanged();
                } else {
                    mChanelListAdapter = new ChannelListAdapter(FMLivingListActivity.this, channelInfoList);
                    mChanelList.setAdapter(mChanelListAdapter);
                    mChanelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(FMLivingListActivity.this, FMLivingActivity.class);
                            // The tapped row's item is passed to FMLivingActivity under the
                            // "ChannelInfo" key.
                            intent.putExtra("ChannelInfo", mChanelListAdapter.getItem(position));
                            startActivity(intent);
                        }
                    });
                }
            }
        }
    }

}
