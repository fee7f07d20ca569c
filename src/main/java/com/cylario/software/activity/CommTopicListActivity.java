/*
 * Lists the topics of one community group fetched from the server, with pull-to-refresh and a
 * header view that shows the group's own data. onCreate wires the list, header, refresh and click
 * listeners, then calls createDataSource for the first load, and each pull calls it again. A
 * successful response replaces resultModel, which showDataInfo binds to a new adapter and to the
 * header. The item click handler later reads the same resultModel to open the matching note detail
 * screen.
 */
package com.cylario.software.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cylario.software.adapter.CommTopicListAdapter;
import com.cylario.software.customview.CommTopicListHeadview;
import com.cylario.software.entity.TopicListModel;
import com.cylario.software.entity.UserInfo;
import com.cylario.software.jx.R;
import com.cylario.software.utils.ServerInfo;

import org.apache.http.Header;

public class CommTopicListActivity extends Activity {

    private ListView listView;
    private CommTopicListHeadview headView;
    private CommTopicListAdapter adapter;
    private PullToRefreshListView mPullRefreshListView;
    private TopicListModel resultModel;

    private AsyncHttpClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_comm_topic_list);
        // 初始化headview
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.comm_topic_refreshlist);
        listView = mPullRefreshListView.getRefreshableView();

        // The header is added before any adapter is set, because setAdapter is only called later
        // in showDataInfo; older ListView versions reject addHeaderView once an adapter is
        // present.
        headView = new CommTopicListHeadview(this, null);

        listView.addHeaderView(headView);

        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                createDataSource();
            }

        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 列表前有两个头部视图
                TopicListModel.TopicListEachModel clickModel = resultModel.getTopicData().get(position - 2);
                Intent intent = new Intent(getApplicationContext(), CommNoteDetailActivity.class);
                intent.putExtra("noteId", clickModel.getId());
                startActivity(intent);

            }
        });

        createDataSource();
    }

    private void createDataSource() {
        // A new client is built on every call, so each refresh issues a fresh GET to cmty-data
        // with cmtyId taken from the moduleId extra.
        client = new AsyncHttpClient();
        String groupId = this.getIntent().getStringExtra("moduleId");
        String url = "http://" + ServerInfo.serviceIP + "/cmtyapp/cmty-data";
        RequestParams params = new RequestParams();

        params.add("cmtyId", groupId);
        // Logged-out users send an empty userId rather than leaving the parameter out.
        String userId = "";
        if (UserInfo.getInstance().getLoginState()) {
            userId = UserInfo.getInstance().getUserID();
        }
        params.add("userId", userId);
        client.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is decoded with the platform default charset before fastjson maps it
                // onto TopicListModel.
                String jsonString = new String(responseBody);
                resultModel = JSON.parseObject(jsonString, TopicListModel.class);

                showDataInfo();

                // onRefreshComplete runs on both success and failure so the pull-to-refresh
                // indicator stops either way; on failure the previous list stays on screen.
                mPullRefreshListView.onRefreshComplete();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                mPullRefreshListView.onRefreshComplete();

            }
        });
    }

    private void showDataInfo() {

        // A new adapter is created on each load instead of updating the old one, so the list is
        // fully rebuilt from the latest topicData.
        adapter = new CommTopicListAdapter(this, resultModel.getTopicData());
        listView.setAdapter(adapter);

        headView.showDataInfo(resultModel.getModData());

    }
}
