/*
 * Fetches the live-scene list with a GetListTask, turns each element into a SceneLivingInfo and
 * shows them in a list. Tapping a row copies its name, stream url and logo into a ChannelInfo and
 * opens TVLivingActivity with it under "ChannelInfo". The adapter exists only after a successful
 * fetch, and the tap handler reads rows from it.
 */
package com.cylario.software.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.cylario.software.adapter.SceneLivingListAdapter;
import com.cylario.software.entity.ChannelInfo;
import com.cylario.software.entity.SceneLivingInfo;
import com.cylario.software.jx.R;
import com.cylario.software.network.GetListTask;
import com.cylario.software.utils.ServerInfo;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 现场直播列表，点击播放直播流
 */
public class SceneActivity extends Activity implements View.OnClickListener {
	private ListView mListView;
	/**
	 * Null until onPostExecute sets it; no rows can be tapped before then.
	 */
	private SceneLivingListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_scene);
		findViewById(R.id.back).setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.listView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SceneLivingInfo scene = mAdapter.getItem(position);
				// 与直播列表一样交给 TVLivingActivity 播放
				ChannelInfo channel = new ChannelInfo();
				// Only name, url and logo are copied into the ChannelInfo; the row's other fields
				// stay in the list and are not passed on.
				channel.setChannelName(scene.getName());
				channel.setChannelUrl(scene.getUrl());
				channel.setChannelLogo(scene.getLogo());
				Intent intent = new Intent(SceneActivity.this, TVLivingActivity.class);
				intent.putExtra("ChannelInfo", channel);
				startActivity(intent);
			}
		});
		new GetSceneList().executeOnExecutor(Executors.newSingleThreadExecutor(), "http://" + ServerInfo.serviceIP + ServerInfo.getSceneList);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	private class GetSceneList extends GetListTask {
		@Override
		protected void onPostExecute(JSONArray ja) {
			// Null means the fetch failed and shows a toast. An empty array gives an empty list
			// with no message.
			if (ja == null) {
				Toast.makeText(SceneActivity.this, "获取直播列表失败", Toast.LENGTH_SHORT).show();
				return;
			}
			ArrayList<SceneLivingInfo> scenes = new ArrayList<SceneLivingInfo>();
			for (int i = 0; i < ja.length(); i++) {
				JSONObject item = ja.optJSONObject(i);
				SceneLivingInfo scene = new SceneLivingInfo();
				scene.setLogo(item.optString("logo"));
				scene.setName(item.optString("name"));
				scene.setType(item.optString("type"));
				scene.setAcount(item.optString("acount"));
				scene.setStart_time(item.optString("start_time"));
				// This "url" value is what a tap hands over as the ChannelInfo's url.
				scene.setUrl(item.optString("url"));
				scenes.add(scene);
			}
			mAdapter = new SceneLivingListAdapter(SceneActivity.this, scenes);
			mListView.setAdapter(mAdapter);
		}
	}
}
