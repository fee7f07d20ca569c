/*
 * Shows one special topic. It reads a SpecialTopicInfo from the launching intent, optionally adds
 * the topic's logo as a list header, then posts the topic id to the server and fills a news list
 * from the JSON reply. The network callback runs off the UI thread, so it forwards the raw body or
 * error text as a Message to MyHandler, which parses it and touches views on the main thread. The
 * adapter is created on the first successful reply and reused after that, and tapping an item
 * opens that news item in NewsDetailsActivity.
 */
package com.cylario.software.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cylario.software.adapter.SpecialTopicNewsListAdapter;
import com.cylario.software.entity.NewsInfo;
import com.cylario.software.entity.SpecialTopicInfo;
import com.cylario.software.entity.UserInfo;
import com.cylario.software.jx.R;
import com.cylario.software.network.OkHttpUtils;
import com.cylario.software.utils.CommonUtils;
import com.cylario.software.utils.ServerInfo;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialTopicDetailActivity extends Activity implements View.OnClickListener {
    public static final String TAG = SpecialTopicDetailActivity.class.getName();

    /**
     * Message codes read by MyHandler; only MSG_UPDATE_LIST and MSG_PROMPT have branches there,
     * and any other code falls to the default branch and is ignored.
     */
    public static final int MSG_UPDATE_ADV = 0;
    public static final int MSG_UPDATE_LIST = 1;
    public static final int MSG_PROMPT = 2;

    private TextView mTitle;
    private ListView mListView;
    private PullToRefreshScrollView mPullRefreshScrollView;
    private SpecialTopicInfo mSpecialTopicInfo;
    /**
     * Null until the first successful list reply; MyHandler's null check on it decides whether to
     * build the list or refresh it.
     */
    SpecialTopicNewsListAdapter mListAdapter;
    /**
     * Stays null when the topic has no logo; the item click handler uses that null check to know
     * whether a header row shifts list positions.
     */
    ImageView mLogo;
    /**
     * Created during field initialization on the thread that constructs the activity, so its
     * messages are handled on that thread's looper, which is the main thread for an activity.
     */
    private Handler mHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_special_topic_detail);
        // initView must run first, because initData adds the header to mListView and the later
        // reply fills that list.
        initView();
        initData();
    }

    private void initData() {
        // The extra must be present; without it this is null and the logo check on the next line
        // throws.
        mSpecialTopicInfo = (SpecialTopicInfo)getIntent().getSerializableExtra("SpecialTopicInfo");
        if(!TextUtils.isEmpty(mSpecialTopicInfo.getLogo())){
            mLogo = new ImageView(this);
            mLogo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The height is 180 dp converted to pixels for this screen, so the banner keeps the
            // same physical size across densities; AbsListView params are used because the view
            // becomes a list header.
            mLogo.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    CommonUtils.dip2px(this, 180)
            ));
            Picasso.with(this).load(mSpecialTopicInfo.getLogo()).into(mLogo);
            // The header is added here, before any adapter exists, since the adapter is only
            // attached later in MyHandler.
            mListView.addHeaderView(mLogo);
        }
        updateList();
    }

    private void initView() {
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText("专题");
        mListView = (ListView) findViewById(R.id.listView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.baoliao: {
                // Publishing needs a logged-in user, so users who are not logged in are sent to
                // the login screen instead.
                if (UserInfo.getInstance().getLoginState()) {
                    Intent intent = new Intent(SpecialTopicDetailActivity.this, PublishBaoliaoActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SpecialTopicDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
            break;
        }
    }

    /**
     * Sends the topic id as the form parameter id to the theme detail endpoint; the result arrives
     * later through mHandler as MSG_UPDATE_LIST or MSG_PROMPT.
     */
    public void updateList(){
        String url = "http://" + ServerInfo.serviceIP + ServerInfo.themedetail;
        Map<String,String> params = new HashMap<String, String>();
        params.put("id", mSpecialTopicInfo.getId());
        okhttp3.Callback callback = new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                boolean ok = response.isSuccessful();
                if(ok){
                    Message msg = Message.obtain();
                    msg.what = MSG_UPDATE_LIST;
                    // Reading the body to a string consumes it and blocks, which is why it happens
                    // here rather than on the main thread.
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
                Message msg = Message.obtain();
                msg.what = MSG_PROMPT;
                msg.obj = e.toString();
                mHandler.sendMessage(msg);
            }
        };

        OkHttpUtils.post(url,params, callback);
    }


    /**
     * Static, with only a weak reference to the activity, so queued messages do not keep a
     * finished activity alive; each branch drops its message when the activity has already been
     * collected.
     */
    static class MyHandler extends Handler {
        private final WeakReference<SpecialTopicDetailActivity> specialTopicDetailActivity;

        public MyHandler(SpecialTopicDetailActivity specialTopicDetailActivity) {
            this.specialTopicDetailActivity = new WeakReference<SpecialTopicDetailActivity>(specialTopicDetailActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_LIST: {
                    final SpecialTopicDetailActivity activity = specialTopicDetailActivity.get();
                    if (activity != null) {
                        String result = (String) msg.obj;
                        JSONObject jo = null;
                        try {
                            jo = new JSONObject(result);
                            if (jo != null) {
                                // Only the exact code success fills the list; any other code shows
                                // a failure toast. Missing keys or malformed JSON throw
                                // JSONException, which is only logged, and the list stays as it
                                // was.
                                if (jo.getString("code").equals("success")) {
                                    ArrayList<NewsInfo> newsInfos = new ArrayList<NewsInfo>();
                                    JSONObject jObject = jo.getJSONObject("data");
                                    JSONArray jsonArray = jObject.getJSONArray("newsData");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jNews = jsonArray.getJSONObject(i);
                                        NewsInfo news = new NewsInfo();
                                        news.setNewsID(jNews.optString("news_id"));
                                        news.setNewsLogo(jNews.optString("news_logo"));
                                        news.setNewsTitle(jNews.optString("news_title"));
                                        news.setNewsDescription(jNews.optString("news_description"));
                                        news.setNewsContent(jNews.optString("news_description"));
                                        // The null default keeps a missing click count as null
                                        // rather than an empty string, while a missing _total
                                        // becomes the string 0 because optInt defaults to 0.
                                        news.setNewsClickTimes(jNews.optString("news_clicks", null));
                                        news.set_total("" + jNews.optInt("_total"));
                                        news.setNewsType(jNews.optString("type_name1"));
                                        newsInfos.add(news);
                                    }

                                    // Later replies swap the adapter's data in place, so the click
                                    // listener and the header stay attached.
                                    if (activity.mListAdapter != null) {
                                        activity.mListAdapter.setData(newsInfos);
                                        activity.mListAdapter.notifyDataSetChanged();
                                    } else {
                                        activity.mListAdapter = new SpecialTopicNewsListAdapter(activity, newsInfos);
                                        activity.mListView.setAdapter(activity.mListAdapter);
                                        activity.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                NewsInfo news = null;
                                                // The logo header occupies the first list position
                                                if (activity.mLogo != null) {
                                                    // Example: with a logo header, tapping position 3
                                                    // opens adapter item 2; without a header, position 3
                                                    // opens item 3.
                                                    news = activity.mListAdapter.getItem(position - 1);
                                                } else {
                                                    news = activity.mListAdapter.getItem(position);
                                                }

                                                Intent intent = new Intent(activity, NewsDetailsActivity.class);
                                                intent.putExtra("news", news);
                                                activity.startActivity(intent);
                                            }
                                        });
                                    }
                                } else {
                                    Toast.makeText(activity, "获取列表失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;

                case MSG_PROMPT: {
                    final SpecialTopicDetailActivity activity = specialTopicDetailActivity.get();
                    if (activity != null) {
                        String message = (String) msg.obj;
                        // The text is either the server's error body or the exception string,
                        // shown as is.
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    }
                }
                break;

                default:
                    break;
            }
        }
    }
}
