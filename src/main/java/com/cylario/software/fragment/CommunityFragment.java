/*
 * Shows the community feed: a pull-to-refresh list whose header view holds column entries and an
 * ad carousel, followed by hot notes and newest notes. createDataSource runs whenever the view is
 * created and on each pull, firing a GET for the feed and a POST for ads in parallel on one shared
 * AsyncHttpClient. The feed reply is parsed into resultModel, which then drives the adapter, the
 * header columns and the mapping from tapped rows to notes; the ad reply only feeds the header.
 * Tapping a note row opens CommNoteDetailActivity with that note's id.
 */
package com.cylario.software.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cylario.software.activity.CommNoteDetailActivity;
import com.cylario.software.adapter.CommListAdapter;
import com.cylario.software.customview.CommListHeadview;
import com.cylario.software.entity.CommListModel;
import com.cylario.software.entity.CommunityAdModel;
import com.cylario.software.jx.R;
import com.cylario.software.utils.ServerInfo;

import java.util.List;

import org.apache.http.Header;

/**
 * 社区模块填充框
 * 
 */
public class CommunityFragment extends Fragment {
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	private CommListHeadview headview;
	

	private CommListModel resultModel;
	private List<CommListModel.cmtyModModel> columnDataArray;
	private CommListAdapter listAdapter;
	private CommunityAdModel adModel;

	private AsyncHttpClient client;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_community, container, false);

		// 1.构造下拉刷新，及监听
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		listView = mPullRefreshListView.getRefreshableView();//为了给ListView添加HeadView，这里取得listView
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 构造数据
				createDataSource();
			}
		});

		// 2.构建头部组件
		headview = new CommListHeadview(getActivity(), null);
		//加入HeadView
		listView.addHeaderView(headview);
        //设置listview的点击监听器
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int rowPosition, long id) {
				// Rows are offset by two before mapping: position 0 and hot-note count + 1 are
				// display rows and are skipped, 1 up to the count map to getHotsNote at position -
				// 1, and later rows map to getNewsNote. With 3 hot notes, row 4 gives position 2
				// and hot note 1, row 6 gives position 4 which is a display row, and row 7 gives
				// position 5 and news note 0.
				int position=rowPosition-2;
				boolean isLayout=false;
				isLayout|=position==0?true:false;
				isLayout|=position==resultModel.getHotsNote().size()+1?true:false;
				if(!isLayout){//如果不是展示栏，就需要跳转到帖子详情页面了
					CommListModel.NoteModel item;
					if(position<=resultModel.getHotsNote().size()){
						item=resultModel.getHotsNote().get(position-1);
					}else{
						item=resultModel.getNewsNote().get(position-2-resultModel.getHotsNote().size());
					}
					Intent intent=new Intent(getActivity(),CommNoteDetailActivity.class);
					intent.putExtra("noteId", item.getId());
					startActivity(intent);
				}
			}			
		});
		
		// 3.获取数据
		createDataSource();
		return view;
	}

	/**
	 * 构造数据
	 * 
	 */
	private void createDataSource() {
		// The client is created once and reused by every later refresh.
		if (client == null) {
			client = new AsyncHttpClient();
		}
		String url = "http://" + ServerInfo.serviceIP + "/cmtyapp";
		String adUrl = "http://" + ServerInfo.serviceIP + "/boot/show";
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The body is decoded with the platform default charset before fastjson maps it
				// onto CommListModel.
				String str = new String(responseBody);
				resultModel = JSON.parseObject(str, CommListModel.class);
				
				columnDataArray = resultModel.getCmtyMod();
				
				//展示信息
				showDataInfo();
				
				//加载头布局栏目
				headview.showColumnData(columnDataArray);
				//刷新完成，必须调用该方法
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Completing the refresh here too makes the pull-to-refresh header leave its
				// refreshing state even when the request fails.
				mPullRefreshListView.onRefreshComplete();
			}
		});
		
		RequestParams params=new RequestParams();
		params.put("locationId","8");
		
		client.post(adUrl,params,new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				System.out.println("----------广告轮播json数据展示----------");
				String str = new String(responseBody);
				adModel = JSON.parseObject(str, CommunityAdModel.class);				
				headview.showAdData(adModel);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				
			}			
		});
	}

	/**
	 * 展示数据
	 * 
	 */
	private void showDataInfo() {
		// The adapter is only replaced when there is at least one hot note; with none, the list
		// keeps whatever adapter it already had.
		if (resultModel.getHotsNote().size() > 0) {
			listAdapter = new CommListAdapter(getActivity(),resultModel.getHotsNote(),resultModel.getNewsNote());
			listView.setAdapter(listAdapter);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
}
