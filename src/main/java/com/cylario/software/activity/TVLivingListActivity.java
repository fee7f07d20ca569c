/*
 * Shows a live-TV screen made of an auto-scrolling advert carousel above a channel list, both
 * filled from the server when the activity is created. initData starts two independent requests:
 * the advert request is posted through OkHttpUtils and its successful body is handed to MyHandler
 * as an MSG_UPDATE_ADV message, while the channel list is fetched by the GetLivingChannelList task
 * on its own single-thread executor. Both paths parse JSON and then touch the views found by
 * initView, so initView must run before initData. Picking a channel opens TVLivingActivity and
 * tapping an advert image opens AdDetailsActivity, each with the chosen item as an extra.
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

/**
 * 电视直播的列表
 */
public class TVLivingListActivity extends Activity implements View.OnClickListener
{
    public static final String TAG = TVLivingListActivity.class.getName();

    /**
     * Values of Message.what that MyHandler switches on; getAdvertisement sends MSG_UPDATE_ADV
     * with the raw response text as obj.
     */
    public static final int MSG_UPDATE_ADV = 0x0;
    public static final int MSG_UPDATE_LIST = 0x1;

    /**
     * auto scroll view pager
     **/
    private AutoScrollViewPager mAutoScrollViewPager;
    /**
     * Built by the first non-empty advert update and then kept; it reads mAutoViews on every call,
     * so refilling that list changes the pages it serves.
     */
    private PagerAdapter mAutoViewPageAdapter;
    private CirclePageIndicator mAutoViewPageIndicator;
    private RelativeLayout mAdvertisement; //广告层
    TextView mAdvertDesc; //广告标题
    private ListView mChanelList; //频道列表

    private ChannelListAdapter mChanelListAdapter; //频道列表适配器
    /**
     * One inflated advert page per AdInfo, each tagged with its AdInfo; the pager adapter and the
     * page listener both index into it by pager position.
     */
    List<View> mAutoViews = new ArrayList<View>(); //image view pager views list

    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper and its handleMessage runs where views may be updated.
     */
    private Handler mHandler = new MyHandler(this); //用于更新界面

    private boolean task1Finished = true;
    private boolean task2Finished = true;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tvliving_list);
        // initView runs before initData because both network paths dereference the view fields,
        // which would still be null otherwise.
        initView();
        initData();
    }

    private void initData()
    {
        getAdvertisement();
        // A fresh single-thread executor keeps this task from queueing behind other AsyncTasks on
        // the shared serial executor.
        GetLivingChannelList glcl = new GetLivingChannelList();
        glcl.executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    private void initView()
    {
        mAdvertisement = (RelativeLayout) findViewById(R.id.advertisement);
        mAdvertDesc = (TextView) findViewById(R.id.advertDesc);
        mAutoScrollViewPager = (AutoScrollViewPager) findViewById(R.id.autoScrollViewPager);
        mAutoViewPageIndicator = (CirclePageIndicator) findViewById(R.id.autoPageIndicator);
        mChanelList = (ListView) findViewById(R.id.channelList);
    }

    @Override
    public void onClick(View v)
    {
    }

    /**
     * 获取广告信息
     */
    private void getAdvertisement()
    {
        // The endpoint is assembled from ServerInfo fields, and locationId=3 is sent as the only
        // request parameter.
        String url = "http://" + ServerInfo.serviceIP + ServerInfo.bootShow;
        Map<String,String> params = new HashMap<String,String>();
        params.put("locationId", "3");
        // The callback may run off the main thread, so the success path forwards the body through
        // mHandler and the error paths wrap their Toasts in runOnUiThread.
        OkHttpUtils.post(url,params, new Callback()
        {
            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                boolean requesetResult = response.isSuccessful();
                if (requesetResult)
                {
                    Message msg = Message.obtain();
                    msg.what = MSG_UPDATE_ADV;
                    // string() reads the whole body here on the callback's thread, so the handler
                    // receives a plain String and does no I/O.
                    msg.obj = response.body().string();
                    mHandler.sendMessage(msg);
                }else{
                    // Non-2xx replies show the response body text in a short Toast, and the
                    // carousel is not updated.
                    String error = "error : " + response.body().string();
                    runOnUiThread(() -> Toast.makeText(TVLivingListActivity.this,error,Toast.LENGTH_SHORT).show());
                }
            }

            @Override
            public void onFailure(Call call, IOException e)
            {
                // Transport failures such as no connection or a timeout report the exception text;
                // the advert layer stays as laid out.
                runOnUiThread(() -> Toast.makeText(TVLivingListActivity.this,"error : " + e.toString(),Toast.LENGTH_SHORT).show());
            }
        });
    }

    /**
     * 获取频道列表
     */
    private class GetLivingChannelList extends AsyncTask<Void,Integer,Boolean>
    {
        /**
         * Filled in doInBackground and read in onPostExecute; the same list instance is handed to
         * the adapter, so it is the list the channel rows display.
         */
        ArrayList<ChannelInfo> channelInfoList = new ArrayList<ChannelInfo>();
        @Override
        protected void onPreExecute()
        {
            Log.i(TAG,"onPreExecute() called");
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            Log.i(TAG,"doInBackground(Params... params) called");
            HttpClient client = null;
            try
            {
                channelInfoList.clear();
                String urlStr = "http://" + ServerInfo.serviceIP + ServerInfo.getChannelInfo + "?channel_type=1";
                client = new DefaultHttpClient();
                HttpGet get = new HttpGet(urlStr);
                HttpResponse response = client.execute(get);
                // Only HTTP 200 is parsed; any other status returns false and onPostExecute shows
                // the failure Toast.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                {
                    byte[] bytes = EntityUtils.toByteArray(response.getEntity());
                    // The body is decoded as UTF-8 whatever charset the server declares.
                    JSONObject jsonObject = new JSONObject(new String(bytes,"utf-8"));
                    // Expected shape is {"nowPlay":{"data":[...]}}; a missing nowPlay or data key
                    // throws JSONException, which the catch below turns into a failed load.
                    JSONArray jsonArray = jsonObject.getJSONObject("nowPlay").getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        ChannelInfo ci = new ChannelInfo();
                        // opt getters tolerate absent fields: an entry
                        // {"channel_id":7,"channel_name":"A"} yields ID 7, name A and null
                        // program, logo and URL, and an entry without channel_id gets ID -1.
                        ci.setChannelID(jo.optInt("channel_id",- 1));
                        ci.setChannelName(jo.optString("channel_name",null));
                        ci.setProgramName(jo.optString("programesLive_name",null));
                        ci.setChannelLogo(jo.optString("channel_logo",null));
                        ci.setChannelUrl(jo.optString("channel_url",null));
                        channelInfoList.add(ci);
                    }
                    return true;
                }
                else
                {
                    return false;
                }
            }
            catch (Exception e)
            {
                // Any exception, network or parse, ends as false; entries already added stay in
                // channelInfoList but are not shown, because onPostExecute uses the list only on
                // true.
                e.printStackTrace();
                return false;
            }finally
            {
                try
                {
                    if (client != null)
                    {
                        // Releases the client's connections whether or not the request succeeded;
                        // errors from shutdown are swallowed so they cannot replace the value
                        // being returned.
                        client.getConnectionManager().shutdown();
                    }
                }catch (Exception e){}

            }
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            Log.i(TAG,"onProgressUpdate(Progress... progresses) called");

        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            Log.i(TAG,"onPostExecute(Result result) called");
            // Runs on the main thread after doInBackground returns, so the Toast and adapter calls
            // here need no posting.
            if (! result)
            {
                Toast.makeText(TVLivingListActivity.this,"获取直播列表失败!",Toast.LENGTH_SHORT).show();
            }
            else
            {
                // The first success builds the adapter and the click listener; a later success
                // would only swap in the data and refresh the rows.
                if (mChanelListAdapter != null)
                {
                    mChanelListAdapter.setData(channelInfoList);
                    mChanelListAdapter.notifyDataSetChanged();
                }else{
                    //adpater
                    mChanelListAdapter = new ChannelListAdapter(TVLivingListActivity.this,channelInfoList);
                    mChanelList.setAdapter(mChanelListAdapter);
                    //click listener
                    mChanelList.setOnItemClickListener(new AdapterView.OnItemClickListener()
                    {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                        {
                            Intent intent = new Intent(TVLivingListActivity.this,TVLivingActivity.class);
                            // The item is read through the adapter at click time, so the extra
                            // reflects whatever data the adapter currently holds.
                            intent.putExtra("ChannelInfo",mChanelListAdapter.getItem(position));
                            startActivity(intent);
                        }
                    });
                }
            }
        }
    }


    /**
     * Holds the activity only weakly so queued messages do not keep a finished activity in memory;
     * each case re-reads the reference and drops the message if the activity is gone.
     */
    static class MyHandler extends Handler
    {
        private final  WeakReference<TVLivingListActivity> activity;

        public MyHandler(TVLivingListActivity activity)
        {
            this.activity = new WeakReference<TVLivingListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case MSG_UPDATE_ADV:
                {
                    final TVLivingListActivity activity = this.activity.get();
                    if (activity != null)
                    {
                        String result = (String) msg.obj;
                        try
                        {
                            JSONObject jo = new JSONObject(result);
                            if (jo != null)
                            {
                                ArrayList<AdInfo> ads = new ArrayList<AdInfo>();
                                // Only a reply whose code is "success" is used; getString throws
                                // when code is absent, landing in the catch, and any other code
                                // leaves the carousel untouched.
                                if (jo.getString("code").equals("success"))
                                {
                                    JSONArray ja = jo.getJSONArray("data");
                                    for (int i = 0; i< ja.length();i++)
                                    {
                                        JSONObject obj = ja.getJSONObject(i);
                                        AdInfo ad = new AdInfo();
                                        // optString without a default returns an empty string for
                                        // a missing field, so every AdInfo gets non-null strings.
                                        ad.setAd_name(obj.optString("ad_name"));
                                        ad.setExternal(obj.optString("news_logo"));
                                        ad.setId(obj.optString("id"));
                                        ad.setImage(obj.optString("image"));
                                        ad.setText(obj.optString("text"));
                                        ads.add(ad);
                                    }
                                    // An empty data array hides the whole advert layer instead of
                                    // showing an empty pager.
                                    if (ads.size() == 0)
                                    {
                                        activity.mAdvertisement.setVisibility(View.GONE);
                                    }
                                    else
                                    {
                                        //prepare auto-view-pager
                                        activity.mAutoViews.clear();
                                        // Rebuilds mAutoViews from scratch: three ads give three
                                        // pages at positions 0 to 2, each tagged with its AdInfo
                                        // for the caption listener.
                                        for (int i = 0;i < ads.size(); i++)
                                        {
                                            final AdInfo adInfo = ads.get(i);
                                            // Inflated with a null parent because instantiateItem
                                            // adds the view to the pager container itself.
                                            View view = activity.getLayoutInflater().inflate(R.layout.advertisement_item,null);
                                            ImageView iv = (ImageView) view.findViewById(R.id.logo);
                                            view.setTag(adInfo);
                                            // Pages whose image URL is empty skip loading and keep
                                            // the ImageView as laid out.
                                            if (! TextUtils.isEmpty(adInfo.getImage()))
                                            {
                                                // NO_CACHE skips Picasso's memory cache for this
                                                // request, so a refresh does not reuse a bitmap held
                                                // in memory.
                                                Picasso.with(activity).load(adInfo.getImage()).memoryPolicy(MemoryPolicy.NO_CACHE).into(iv);
                                            }
                                            activity.mAutoViews.add(view);
                                            // The click is bound to the image, not the page view,
                                            // and captures this page's adInfo for
                                            // AdDetailsActivity.
                                            iv.setOnClickListener(new View.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(View v)
                                                {
                                                    Intent intent = new Intent(activity, AdDetailsActivity.class);
                                                    intent.putExtra("AdInfo",adInfo);
                                                    activity.startActivity(intent);
                                                }
                                            });
                                        }
                                        // Adapter, indicator wiring and auto-scroll are set up
                                        // only on the first non-empty update; later updates only
                                        // tell the indicator that the page set changed.
                                        if (activity.mAutoViewPageAdapter == null)
                                        {
                                            activity.mAutoViewPageAdapter = new PagerAdapter()
                                            {
                                                @Override
                                                public void destroyItem(ViewGroup container, int position, Object object)
                                                {
                                                    // Looks the page up by position in mAutoViews,
                                                    // mirroring instantiateItem.
                                                    container.removeView(activity.mAutoViews.get(position));
                                                }

                                                @Override
                                                public Object instantiateItem(ViewGroup container, int position)
                                                {
                                                    View view = activity.mAutoViews.get(position);
                                                    container.addView(view);
                                                    // The view itself is the page key, which is why
                                                    // isViewFromObject compares by identity.
                                                    return view;
                                                }

                                                @Override
                                                public boolean isViewFromObject(View view, Object object)
                                                {
                                                    return view == object;
                                                }

                                                @Override
                                                public int getCount()
                                                {
                                                    return activity.mAutoViews.size();
                                                }
                                            };
                                            activity.mAutoScrollViewPager.setAdapter(activity.mAutoViewPageAdapter);
                                            activity.mAutoViewPageIndicator.setViewPager(activity.mAutoScrollViewPager);
                                            activity.mAutoViewPageIndicator.setSnap(true);
                                            // The listener is set on the indicator, which is bound
                                            // to the pager above and passes page events on to it.
                                            activity.mAutoViewPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
                                            {
                                                @Override
                                                public void onPageSelected(int position)
                                                {
                                                    // Shows the selected ad's name as the caption, read
                                                    // from the AdInfo stored as the page's tag.
                                                    AdInfo ad = (AdInfo) activity.mAutoViews.get(position).getTag();
                                                    activity.mAdvertDesc.setText(ad.getAd_name());
                                                }

                                                @Override
                                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                                                {
                                                    // Also updates while scrolling, using position, the
                                                    // first page currently shown, so the caption changes
                                                    // before a page settles.
                                                    AdInfo ad = (AdInfo) activity.mAutoViews.get(position).getTag();
                                                    activity.mAdvertDesc.setText(ad.getAd_name());
                                                }

                                                @Override
                                                public void onPageScrollStateChanged(int state)
                                                {

                                                }
                                            });
                                            // Auto-scroll starts only once the adapter is
                                            // attached, and the indicator is then set to the first
                                            // page.
                                            activity.mAutoScrollViewPager.startAutoScroll();
                                            activity.mAutoViewPageIndicator.setCurrentItem(0);
                                        }
                                        else
                                        {
                                            activity.mAutoViewPageIndicator.notifyDataSetChanged();
                                        }

                                    }

                                }
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }

                }
                break;
                case MSG_UPDATE_LIST:
                {
                    // Uses the same weak-reference check as the advert case before reading the
                    // message body.
                    final TVLivingListActivity activity = this.activity.get();
                    if (activity != null)
                    {
                        String result = (String) msg.obj;
                        try
                        {
                            JSONObject jo = new JSONObject(result);
                        }catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                    }
                }
                break;
            }
        }
    }
}
