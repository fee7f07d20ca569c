/*
 * Shows a topic list screen whose list can carry an auto-scrolling advertisement carousel as its
 * header. onCreate starts two network requests, one for advertisements and one for topics. Their
 * OkHttp callbacks run off the main thread and only read the response body, then post the raw text
 * to MyHandler. MyHandler parses the JSON on the main thread and builds or refreshes the header
 * carousel or the list adapter. Replies can arrive in either order: the list click handler checks
 * mListHeadView when a row is tapped, so it reads the header state at that moment.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cylario.software.adapter.SpecialTopicListAdapter;
import com.cylario.software.customview.AutoScrollViewPager;
import com.cylario.software.entity.AdInfo;
import com.cylario.software.entity.SpecialTopicInfo;
import com.cylario.software.entity.UserInfo;
import com.cylario.software.jx.R;
import com.cylario.software.network.OkHttpUtils;
import com.cylario.software.utils.ServerInfo;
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
 * Activity for the topic list; it also handles clicks on the view with id baoliao, sending
 * logged-in users to the publish screen and others to login.
 */
public class SpecialTopicActivity extends Activity implements View.OnClickListener{

    /**
     * Message codes for MyHandler, 0 to 2: parsed advertisement reply, parsed topic-list reply,
     * and plain text shown as a Toast.
     */
    public static final int MSG_UPDATE_ADV = 0;
    public static final int MSG_UPDATE_LIST = MSG_UPDATE_ADV + 1;
    public static final int MSG_PROMPT = MSG_UPDATE_LIST + 1;

    public static final String TAG = SpecialTopicActivity.class.getName();

    private ListView mListView;
    private TextView mTitle;
    private AutoScrollViewPager mAutoScrollViewPager;
    private CirclePageIndicator mAutoViewPageIndicator;
    private PagerAdapter mAutoViewPageAdapter;

    /**
     * Carousel pages in display order; the pager adapter and the page-change listener both index
     * into this list by pager position, so it must match what the pager shows.
     */
    List<View> mAutoViews = new ArrayList<>();
    /**
     * Caption under the carousel; it shows the ad_name of the current page.
     */
    TextView mAdvertDesc;
    /**
     * Inflated carousel header, or null until an advertisement reply with at least one entry
     * arrives; the list click handler uses it to correct row positions.
     */
    View mListHeadView;
    /**
     * Created on the first successful list reply and reused afterwards, so later replies only swap
     * its data.
     */
    SpecialTopicListAdapter mListAdapter;

    /**
     * Created when the activity is constructed on the main thread, so its messages are handled on
     * the main thread even though the network callbacks post from background threads.
     */
    private Handler mHandler = new MyHandler(this);

    /**
     * Completion flag for the advertisement request; the list callbacks read it to see whether the
     * other request has finished.
     */
    private boolean task1Finished = true;
    /**
     * Completion flag for the topic-list request; the advertisement callbacks read it in the same
     * way.
     */
    private boolean task2Finished = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_listview);
        // Views must be looked up before initData, because the replies it triggers write into
        // mListView.
        initView();
        initData();
    }

    private void initData(){
        // Both requests start at once and are not ordered; the header and the list are built by
        // whichever reply the handler processes.
        getAdvertisement();
        updateList();
    }

    private void initView(){
        mTitle = findViewById(R.id.title);
        mTitle.setText("专题");
        mListView = findViewById(R.id.listView);
    }

    @Override
    public void onClick(View v) {
        // Only baoliao is handled; clicks from any other view with this listener do nothing.
        switch(v.getId()){
            case R.id.baoliao:{
                //发布爆料
                if(UserInfo.getInstance().getLoginState()) {
                    Intent intent = new Intent(SpecialTopicActivity.this, PublishBaoliaoActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(SpecialTopicActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            }
        }
    }

    /**
     * Static so it holds no implicit reference to the activity; the WeakReference lets a closed
     * activity be collected while messages are still queued, and each case skips its work if get
     * returns null.
     */
    static class MyHandler extends Handler{

        private final WeakReference<SpecialTopicActivity> specialTopicActivity;

        public MyHandler(SpecialTopicActivity specialTopicActivity){
            this.specialTopicActivity = new WeakReference<>(specialTopicActivity);
        }

        /**
         * Runs on the main thread, so each case may touch views directly; msg.obj is always the
         * String posted by a network callback.
         */
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch(msg.what){
                case MSG_UPDATE_ADV:{
                    final SpecialTopicActivity activity = specialTopicActivity.get();
                    if(activity != null){
                        String result = (String)msg.obj;
                        try{
                            // A body that is not JSON, or lacks the code key, throws
                            // JSONException, which is caught below and only printed, leaving the
                            // screen unchanged.
                            JSONObject jo = new JSONObject(result);
                            if(jo != null){
                                final ArrayList<AdInfo> ads = new ArrayList<>();
                                // Any code other than success is ignored silently for
                                // advertisements, unlike the list reply, which shows a Toast.
                                if(jo.getString("code").equals("success")){
                                    // getJSONArray throws if data is missing, while the optString
                                    // reads below return an empty string for absent fields instead
                                    // of throwing.
                                    JSONArray ja = jo.getJSONArray("data");
                                    for(int i = 0; i < ja.length(); i++){
                                        JSONObject obj = ja.getJSONObject(i);
                                        AdInfo ad = new AdInfo();
                                        ad.setAd_name(obj.optString("ad_name"));
                                        ad.setExternal(obj.optString("news_logo"));
                                        ad.setId(obj.optString("id"));
                                        ad.setImage(obj.optString("image"));
                                        ad.setText(obj.optString("text"));
                                        ads.add(ad);
                                    }

                                    // An empty data array leaves any existing header and carousel
                                    // as they are.
                                    if(ads.size() != 0){
                                        LayoutInflater inflater = activity.getLayoutInflater();
                                        // Removes the previous header first, so repeated replies
                                        // never stack a second carousel above the list.
                                        if(activity.mListHeadView != null){
                                            activity.mListView.removeHeaderView(activity.mListHeadView);
                                            activity.mListHeadView = null;
                                        }
                                        // Inflating with the ListView as parent but attachToRoot
                                        // false keeps the layout params the list needs without
                                        // adding the view twice; addHeaderView below attaches it.
                                        activity.mListHeadView = inflater.inflate(R.layout.advertisement_layout, activity.mListView, false);
                                        activity.mAdvertDesc = activity.mListHeadView.findViewById(R.id.advertDesc);
                                        activity.mAutoScrollViewPager = activity.mListHeadView.findViewById(R.id.autoScrollViewPager);
                                        activity.mAutoViewPageIndicator = activity.mListHeadView.findViewById(R.id.autoPageIndicator);
                                        activity.mListView.addHeaderView(activity.mListHeadView);
                                        // Pages are rebuilt from scratch on each reply, so the
                                        // list holds exactly one page per advertisement in this
                                        // reply.
                                        activity.mAutoViews.clear();
                                        for(int i = 0; i < ads.size(); i++) {
                                            final AdInfo adInfo = ads.get(i);
                                            View view = inflater.inflate(R.layout.advertisement_item, null);
                                            ImageView iv = view.findViewById(R.id.logo);
                                            // The AdInfo is stored as the view tag so the
                                            // page-change listener can read the caption from the
                                            // page itself.
                                            view.setTag(adInfo);

                                            // Picasso loads the image asynchronously; an entry
                                            // with an empty image URL keeps the layout's default
                                            // image.
                                            if(!TextUtils.isEmpty(adInfo.getImage())) {
                                                Picasso.with(activity).load(adInfo.getImage()).into(iv);
                                            }
                                            activity.mAutoViews.add(view);
                                            // The click targets the image, not the whole page, and
                                            // passes the AdInfo to AdDetailsActivity under the key
                                            // AdInfo, so AdInfo must be storable in an Intent
                                            // extra.
                                            iv.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(activity, AdDetailsActivity.class);
                                                    intent.putExtra("AdInfo", adInfo);
                                                    activity.startActivity(intent);
                                                }
                                            });
                                        }

                                        // The adapter and the pager wiring are created only once;
                                        // later replies go to the else branch and only notify the
                                        // indicator.
                                        if (activity.mAutoViewPageAdapter == null) {
                                            activity.mAutoViewPageAdapter = new PagerAdapter() {
                                                @Override
                                                public int getCount() {
                                                    // The count follows mAutoViews live, so the pager
                                                    // sees however many pages the latest reply produced.
                                                    return activity.mAutoViews.size();
                                                }

                                                @Override
                                                public boolean isViewFromObject(View view, Object object) {
                                                    return view == object;
                                                }

                                                @Override
                                                public void destroyItem(ViewGroup container, int position, Object object) {
                                                    // Removes the same cached view that instantiateItem
                                                    // added, so each page view is reused rather than
                                                    // inflated again.
                                                    container.removeView(activity.mAutoViews.get(position));
                                                }

                                                @Override
                                                public Object instantiateItem(ViewGroup container, int position) {
                                                    // Returns the page view itself as the key object,
                                                    // which is why isViewFromObject can compare by
                                                    // identity.
                                                    View view = activity.mAutoViews.get(position);
                                                    container.addView(view);
                                                    return view;
                                                }
                                            };
                                            activity.mAutoScrollViewPager.setAdapter(activity.mAutoViewPageAdapter);
                                            // The indicator is bound to the pager, and the page
                                            // listener is set on the indicator, which then
                                            // forwards the pager's page events.
                                            activity.mAutoViewPageIndicator.setViewPager(activity.mAutoScrollViewPager);
                                            activity.mAutoViewPageIndicator.setSnap(true);
                                            // Both callbacks set the caption from the page's
                                            // tagged AdInfo, so the text follows the pager while
                                            // dragging as well as after a page settles.
                                            activity.mAutoViewPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                                @Override
                                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                                    // position here is the leftmost visible page during
                                                    // a swipe; dragging from page 0 toward page 1 keeps
                                                    // showing page 0's name until page 1 is selected.
                                                    AdInfo ad = (AdInfo)activity.mAutoViews.get(position).getTag();
                                                    activity.mAdvertDesc.setText(ad.getAd_name());
                                                }

                                                @Override
                                                public void onPageSelected(int position) {
                                                    AdInfo ad = (AdInfo)activity.mAutoViews.get(position).getTag();
                                                    activity.mAdvertDesc.setText(ad.getAd_name());
                                                }

                                                @Override
                                                public void onPageScrollStateChanged(int state) {

                                                }
                                            });
                                            // Auto-scroll starts only after the adapter is set, so
                                            // it always has pages to advance through.
                                            activity.mAutoScrollViewPager.startAutoScroll();
                                            activity.mAutoViewPageIndicator.setCurrentItem(0);
                                        } else {
                                            // Only the indicator is told to redraw here; the pager
                                            // adapter itself receives no change notification.
                                            activity.mAutoViewPageIndicator.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }
                        }catch(JSONException e){
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                // Builds the topic list from the reply; the same JSON errors as the advertisement
                // case are caught and printed.
                case MSG_UPDATE_LIST:{
                    final SpecialTopicActivity activity = specialTopicActivity.get();
                    if(activity != null){
                        String result = (String)msg.obj;
                        try{
                            JSONObject jo = new JSONObject(result);
                            if(jo != null){
                                if(jo.getString("code").equals("success")){
                                    ArrayList<SpecialTopicInfo> specialTopicInfos = new ArrayList<>();
                                    JSONArray jsonArray = jo.getJSONArray("data");
                                    for(int i = 0; i < jsonArray.length(); i++){
                                        JSONObject jobj = jsonArray.getJSONObject(i);
                                        SpecialTopicInfo st = new SpecialTopicInfo();
                                        // Every field is copied as a string, including
                                        // numeric-looking ones such as num and sort.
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

                                    // On later replies the existing adapter gets the new list, so
                                    // the click listener set up below keeps working without being
                                    // set again.
                                    if(activity.mListAdapter != null) {
                                        activity.mListAdapter.setData(specialTopicInfos);
                                        activity.mListAdapter.notifyDataSetChanged();
                                    } else {
                                        activity.mListAdapter = new SpecialTopicListAdapter(activity, specialTopicInfos);
                                        activity.mListView.setAdapter(activity.mListAdapter);
                                        // Set once with the adapter; it reads mListHeadView at
                                        // click time, so a header added later is still taken into
                                        // account.
                                        activity.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                SpecialTopicInfo specialTopicInfo;
                                                // With a header, ListView positions include it at 0:
                                                // tapping the first topic reports position 1, and 1
                                                // - 1 = 0 selects the adapter's first item.
                                                if(activity.mListHeadView != null){
                                                    specialTopicInfo = activity.mListAdapter.getItem(position - 1);
                                                } else {
                                                    specialTopicInfo = activity.mListAdapter.getItem(position);
                                                }
                                                Intent intent = new Intent(activity, SpecialTopicDetailActivity.class);
                                                // The chosen topic is passed to
                                                // SpecialTopicDetailActivity under the key
                                                // SpecialTopicInfo, so the entity must be storable
                                                // in an Intent extra.
                                                intent.putExtra("SpecialTopicInfo", specialTopicInfo);
                                                activity.startActivity(intent);
                                            }
                                        });
                                    }
                                }else{
                                    // Shown when the reply parses as JSON but its code is not
                                    // success.
                                    Toast.makeText(activity, "获取列表失败",Toast.LENGTH_SHORT).show();
                                }
                            }
                        }catch(JSONException e){
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                case MSG_PROMPT:{
                    final SpecialTopicActivity activity = specialTopicActivity.get();
                    if(activity != null){
                        // The text is either an HTTP error body or an exception's toString, shown
                        // as is.
                        String message = (String)msg.obj;
                        Toast.makeText(activity,message, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Fetches the topic list with GET and no parameters; the callback runs on an OkHttp thread, so
     * all view work is handed to mHandler.
     */
    public void updateList(){
        String url = "http://" + ServerInfo.serviceIP + ServerInfo.theme;

        OkHttpUtils.get(url, null,  new Callback(){

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                task2Finished = true;
                if (task1Finished) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }
                // isSuccessful covers HTTP status codes 200 to 299; other status codes send the
                // body text to the Toast case instead of the list parser.
                boolean bSuccess = response.isSuccessful();
                if(bSuccess) {
                    Message msg = Message.obtain();
                    msg.what = MSG_UPDATE_LIST;
                    // The body is read here on the background thread because string() does
                    // blocking I/O, which must not run on the main thread.
                    msg.obj = response.body().string();
                    mHandler.sendMessage(msg);
                }else{
                    Message msg = Message.obtain();
                    msg.what = MSG_PROMPT;
                    msg.obj = response.body().string();
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors reach the user only as the exception text in a Toast; the list
                // stays as it was.
                task2Finished = true;
                if(task1Finished) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }
                Message msg = Message.obtain();
                msg.what = MSG_PROMPT;
                // e.toString includes the exception class name as well as its message.
                msg.obj = e.toString();
                mHandler.sendMessage(msg);
            }
        });
    }
    /**
     * Fetches advertisements with a POST carrying a locationId form parameter, following the same
     * callback-to-handler path as updateList.
     */
    private void getAdvertisement() {
        String url = "http://" + ServerInfo.serviceIP + ServerInfo.bootShow;
        Map<String, String> params = new HashMap<>();
        params.put("locationId","9");
        OkHttpUtils.post(url, params, new Callback(){
            @Override
            public void onFailure(Call call, IOException e) {

                // A failed advertisement request only shows a Toast; no header is added, so list
                // positions stay unshifted.
                task1Finished = true;
                if(task2Finished) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }
                Message msg = Message.obtain();
                msg.what = MSG_PROMPT;
                msg.obj = e.toString();
                mHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                task1Finished = true;

                if(task2Finished) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }

                // Same split as the list request: a 2xx body goes to the carousel parser, any
                // other status goes to the Toast case.
                boolean bSuccess = response.isSuccessful();
                if(bSuccess) {
                    Message msg = Message.obtain();
                    msg.what = MSG_UPDATE_ADV;
                    // string() reads the whole body on this thread and closes it, so the body can
                    // be read only once per response.
                    msg.obj = response.body().string();
                    mHandler.sendMessage(msg);
                }else{
                    Message msg = Message.obtain();
                    msg.what = MSG_PROMPT;
                    msg.obj = response.body().string();
                    mHandler.sendMessage(msg);
                }
            }
        });
    }
}
