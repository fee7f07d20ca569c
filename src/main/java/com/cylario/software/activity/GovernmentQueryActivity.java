/*
 * Shows a rotating advertisement banner and three short lists, which are consultations plus the
 * entries from the reply and average arrays, all filled from two server requests. onCreate looks
 * up the views, then initData registers pull-to-refresh and starts both requests: getAdvertisement
 * posts to the ad endpoint and updateList gets the first-page data. Each network callback hands
 * the raw body to MyHandler as a message. The handler parses the JSON and rebuilds the banner
 * pages or the list adapters. The task flags and isRefresh are shared by both callbacks so that a
 * pull-to-refresh ends only after both requests have answered.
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cylario.software.adapter.ConsultListAdapter;
import com.cylario.software.adapter.ConsultTop5ListAdapter;
import com.cylario.software.customview.AutoScrollViewPager;
import com.cylario.software.customview.MyListView;
import com.cylario.software.entity.AdInfo;
import com.cylario.software.entity.ConsultInfo;
import com.cylario.software.entity.ConsultTop5Info;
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

/**
 * Serves as its own click listener for the query, more and back buttons; onClick dispatches on the
 * view id.
 */
public class GovernmentQueryActivity extends Activity implements View.OnClickListener {

    private ImageButton mQuery;
    private ImageButton mBack;
    private MyListView mConsultListView;
    public static final String TAG = GovernmentQueryActivity.class.getName();
    private MyListView mGradeListView;
    private MyListView mReplyListView;
    private TextView mMore;
    /**
     * Container of the whole banner; it is set to GONE when an ad response holds no entries.
     */
    private RelativeLayout mAdvertisement;
    private AutoScrollViewPager mAutoScrollViewPager;
    /**
     * Null until the first non-empty ad load creates it, then reused; the null check in MyHandler
     * decides whether the pager still needs its one-time setup.
     */
    private PagerAdapter mAutoViewPageAdapter;
    private CirclePageIndicator mAutoViewPageIndicator;
    /**
     * Shows the ad_name of the current banner page, kept in step by the indicator's page change
     * listener.
     */
    TextView mAdvertDesc;

    /**
     * Holds one inflated page per ad, each tagged with its AdInfo. The pager adapter and the page
     * listener both index into this list, so it must hold exactly the pages the adapter reports.
     */
    List<View> mAutoViews = new ArrayList<>();
    /**
     * Full list from the last successful list response. Only its first two entries reach the
     * on-screen adapter, while the more button passes the whole list on.
     */
    ArrayList<ConsultInfo> mConsultInfos = new ArrayList<>();
    /**
     * Refilled in place on each list response; the top-five adapters receive these same list
     * objects.
     */
    ArrayList<ConsultTop5Info> mReply5 = new ArrayList<>();
    ArrayList<ConsultTop5Info> mGrade5 = new ArrayList<>();

    /**
     * Null until the first list response; afterwards it holds at most two consults.
     */
    ConsultListAdapter mConsultListViewAdapter;
    private ConsultTop5ListAdapter mGradeListViewAdapter;
    private ConsultTop5ListAdapter mReplyListViewAdapter;

    /**
     * Static and holding the activity only through a weak reference, so messages still queued
     * after the activity is gone don't keep it alive. A cleared reference turns the message into a
     * no-op.
     */
    public static class MyHandler extends Handler {
        private final WeakReference<GovernmentQueryActivity> governmentQueryActivity;
        public MyHandler(GovernmentQueryActivity governmentQueryActivity) {
            this.governmentQueryActivity = new WeakReference<>(governmentQueryActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what selects the parser: MSG_UPDATE_ADV for the banner body, MSG_UPDATE_LIST for the
            // first-page body; obj always carries the raw response string.
            switch (msg.what) {
                case MSG_UPDATE_ADV:
                    final GovernmentQueryActivity activity = governmentQueryActivity.get();
                    if (activity != null) {
                        String result = (String) msg.obj;

                        try {
                            // A malformed body or a missing code key throws JSONException, which
                            // is caught below before any view is touched.
                            JSONObject jo = new JSONObject(result);
                            if (jo != null) {
                                ArrayList<AdInfo> ads = new ArrayList<AdInfo>();

                                // Only a code of success is handled; any other code leaves the
                                // banner as it was.
                                if (jo.getString("code").equals("success")) {
                                    JSONArray ja = jo.getJSONArray("data");

                                    // optString gives an empty string for absent fields, so a
                                    // partly filled entry still yields an AdInfo; the news_logo
                                    // field is stored as external.
                                    for (int i = 0; i < ja.length(); i++) {
                                        JSONObject obj = ja.getJSONObject(i);
                                        AdInfo ad = new AdInfo();
                                        ad.setAd_name(obj.optString("ad_name"));
                                        ad.setExternal(obj.optString("news_logo"));
                                        ad.setId(obj.optString("id"));
                                        ad.setImage(obj.optString("image"));
                                        ad.setText(obj.optString("text"));

                                        ads.add(ad);
                                    }

                                    // An empty data array hides the banner container instead of
                                    // showing an empty pager.
                                    if (ads.size() == 0) {
                                        activity.mAdvertisement.setVisibility(View.GONE);
                                    } else {
                                        // Pages are rebuilt from scratch on every load; three ads
                                        // leave exactly three views here, in server order.
                                        activity.mAutoViews.clear();
                                        for (int i = 0; i < ads.size(); i++) {
                                            final AdInfo adInfo = ads.get(i);

                                            LayoutInflater inflater = activity.getLayoutInflater();
                                            // Inflated without a parent because the pager adapter
                                            // attaches the view later, in instantiateItem.
                                            View view = inflater.inflate(R.layout.advertisement_item, null);
                                            ImageView iv = (ImageView) view.findViewById(R.id.logo);
                                            // Ads with an empty image URL keep the layout's own
                                            // image. NO_CACHE makes Picasso skip its memory cache
                                            // for both lookup and storage, so every load fetches
                                            // the image again.
                                            if (!TextUtils.isEmpty(adInfo.getImage())) {
                                                Picasso.with(activity).load(adInfo.getImage()).memoryPolicy(MemoryPolicy.NO_CACHE).into(iv);
                                            }

                                            // The tag is how the page listener recovers the ad
                                            // whose name it shows.
                                            view.setTag(adInfo);
                                            activity.mAutoViews.add(view);

                                            // The click listener sits on the image, not the page,
                                            // and opens AdDetailsActivity with the ad under the
                                            // AdInfo extra. The final local adInfo binds each
                                            // listener to its own ad.
                                            iv.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(activity, AdDetailsActivity.class);
                                                    intent.putExtra("AdInfo", adInfo);
                                                    activity.startActivity(intent);
                                                }
                                            });
                                        }

                                        // The adapter reads mAutoViews directly, so on later loads
                                        // the rebuilt list is already its data; the adapter is set
                                        // again to drop the old pages, and the indicator is told to
                                        // redraw. The pager setup and startAutoScroll happen on the
                                        // first non-empty load only.
                                        if (activity.mAutoViewPageAdapter == null) {
                                            // The adapter reads the activity's list on every call
                                            // instead of keeping a copy, so replacing the list
                                            // contents changes what it serves.
                                            activity.mAutoViewPageAdapter = new PagerAdapter() {
                                                @Override
                                                public void destroyItem(ViewGroup container, int position, Object object) {
                                                    container.removeView((View) object);
                                                }

                                                @Override
                                                public Object instantiateItem(ViewGroup container, int position) {
                                                    // Pages are prebuilt, so instantiation only attaches
                                                    // the stored view and returns it as the key object;
                                                    // destroyItem detaches that same view.
                                                    View view = activity.mAutoViews.get(position);
                                                    container.addView(view);
                                                    return view;
                                                }

                                                @Override
                                                public boolean isViewFromObject(View view, Object object) {
                                                    // A plain identity check is enough because the key
                                                    // returned by instantiateItem is the page view
                                                    // itself.
                                                    return view == object;
                                                }

                                                @Override
                                                public int getCount() {
                                                    return activity.mAutoViews.size();
                                                }
                                            };

                                            activity.mAutoScrollViewPager.setAdapter(activity.mAutoViewPageAdapter);
                                            // The indicator takes over the pager's page callbacks,
                                            // so page changes are observed through the indicator's
                                            // listener rather than the pager's.
                                            activity.mAutoViewPageIndicator.setViewPager(activity.mAutoScrollViewPager);
                                            // With snap on, the highlighted circle jumps between
                                            // positions when a page settles instead of sliding
                                            // along with the drag.
                                            activity.mAutoViewPageIndicator.setSnap(true);

                                            activity.mAutoViewPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                                @Override
                                                public void onPageScrollStateChanged(int state) {
                                                }

                                                @Override
                                                public void onPageSelected(int position) {
                                                    // Reads the ad back from the view tag set during
                                                    // inflation, so the text always matches the page in
                                                    // the list.
                                                    AdInfo ad = (AdInfo) (activity.mAutoViews.get(position)).getTag();
                                                    activity.mAdvertDesc.setText(ad.getAd_name());
                                                }

                                                @Override
                                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                                    // During a drag, position is the page at the left
                                                    // edge. With position 0 and offset 0.6, the first
                                                    // ad's name still shows until the next page takes
                                                    // that slot.
                                                    AdInfo ad = (AdInfo) (activity.mAutoViews.get(position)).getTag();
                                                    activity.mAdvertDesc.setText(ad.getAd_name());
                                                }
                                            });
                                            // Auto scroll starts once, on this first setup; later
                                            // loads only swap the pages through the else branch.
                                            activity.mAutoScrollViewPager.startAutoScroll();
                                            activity.mAutoViewPageIndicator.setCurrentItem(0);
                                        } else {
                                            activity.mAutoScrollViewPager.setAdapter(activity.mAutoViewPageAdapter);
                                            activity.mAutoViewPageIndicator.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // Parse errors are only printed. The banner keeps its previous pages
                            // because the views change only after the whole array was read.
                            e.printStackTrace();
                        }
                    }
                    break;
                case MSG_UPDATE_LIST:
                    // A separate local is used because each case needs its own final reference for
                    // the click listener created inside it.
                    final GovernmentQueryActivity activity1 = governmentQueryActivity.get();
                    if (activity1 != null) {
                        String result = (String) msg.obj;
                        try {
                            JSONObject jo = new JSONObject(result);
                            if (jo != null) {
                                if (jo.getString("code").equals("success")) {
                                    // data must hold list, reply and average arrays; getJSONObject
                                    // and getJSONArray throw if one is absent. mConsultInfos is
                                    // refilled before reply is read, so a body without reply
                                    // leaves the new consults in memory while the adapters still
                                    // show the old rows.
                                    JSONObject data = jo.getJSONObject("data");
                                    JSONArray listArray = data.getJSONArray("list");
                                    activity1.mConsultInfos.clear();
                                    for (int i = 0; i < listArray.length(); i++) {
                                        JSONObject obj = listArray.getJSONObject(i);
                                        ConsultInfo ci = new ConsultInfo();
                                        ci.setAttach(obj.optString("attach"));
                                        ci.setComments(obj.optString("comments"));
                                        ci.setContent(obj.optString("content"));
                                        ci.setCreate_at(obj.optString("create_at"));
                                        ci.setFrom_id(obj.optString("from_id"));
                                        ci.setFrom_logo(obj.optString("from_logo"));
                                        ci.setFrom_name(obj.optString("from_name"));
                                        ci.setId(obj.optString("id"));
                                        ci.setRes_attach(obj.optString("res_attach"));
                                        ci.setRes_content(obj.optString("res_content"));
                                        ci.setRes_time(obj.optString("res_time"));
                                        ci.setScore(obj.optString("score"));
                                        ci.setSort(obj.optString("sort"));
                                        ci.setStatus(obj.optString("status"));
                                        ci.setTitle(obj.optString("title"));
                                        ci.setTo_id(obj.optString("to_id"));
                                        ci.setTo_logo(obj.optString("to_logo"));
                                        ci.setTo_name(obj.optString("to_name"));
                                        activity1.mConsultInfos.add(ci);
                                    }

                                    activity1.mReply5.clear();
                                    JSONArray replyArray = data.getJSONArray("reply");
                                    for (int i = 0; i < replyArray.length(); i++) {
                                        // Entries in reply and average share one shape: acount,
                                        // logo and value, each parsed into a ConsultTop5Info.
                                        JSONObject obj = replyArray.getJSONObject(i);
                                        ConsultTop5Info ci = new ConsultTop5Info();
                                        ci.setAcount(obj.optString("acount"));
                                        ci.setLogo(obj.optString("logo"));
                                        ci.setValue(obj.optString("value"));
                                        activity1.mReply5.add(ci);
                                    }

                                    activity1.mGrade5.clear();
                                    JSONArray gradeArray = data.getJSONArray("average");
                                    for (int i = 0; i < gradeArray.length(); i++) {
                                        JSONObject obj = gradeArray.getJSONObject(i);
                                        ConsultTop5Info ci = new ConsultTop5Info();
                                        ci.setAcount(obj.optString("acount"));
                                        ci.setLogo(obj.optString("logo"));
                                        ci.setValue(obj.optString("value"));
                                        activity1.mGrade5.add(ci);
                                    }

                                    // The first response creates the adapter and its click
                                    // listener. Later responses clear and refill the same adapter,
                                    // so the listener set here stays valid.
                                    if (activity1.mConsultListViewAdapter == null) {
                                        activity1.mConsultListViewAdapter = new ConsultListAdapter(activity1);

                                        // Only the first two consults are shown. With five parsed
                                        // entries, i takes 0 and 1; with one entry the size check
                                        // adds only index 0; with none the adapter stays empty.
                                        for (int i = 0; i < 2; i++) {
                                            if (i < activity1.mConsultInfos.size()) {
                                                activity1.mConsultListViewAdapter.addData(activity1.mConsultInfos.get(i));
                                            }
                                        }
                                        activity1.mConsultListView.setAdapter(activity1.mConsultListViewAdapter);
                                        activity1.mConsultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                // position indexes the rows the adapter holds, which
                                                // are the first two entries of mConsultInfos; the
                                                // chosen item goes to ConsultDetailsActivity under
                                                // the ConsultInfo extra.
                                                ConsultInfo consultInfo = activity1.mConsultListViewAdapter.getItem(position);
                                                Intent it = new Intent(activity1, ConsultDetailsActivity.class);
                                                it.putExtra("ConsultInfo", consultInfo);
                                                activity1.startActivity(it);
                                            }
                                        });
                                    } else {
                                        activity1.mConsultListViewAdapter.clearData();
                                        for (int i = 0; i < 2; i++) {
                                            if (i < activity1.mConsultInfos.size()) {
                                                activity1.mConsultListViewAdapter.addData(activity1.mConsultInfos.get(i));
                                            }
                                        }
                                        activity1.mConsultListViewAdapter.notifyDataSetChanged();
                                    }

                                    if (activity1.mGradeListViewAdapter == null) {
                                        // The grade and reply lists share one adapter class and
                                        // differ only in the int passed second, 0 here and 1 for
                                        // replies, and in their data list.
                                        activity1.mGradeListViewAdapter = new ConsultTop5ListAdapter(activity1, 0, activity1.mGrade5);
                                        activity1.mGradeListView.setAdapter(activity1.mGradeListViewAdapter);
                                    } else {
                                        // setData receives the same mGrade5 object, already
                                        // refilled above, and notifyDataSetChanged redraws the
                                        // rows.
                                        activity1.mGradeListViewAdapter.setData(activity1.mGrade5);
                                        activity1.mGradeListViewAdapter.notifyDataSetChanged();
                                    }


                                    if (activity1.mReplyListViewAdapter == null) {
                                        activity1.mReplyListViewAdapter = new ConsultTop5ListAdapter(activity1, 1, activity1.mReply5);
                                        activity1.mReplyListView.setAdapter(activity1.mReplyListViewAdapter);
                                    } else {
                                        activity1.mReplyListViewAdapter.setData(activity1.mReply5);
                                        activity1.mReplyListViewAdapter.notifyDataSetChanged();
                                    }


                                }
                            }
                        } catch (JSONException e) {
                            // As with the banner, errors are only printed; nothing retries the
                            // request.
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Built during field initialization, when the activity is constructed on the main thread. The
     * handler therefore binds to the main looper, and handleMessage may change views.
     */
    private Handler mHandler = new MyHandler(this);

    private PullToRefreshScrollView mPullRefreshScrollView;
    /**
     * Message codes for MyHandler; each network callback sets one as the message's what.
     */
    public static final int MSG_UPDATE_ADV = 0;
    public static final int MSG_UPDATE_LIST = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_government_query);

        // initView must run first, since initData attaches listeners to the views it looks up.
        initView();
        initData();
    }

    /**
     * task1Finished tracks the ad request and task2Finished the list request. Both start true and
     * isRefresh starts false, so the initial load never calls onRefreshComplete. A pull sets both
     * to false and isRefresh to true; whichever callback finishes second sees all three
     * conditions, clears isRefresh and ends the spinner once.
     */
    private boolean task1Finished = true;
    private boolean task2Finished = true;
    private boolean isRefresh = false;

    private void initData() {
        // Each pull reruns both requests; the flags are reset before either request is sent, so an
        // early callback can't see the other task's stale true.
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                task1Finished = false;
                task2Finished = false;
                isRefresh = true;
                getAdvertisement();
                updateList();
            }
        });

        // Initial load outside any refresh; its callbacks set flags that are already true, and
        // isRefresh stays false.
        getAdvertisement();
        updateList();


        mQuery.setOnClickListener(this);

        mMore.setOnClickListener(this);

        mBack.setOnClickListener(this);
    }


    private void updateList() {
        // Plain GET with no parameters; the host and path come from ServerInfo.
        String url = "http://" + ServerInfo.serviceIP + ServerInfo.governmentQueryFirstPage;
        OkHttpUtils.get(url, null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The flag is set on failure too, so a network error still lets a pending refresh
                // end.
                task2Finished = true;
                if (task2Finished && task1Finished && isRefresh) {
                    isRefresh = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Posted through runOnUiThread so the refresh view changes on the main
                            // thread, whatever thread delivers the callback.
                            mPullRefreshScrollView.onRefreshComplete();
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Completion is counted before the status check, so a non-2xx reply also ends the
                // refresh, but only a successful one is parsed.
                task2Finished = true;
                if (task2Finished && task1Finished && isRefresh) {
                    isRefresh = false;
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
                    msg.what = MSG_UPDATE_LIST;
                    // The body is read to a string here, in the callback; only the text crosses to
                    // MyHandler, which does the parsing.
                    msg.obj = response.body().string();
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Looks up every view by id; all later code relies on these fields being non-null.
     */
    private void initView() {
        mAdvertisement = (RelativeLayout)findViewById(R.id.advertisement);
        mAdvertDesc = (TextView)findViewById(R.id.advertDesc);
        mAutoScrollViewPager = (AutoScrollViewPager) findViewById(R.id.autoScrollViewPager);
        mAutoViewPageIndicator = (CirclePageIndicator) findViewById(R.id.autoPageIndicator);
        mQuery = (ImageButton) findViewById(R.id.query);
        mBack = (ImageButton) findViewById(R.id.back);
        mMore = (TextView) findViewById(R.id.more);
        mConsultListView = (MyListView) findViewById(R.id.consultListView);
        mGradeListView = (MyListView) findViewById(R.id.gradeListView);
        mReplyListView = (MyListView) findViewById(R.id.replyListView);
        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.query:
                Intent intent = new Intent(this, WriteGovernmentQueryActivity.class);
                startActivity(intent);
                break;
            case R.id.more:
                Intent it = new Intent(this, ConsultListActivity.class);
                // Passes the full parsed list, not just the two rows on screen. Before the first
                // list response arrives, the list is empty.
                it.putExtra("ConsultInfos", mConsultInfos);
                startActivity(it);
                break;
            case R.id.back:
                // Closes this screen and returns to whatever activity started it.
                this.finish();
                break;
            default:
                break;
        }
    }

    private void getAdvertisement() {
        // POST with a single form parameter, locationId set to 7; a successful response feeds the
        // banner through MSG_UPDATE_ADV.
        String url = "http://"+ServerInfo.serviceIP+ServerInfo.bootShow;
        Map<String,String> params = new HashMap<>();
        params.put("locationId","7");
        OkHttpUtils.post(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Follows the same completion protocol as updateList, but marks task1Finished.
                task1Finished = true;
                if (task2Finished && task1Finished && isRefresh) {
                    isRefresh = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mPullRefreshScrollView.onRefreshComplete();
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                task1Finished = true;
                if (task2Finished && task1Finished && isRefresh) {
                    isRefresh = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mPullRefreshScrollView.onRefreshComplete();
                        }
                    });
                }
                // Only a successful status sends the body on; a failed status ends the refresh
                // without changing the banner.
                boolean ok = response.isSuccessful();
                if (ok) {
                    Message msg = Message.obtain();
                    msg.what = MSG_UPDATE_ADV;
                    msg.obj = response.body().string();
                    mHandler.sendMessage(msg);
                }
            }
        });
    }
}
