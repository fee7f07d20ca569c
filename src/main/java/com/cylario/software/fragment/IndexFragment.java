/*
 * Builds the app's home screen: a pull-to-refresh scroll view holding an auto-scrolling advert
 * carousel, a paged grid of module shortcuts, lists of the latest news and videos, and a weather
 * icon with the temperature. onCreateView binds the views and starts three independent HTTP GET
 * requests. Their callbacks never touch views; they only post Messages to mHandler, whose
 * handleMessage parses the JSON bodies and updates the views on the handler's thread. Three
 * boolean flags shared by the callbacks decide when the pull-to-refresh spinner is told to stop.
 * onResume rebuilds the module grid each time the fragment resumes, from a module-menu XML file
 * matched against the module list held by MainActivity.
 */
package com.cylario.software.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cylario.software.activity.MainActivity;
import com.cylario.software.activity.NewsDetailsActivity;
import com.cylario.software.activity.NewsDetailsActivity01;
import com.cylario.software.activity.TVLivingActivity;
import com.cylario.software.activity.WeatherActivity;
import com.cylario.software.adapter.IndexModuleGridViewAdapter;
import com.cylario.software.adapter.RecommendHeadLineListAdapter;
import com.cylario.software.adapter.RecommendVideoListAdapter;
import com.cylario.software.customview.AutoScrollViewPager;
import com.cylario.software.customview.CustomPopWindow;
import com.cylario.software.customview.MyGridView;
import com.cylario.software.customview.MyListView;
import com.cylario.software.entity.ModuleInfo;
import com.cylario.software.entity.NewsInfo;
import com.cylario.software.entity.ProgramInfo;
import com.cylario.software.jx.R;
import com.cylario.software.network.OkHttpUtils;
import com.cylario.software.utils.CommonUtils;
import com.cylario.software.utils.PullModuleParser;
import com.cylario.software.utils.ServerInfo;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is itself the click listener for the more button and the weather icon, and onClick
 * tells them apart by view id.
 */
public class IndexFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = IndexFragment.class.getName();

    /**
     * Message codes read by MyHandler.handleMessage. Each network callback tags its Message with
     * one of them, and the three update codes carry the raw response body as a String in obj.
     */
    public static final int MSG_UPDATE_ADV = 0;
    public static final int MSG_UPDATE_NEWS_VIDEO = 1;
    public static final int MSG_UPDATE_WEATHER = 2;
    public static final int MSG_REFRESH_COMPLETE = 3;

    private AutoScrollViewPager mAutoScrollViewPager;
    private ViewPager mModuleViewPager;
    private CirclePageIndicator mAutoViewPageIndicator;
    private CirclePageIndicator mModulePageIndicator;
    private MyListView mNewsList;
    private MyListView mVideoList;
    private ImageButton mMore;
    private ImageView mWeather;
    private TextView mTtemperature;
    private RelativeLayout mAdvertisement;
    TextView mAdvertDesc;

    private PagerAdapter mModulePageAdapter;
    private PagerAdapter mAutoViewPageAdapter;
    /**
     * Pages of the advert carousel. The advert adapter's getCount and instantiateItem read this
     * same list object, so it must be refilled before that adapter is set again. Each view's tag
     * holds its NewsInfo.
     */
    List<View> mAutoViews = new ArrayList<View>();

    RecommendHeadLineListAdapter mNewsAdapter;
    RecommendVideoListAdapter mVideoAdapter;

    /**
     * Modules shown on the home grid, in menu order. onResume refills this list in place, and the
     * module pager adapter reads it each time it counts or builds pages.
     */
    private ArrayList<ModuleInfo> mHomepageModuleInfos = new ArrayList<ModuleInfo>();

    private PullToRefreshScrollView mPullRefreshScrollView;
    /**
     * Created in a field initializer, so the no-argument Handler constructor binds it to the
     * looper of the thread that constructs the fragment. Network callbacks post here so that all
     * view work happens on that thread.
     */
    private Handler mHandler = new MyHandler(this);

    /**
     * The flags start true and only a pull-to-refresh sets them false, so on the first load each
     * of the three callbacks finds the other two true and posts MSG_REFRESH_COMPLETE. During a
     * refresh, only a callback that finds both other flags already true posts it. Example: weather
     * answers first (F,F,T), adverts next (T,F,T), and news last, which sees task1 and task3 true
     * and posts.
     */
    private boolean task1Finished = true;//广告数据请求
    private boolean task2Finished = true;//新闻和视频数据请求
    private boolean task3Finished = true;//天气数据请求

    /**
     * Inflates fragment_index, binds every view used by the handler, and starts all three requests
     * at once. Loading therefore begins before onResume builds the module pager.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_index, container, false);
        mAutoScrollViewPager = (AutoScrollViewPager) view.findViewById(R.id.autoScrollViewPager);
        mModuleViewPager = (ViewPager) view.findViewById(R.id.moduleViewPager);
        mAutoViewPageIndicator = (CirclePageIndicator) view.findViewById(R.id.pageIndicator);
        mModulePageIndicator = (CirclePageIndicator) view.findViewById(R.id.modulePageIndicator);
        mTtemperature = (TextView) view.findViewById(R.id.temperature);
        mNewsList = (MyListView) view.findViewById(R.id.newsList);
        mVideoList = (MyListView) view.findViewById(R.id.videoList);
        mMore = (ImageButton) view.findViewById(R.id.more);
        mWeather = (ImageView) view.findViewById(R.id.weather);
        mAdvertisement = (RelativeLayout) view.findViewById(R.id.advertisement);
        mAdvertDesc = (TextView) view.findViewById(R.id.advertDesc);

        mPullRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
        // A pull clears all three flags before it starts any request. No callback from this round
        // can then end the refresh until the other two requests have also called back, whether
        // they succeeded or failed.
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                task1Finished = false;
                task2Finished = false;
                task3Finished = false;
                getIndexPageAdvertisement();
                getLast();
                upadateWeather();
            }
        });

        mMore.setOnClickListener(this);//弹出更多菜单
        mWeather.setOnClickListener(this);//天气界面

        // The first load uses the same three requests as a pull, but the flags stay true, so each
        // callback posts its own completion message.
        getIndexPageAdvertisement();
        getLast();
        upadateWeather();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Dispatches on the clicked view's id. Only the weather icon and the more button are
     * registered, so other ids fall through and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.weather:
                Intent intent = new Intent(getActivity(), WeatherActivity.class);
                startActivity(intent);
                break;
            case R.id.more:
                // The popup is anchored on the first child of the LinearLayout that is the decor
                // view's first child. Both casts require the window's view tree to have exactly
                // that shape. Gravity.BOTTOM with zero offsets places the popup at the bottom
                // edge.
                CustomPopWindow cpw = new CustomPopWindow(getActivity());
                ViewGroup parentView = (ViewGroup) getActivity().getWindow().getDecorView();
                LinearLayout contents = (LinearLayout) parentView.getChildAt(0);
                cpw.showAtLocation(contents.getChildAt(0), Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Rebuilds the home module list on every resume, so edits to the saved menu appear after
     * returning from another screen. A menu file saved in the data directory takes precedence over
     * the bundled default asset.
     */
    @Override
    public void onResume() {
        InputStream is = null;
        PullModuleParser pmp = new PullModuleParser();
        try {
            File f = new File(CommonUtils.getDataDir(), "HomepageModuleMenu.xml");
            if (!f.exists()) {
                is = getActivity().getAssets().open("DefaultModuleMenu.xml");
            } else {
                is = new FileInputStream(f);
            }
            // parseModuleList returns module titles in menu order. The list is handed to
            // MainActivity before the lookup below, so the activity holds the same order the grid
            // will show.
            List<String> homepageModules = pmp.parseModuleList(is);
            MainActivity.setHomepageModules(homepageModules);
            // Each title is matched to the first ModuleInfo with an equal title. Titles with no
            // match are dropped, and a title listed twice adds the same ModuleInfo twice. Example:
            // menu [A, X, B] with known modules A and B gives [A, B].
            ArrayList<ModuleInfo> moduleInfos = MainActivity.getAllModuleInfos();

            mHomepageModuleInfos.clear();
            for (int i = 0; i < homepageModules.size(); i++) {
                String moduleTitle = homepageModules.get(i);
                for (int j = 0; j < moduleInfos.size(); j++) {
                    ModuleInfo mi = moduleInfos.get(j);
                    if (mi.getModuleTitle().equals(moduleTitle)) {
                        mHomepageModuleInfos.add(mi);
                        break;
                    }
                }
            }

            // The adapter is created once and attached to both the pager and its indicator. Later
            // resumes only notify it. Because getItemPosition returns POSITION_NONE, every
            // existing page is then destroyed and rebuilt from the refreshed list.
            if (mModulePageAdapter == null) {
                mModulePageAdapter = new PagerAdapter() {

                    private int mChildCount = 0;

                    @Override
                    public void notifyDataSetChanged() {
                        mChildCount = getCount();
                        super.notifyDataSetChanged();
                    }
                    @Override
                    public int getItemPosition(Object object) {
                        return POSITION_NONE;
                    }

                    @Override
                    public void destroyItem(ViewGroup container, int position, Object object) {
                        // instantiateItem tags each page with its boxed position. findViewWithTag
                        // compares tags with equals, so it finds the page for this position.
                        container.removeView(container.findViewWithTag(position));
                    }

                    @Override
                    public Object instantiateItem(ViewGroup container, int position) {
                        // Each page is a grid showing the slice of modules for that page index, at
                        // most ten modules per page.
                        View v = LayoutInflater.from(getActivity()).inflate(R.layout.index_module_item, null);
                        MyGridView gv = (MyGridView) v.findViewById(R.id.gridView);
                        // Example: with 23 modules, page 2 starts at index 20 and stops at the
                        // list size, so it holds indices 20 to 22.
                        List<ModuleInfo> moduleInfos = new ArrayList<ModuleInfo>();
                        // 每页最多10个模块
                        for (int i = position * 10; (i < position*10+10) && (i < mHomepageModuleInfos.size()); i++) {
                            moduleInfos.add(mHomepageModuleInfos.get(i));
                        }
                        IndexModuleGridViewAdapter adapter = new IndexModuleGridViewAdapter(getActivity(), moduleInfos);
                        gv.setAdapter(adapter);
                        // The position tag is what destroyItem uses to find this page again for
                        // removal.
                        v.setTag(position);
                        container.addView(v);
                        return v;
                    }

                    @Override
                    public boolean isViewFromObject(View view, Object object) {
                        return view == object;
                    }

                    @Override
                    public int getCount() {
                        // Ceiling division by ten. Example: 23 modules give (23+9)/10 = 3 pages,
                        // 20 give 2, and an empty list gives 0.
                        return (mHomepageModuleInfos.size() + 9) / 10;
                    }
                };
                mModuleViewPager.setAdapter(mModulePageAdapter);
                mModulePageIndicator.setViewPager(mModuleViewPager);
            } else {
                mModulePageAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes whichever stream was opened, file or asset. A null check covers the case
            // where opening failed.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        // super.onResume runs last, after the pager has been rebuilt.
        super.onResume();
    }

    /**
     * 更新天气
     */
    public void upadateWeather(){
        // Fetches the current weather from a URL built from ServerInfo fields. The callback marks
        // task3 done and posts Messages, leaving parsing and view updates to MyHandler.
        String url = "http://"+ ServerInfo.serviceIP+ServerInfo.getWeater;
        OkHttpUtils.get(url,null,new Callback(){
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                task3Finished = true;
                // Like the other two, this callback posts MSG_REFRESH_COMPLETE, which calls
                // onRefreshComplete on the main thread. Whichever request finishes last triggers it.
                if (task2Finished && task1Finished){
                    // Completion is posted before the data message, so the spinner can stop before
                    // the weather views change.
                    Message msg = Message.obtain();
                    msg.what = MSG_REFRESH_COMPLETE;
                    mHandler.sendMessage(msg);
                }
                // A non-success HTTP status posts only the completion message, so the weather
                // views keep their earlier values.
                boolean ok = response.isSuccessful();
                if (ok){
                    Message msg = Message.obtain();
                    msg.what = MSG_UPDATE_WEATHER;
                    // string() reads the whole body here, in the callback, so handleMessage
                    // receives a ready String and performs no network I/O.
                    msg.obj = response.body().string();
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Call call, IOException exception) {
                // A failure also counts as finished, so a failed request cannot hold the spinner
                // open.
                task3Finished = true;
                if (task2Finished && task1Finished){
                    Message msg = Message.obtain();
                    msg.what = MSG_REFRESH_COMPLETE;
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 请求推荐位数据
     */
    public void getIndexPageAdvertisement(){
        // Fetches the recommended adverts. It follows the same completion protocol as the weather
        // request, using task1.
        String url = "http://"+ ServerInfo.serviceIP+ ServerInfo.showfirstPageRecommend;
        OkHttpUtils.get(url,null,new Callback(){
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                task1Finished = true;
                if (task2Finished && task3Finished){
                    Message msg = Message.obtain();
                    msg.what = MSG_REFRESH_COMPLETE;
                    mHandler.sendMessage(msg);
                }
                boolean ok = response.isSuccessful();
                if (ok){
                    Message msg = Message.obtain();
                    msg.what = MSG_UPDATE_ADV;
                    // The advert JSON is parsed later, in the MSG_UPDATE_ADV case.
                    msg.obj = response.body().string();
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Call call, IOException exception) {
                task1Finished = true;
                if (task2Finished && task3Finished){
                    Message msg = Message.obtain();
                    msg.what = MSG_REFRESH_COMPLETE;
                    // The exception text is placed in obj, but handleMessage does not read obj for
                    // MSG_REFRESH_COMPLETE.
                    msg.obj = exception.toString();
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 请求最新新闻和最新视频
     */
    public void getLast(){
        // Fetches the latest news and videos in one response, using task2. onFailure follows the
        // same completion protocol as the other two requests.
        String url = "http://"+ ServerInfo.serviceIP+ ServerInfo.showLast;
        OkHttpUtils.get(url, null, new Callback() {
            @Override
            public void onFailure(Call call, IOException exception) {
                task2Finished = true;
                if (task3Finished && task1Finished){
                    Message msg = Message.obtain();
                    msg.what = MSG_REFRESH_COMPLETE;
                    msg.obj = exception.toString();
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                task2Finished = true;
                if (task3Finished && task1Finished){
                    Message msg = Message.obtain();
                    msg.what = MSG_REFRESH_COMPLETE;
                    mHandler.sendMessage(msg);
                }
                boolean ok = response.isSuccessful();
                if (ok) {
                    Message msg = Message.obtain();
                    msg.what = MSG_UPDATE_NEWS_VIDEO;
                    // The body is parsed in the MSG_UPDATE_NEWS_VIDEO case, which fills both lists
                    // from it.
                    msg.obj = response.body().string();
                    mHandler.sendMessage(msg);
                }
            }
        });
    }


    /**
     * The handler is static and holds the fragment only weakly, so queued messages do not keep a
     * closed fragment alive. A message that arrives after the fragment has been collected is
     * dropped, and so are adverts, news and videos that arrive after it has left its activity.
     */
    static class MyHandler extends Handler {
        /**
         * get() returns null once the fragment has been garbage collected, and every case below
         * checks that before touching views.
         */
        private final WeakReference<IndexFragment> indexFragment;

        public MyHandler(IndexFragment indexFragment) {
            this.indexFragment = new WeakReference<IndexFragment>(indexFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_ADV://广告
                    // Inflating views and loading images both need the activity, so this case
                    // requires the fragment to still be attached.
                    final IndexFragment fragment = indexFragment.get();
                    if (fragment != null && fragment.getActivity() != null) {
                        String result = (String) msg.obj;
                        try {
                            // The body is expected to be an object with a "data" array. A missing
                            // array or a malformed body throws JSONException, which is caught
                            // below and leaves the carousel unchanged.
                            JSONObject jo = new JSONObject(result);
                            if (jo != null) {
                                ArrayList<NewsInfo> newsInfos = new ArrayList<NewsInfo>();
                                JSONArray arr = jo.getJSONArray("data");
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject obj = arr.getJSONObject(i);
                                    NewsInfo news = new NewsInfo();
                                    // optString returns an empty string for absent keys, and
                                    // optInt returns 0, so a missing _total becomes "0".
                                    news.setNewsID(obj.optString("news_id"));
                                    news.setNewsLogo(obj.optString("news_logo"));
                                    news.setNewsTitle(obj.optString("news_title"));
                                    news.setNewsDescription(obj.optString("news_description"));
                                    news.setNewsContent(obj.optString("news_content"));
                                    news.setNewsClickTimes(obj.optString("news_clicks"));
                                    news.set_total("" + obj.optInt("_total"));
                                    newsInfos.add(news);
                                }
                                // An empty data array hides the whole advert block instead of
                                // showing an empty carousel.
                                if (newsInfos.size() == 0) {
                                    fragment.mAdvertisement.setVisibility(View.GONE);
                                } else {
                                    // The advert views are rebuilt on every response in the same
                                    // list object. That list is what the existing adapter reads;
                                    // after the first time the adapter is set again to drop the old pages.
                                    fragment.mAutoViews.clear();
                                    for (int i = 0; i < newsInfos.size(); i++) {
                                        final NewsInfo news = newsInfos.get(i);
                                        LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
                                        // Inflated without a parent. The pager adapter attaches
                                        // the view when it instantiates that page.
                                        View view = inflater.inflate(R.layout.advertisement_item, null);
                                        ImageView iv = (ImageView) view.findViewById(R.id.logo);
                                        // The tag lets the page listeners map a position back to
                                        // its NewsInfo and title.
                                        view.setTag(news);
                                        // Entries with no logo keep the layout's default image.
                                        // MemoryPolicy.NO_CACHE stops Picasso from reading or
                                        // writing its memory cache, so each rebuild loads the
                                        // image again.
                                        if (!TextUtils.isEmpty(news.getNewsLogo())) {
                                            Picasso.with(fragment.getActivity()).load(news.getNewsLogo()).memoryPolicy(MemoryPolicy.NO_CACHE).into(iv);
                                        }
                                        fragment.mAutoViews.add(view);
                                        // The listener is set on the image, not on the page, and
                                        // captures this entry's NewsInfo. putExtra with it
                                        // requires NewsInfo to be Serializable or Parcelable.
                                        iv.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Intent intent = new Intent(fragment.getActivity(), NewsDetailsActivity.class);
                                                intent.putExtra("news", news);
                                                fragment.startActivity(intent);
                                            }
                                        });
                                    }

                                    // This adapter serves views straight from mAutoViews. destroyItem
                                    // removes the page it is handed, which a later response may
                                    // already have dropped from that list.
                                    if (fragment.mAutoViewPageAdapter == null) {
                                        fragment.mAutoViewPageAdapter = new PagerAdapter() {
                                            @Override
                                            public void destroyItem(ViewGroup container, int position, Object object) {
                                                container.removeView((View) object);
                                            }

                                            @Override
                                            public Object instantiateItem(ViewGroup container, int position) {
                                                // The page object is the view itself, which
                                                // isViewFromObject matches by identity.
                                                View view = fragment.mAutoViews.get(position);
                                                container.addView(view);
                                                return view;
                                            }

                                            @Override
                                            public boolean isViewFromObject(View view, Object object) {
                                                return view == object;
                                            }

                                            @Override
                                            public int getCount() {
                                                // The count is read live from mAutoViews, so it
                                                // changes as soon as that list is refilled.
                                                return fragment.mAutoViews.size();
                                            }
                                        };
                                        fragment.mAutoScrollViewPager.setAdapter(fragment.mAutoViewPageAdapter);
                                        fragment.mAutoViewPageIndicator.setViewPager(fragment.mAutoScrollViewPager);
                                        fragment.mAutoViewPageIndicator.setSnap(true);
                                        // The caption under the carousel follows the page.
                                        // onPageScrolled fires repeatedly during a swipe with the
                                        // leftmost visible position, and onPageSelected fires with
                                        // the settled page. Both read the title from that view's
                                        // tag.
                                        fragment.mAutoViewPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                            @Override
                                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                                NewsInfo news = (NewsInfo) fragment.mAutoViews.get(position).getTag();
                                                fragment.mAdvertDesc.setText(news.getNewsTitle());
                                            }

                                            @Override
                                            public void onPageSelected(int position) {
                                                NewsInfo news = (NewsInfo) fragment.mAutoViews.get(position).getTag();
                                                fragment.mAdvertDesc.setText(news.getNewsTitle());
                                            }

                                            @Override
                                            public void onPageScrollStateChanged(int state) {

                                            }
                                        });
                                        // Auto scroll starts only when the adapter is first
                                        // created. Later updates set the adapter again.
                                        fragment.mAutoScrollViewPager.startAutoScroll();
                                        // Starts the indicator on page zero so the dots and
                                        // caption match the first advert.
                                        fragment.mAutoViewPageIndicator.setCurrentItem(0);
                                    } else {
                                        // Setting the same adapter again makes the pager rebuild
                                        // its pages from the refilled list. The indicator is
                                        // notified so its dot count follows. Example: 5 adverts
                                        // followed by a response with 3 gives 3 dots.
                                        fragment.mAutoScrollViewPager.setAdapter(fragment.mAutoViewPageAdapter);
                                        fragment.mAutoViewPageIndicator.notifyDataSetChanged();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case MSG_UPDATE_NEWS_VIDEO://最新视频和新闻
                    // Like the advert case, this requires the fragment to be alive and attached,
                    // because the adapters and the toast need the activity.
                    final IndexFragment fragment_01 = indexFragment.get();
                    if (fragment_01 != null && fragment_01.getActivity() != null) {
                        String result = (String) msg.obj;
                        try {
                            JSONObject jo = new JSONObject(result);
                            if (jo != null) {
                                ArrayList<NewsInfo> newsInfos = new ArrayList<NewsInfo>();
                                ArrayList<ProgramInfo> programInfos = new ArrayList<ProgramInfo>();
                                // The body must carry "code" equal to "success". A missing "code",
                                // "news" or "video" throws JSONException, which is caught below
                                // with nothing changed. Any other code value shows a short failure
                                // toast.
                                if (jo.getString("code").equals("success")) {
                                    JSONArray newsArray = jo.getJSONArray("news");
                                    for (int i = 0; i < newsArray.length(); i++) {
                                        JSONObject news = newsArray.getJSONObject(i);
                                        NewsInfo newsInfo = new NewsInfo();
                                        // Absent fields become null, and an absent id becomes
                                        // "-1", so every NewsInfo has a non-null id to pass to the
                                        // detail screen.
                                        newsInfo.setNewsID(news.optString("news_id", "-1"));
                                        newsInfo.setNewsLogo(news.optString("news_logo", null));
                                        newsInfo.setNewsTitle(news.optString("news_title", null));
                                        newsInfo.setNewsDescription(news.optString("news_description", null));
                                        newsInfo.setNewsContent(news.optString("news_content", null));
                                        newsInfo.setNewsClickTimes(news.optString("news_clicks", null));
                                        newsInfos.add(newsInfo);
                                    }
                                    JSONArray videoArray = jo.getJSONArray("video");
                                    for (int j = 0; j < videoArray.length(); j++) {
                                        JSONObject video = videoArray.getJSONObject(j);
                                        ProgramInfo pi = new ProgramInfo();
                                        // An absent id becomes -1, and the other absent fields
                                        // become null.
                                        pi.setProgramID(video.optInt("programesHistory_id", -1));
                                        pi.setProgramLogo(video.optString("programesHistory_logo", null));
                                        pi.setProgramName(video.optString("programesHistory_name", null));
                                        pi.setProgramClickTimes(video.optString("programesHistory_click_traffic", null));
                                        pi.setProgramUrl(video.optString("programesHistory_url", null));
                                        programInfos.add(pi);
                                    }
                                    // Each successful response sets new list adapters. The click
                                    // listeners, set on the first one, read items back from the
                                    // adapter shown.
                                    if (fragment_01.mVideoAdapter == null) {
                                        // The click listener is registered only while no video
                                        // adapter exists yet, which means once, on the first
                                        // successful response.
                                        fragment_01.mVideoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                                // Position i indexes the list of the adapter read
                                                // from the field at click time.
                                                ProgramInfo programInfo = fragment_01.mVideoAdapter.getItem(i);
                                                Intent intent = new Intent(fragment_01.getActivity(), TVLivingActivity.class);
                                                intent.putExtra("ProgramInfo", programInfo);
                                                fragment_01.startActivity(intent);
                                            }
                                        });
                                    }
                                    // A new adapter replaces the whole list on each successful
                                    // response instead of merging items into the old one.
                                    fragment_01.mVideoAdapter = new RecommendVideoListAdapter(fragment_01.getActivity(), programInfos);
                                    fragment_01.mVideoList.setAdapter(fragment_01.mVideoAdapter);

                                    if (fragment_01.mNewsAdapter == null) {
                                        fragment_01.mNewsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                                NewsInfo newsInfo = fragment_01.mNewsAdapter.getItem(i);
                                                Intent intent = new Intent(fragment_01.getActivity(), NewsDetailsActivity01.class);
                                                // Only the news id is passed to the detail screen.
                                                // The advert path above passes the whole
                                                // NewsInfo instead.
                                                intent.putExtra("newsID", newsInfo.getNewsID());
                                                fragment_01.startActivity(intent);
                                            }
                                        });
                                    }
                                    // Replaced the same way as the video adapter, so the news list
                                    // always shows exactly the latest response.
                                    fragment_01.mNewsAdapter = new RecommendHeadLineListAdapter(fragment_01.getActivity(), newsInfos);
                                    fragment_01.mNewsList.setAdapter(fragment_01.mNewsAdapter);
                                } else {
                                    Toast.makeText(fragment_01.getActivity(), "数据获取失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case MSG_UPDATE_WEATHER://天气
                    // This case checks only that the fragment object still exists, not that it is
                    // attached. It touches the fragment's views but not its activity.
                    final IndexFragment fragment_02 = indexFragment.get();
                    if (fragment_02 != null) {
                        String result = (String) msg.obj;
                        try {
                            JSONObject obj = new JSONObject(result);
                            // The body must have "reason" equal to "successed!", with the reading
                            // under result.data.realtime. Any missing key throws, and this case
                            // swallows every exception silently, leaving the old temperature and
                            // icon.
                            String reason = obj.getString("reason");
                            if (reason.equals("successed!")) {
                                JSONObject jo = obj.getJSONObject("result").getJSONObject("data").getJSONObject("realtime");
                                String cityName = jo.getString("city_name");
                                String weather = jo.getJSONObject("weather").getString("info");
                                String temperature = jo.getJSONObject("weather").getString("temperature");
                                // Example: a temperature of "26" is shown as "26℃".
                                temperature += "℃";
                                String date = jo.getString("date");
                                String time = jo.getString("time");
                                String publishTime = date + " " + time + "发布";
                                fragment_02.mTtemperature.setText(temperature);
                                // The condition text is matched exactly against a fixed list of
                                // conditions, each mapped to one of the drawables weather_00 to
                                // weather_32. Text not in the list leaves the previous icon in
                                // place.
                                if (weather.equals("晴")) {
                                    fragment_02.mWeather.setBackgroundResource(R.drawable.weather_00);
                                } else if (weather.equals("多云")) {
                                    fragment_02.mWeather.setBackgroundResource(R.drawable.weather_01);
                                } else if (weather.equals("阴")) {
                                    fragment_02.mWeather.setBackgroundResource(R.drawable.weather_02);
                                } else if (weather.equals("阵雨")) {
                                    fragment_02.mWeather.setBackgroundResource(R.drawable.weather_03);
                                } else if (weather.equals("雷阵雨")) {
                                    fragment_02.mWeather.setBackgroundResource(R.drawable.weather_04);
                                } else if (weather.equals("雷阵雨伴有冰雹")) {
                                    fragment_02.mWeather.setBackgroundResource(R.drawable.weather_05);
                                } else if (weather.equals("雨夹雪")) {
                                    fragment_02.mWeather.setBackgroundResource(R.drawable.weather_06);
                                } else if (weather.equals("小雨")) {
                                    fragment_02.mWeather.setBackgroundResource(R.drawable.weather_07);
                                } else if (weather.equals("中雨")) {
                                    fragment_02.mWeather.setBackgroundResource(R.drawable.weather_08);
                                } else if (weather.equals("大雨")) {
                                    fragment_02.mWeather.setBackgroundResource(R.drawable.weather_09);
                                } else if (weather.equals("暴雨")) {
                                    fragment_02.mWeather.setBackgroundResource(R.drawable.weather_10);
                                } else if (weather.equals("大暴雨")) {
                                    fragment_02.mWeather.setBackgroundResource(R.drawable.weather_11);
                                } else if (weather.equals("特大暴雨")) {
                                    fragment_02.mWeather.setBackgroundResource(R.drawable.weather_12);
                                } else if (weather.equals("阵雪")) {
                                    fragment_02.mWeather.setBackgroundResource(R.drawable.weather_13);
                                } else if (weather.equals("小雪")) {
                                    fragment_02.mWeather.setBackgroundResource(R.drawable.weather_14);
                                } else if (weather.equals("中雪")) {
                                    fragment_02.mWeather.setBackgroundResource(R.drawable.weather_15);
                                } else if (weather.equals("大雪")) {
                                    fragment_02.mWeather.setBackgroundResource(R.drawable.weather_16);
                                } else if (weather.equals("暴雪")) {
                                    fragment_02.mWeather.setBackgroundResource(R.drawable.weather_17);
                                } else if (weather.equals("雾")) {
                                    fragment_02.mWeather.setBackgroundResource(R.drawable.weather_18);
                                } else if (weather.equals("冻雨")) {
                                    fragment_02.mWeather.setBackgroundResource(R.drawable.weather_19);
                                } else if (weather.equals("沙尘暴")) {
                                    fragment_02.mWeather.setBackgroundResource(R.drawable.weather_20);
                                } else if (weather.equals("小雨-中雨")) {
                                    fragment_02.mWeather.setBackgroundResource(R.drawable.weather_21);
                                } else if (weather.equals("中雨-大雨")) {
                                    fragment_02.mWeather.setBackgroundResource(R.drawable.weather_22);
                                } else if (weather.equals("大雨-暴雨")) {
                                    fragment_02.mWeather.setBackgroundResource(R.drawable.weather_23);
                                } else if (weather.equals("暴雨-大暴雨")) {
                                    fragment_02.mWeather.setBackgroundResource(R.drawable.weather_24);
                                } else if (weather.equals("大暴雨-特大暴雨")) {
                                    fragment_02.mWeather.setBackgroundResource(R.drawable.weather_25);
                                } else if (weather.equals("小雪-中雪")) {
                                    fragment_02.mWeather.setBackgroundResource(R.drawable.weather_26);
                                } else if (weather.equals("中雪-大雪")) {
                                    fragment_02.mWeather.setBackgroundResource(R.drawable.weather_27);
                                } else if (weather.equals("大雪-暴雪")) {
                                    fragment_02.mWeather.setBackgroundResource(R.drawable.weather_28);
                                } else if (weather.equals("浮尘")) {
                                    fragment_02.mWeather.setBackgroundResource(R.drawable.weather_29);
                                } else if (weather.equals("扬沙")) {
                                    fragment_02.mWeather.setBackgroundResource(R.drawable.weather_30);
                                } else if (weather.equals("强沙尘暴")) {
                                    fragment_02.mWeather.setBackgroundResource(R.drawable.weather_31);
                                } else if (weather.equals("霾")) {
                                    fragment_02.mWeather.setBackgroundResource(R.drawable.weather_32);
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                    break;
                case MSG_REFRESH_COMPLETE:
                    final IndexFragment fragment_03 = indexFragment.get();
                    if (fragment_03 != null) {
                        // Stops the pull-to-refresh spinner. It is also posted during the first
                        // load, when no refresh is in progress.
                        fragment_03.mPullRefreshScrollView.onRefreshComplete();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
