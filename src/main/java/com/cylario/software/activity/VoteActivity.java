/*
 * Shows the server's vote list and opens the tapped vote in WebViewActivity. onCreate wires the
 * back button and the item-click handler, then starts GetVoteList with the vote-list URL built
 * from ServerInfo. When the task ends, onPostExecute turns each JSON object into a VoteInfo,
 * builds a new VoteListAdapter and sets it on the list. Item clicks read votes back through
 * mAdapter, which is set together with the list's adapter.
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

import com.cylario.software.adapter.VoteListAdapter;
import com.cylario.software.entity.VoteInfo;
import com.cylario.software.entity.WebInfo;
import com.cylario.software.jx.R;
import com.cylario.software.network.GetListTask;
import com.cylario.software.utils.ServerInfo;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 投票列表，点击打开投票页面
 */
public class VoteActivity extends Activity implements View.OnClickListener {
	private ListView mListView;
	/**
	 * Null until GetVoteList succeeds; the list has no rows to click before then, so the click
	 * handler never sees it null.
	 */
	private VoteListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_vote);
		findViewById(R.id.back).setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.listView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The vote's name and url are copied into a WebInfo, which WebViewActivity reads
				// from the "WebInfo" extra to set its title and load the page.
				VoteInfo vote = mAdapter.getItem(position);
				WebInfo web = new WebInfo();
				web.setTitle(vote.getName());
				web.setUrl(vote.getUrl());
				Intent intent = new Intent(VoteActivity.this, WebViewActivity.class);
				intent.putExtra("WebInfo", web);
				startActivity(intent);
			}
		});
		new GetVoteList().executeOnExecutor(Executors.newSingleThreadExecutor(), "http://" + ServerInfo.serviceIP + ServerInfo.getVoteList);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	private class GetVoteList extends GetListTask {
		@Override
		protected void onPostExecute(JSONArray ja) {
			// A null array is the failure signal: only a toast is shown and the list is left as it
			// was.
			if (ja == null) {
				Toast.makeText(VoteActivity.this, "获取投票列表失败", Toast.LENGTH_SHORT).show();
				return;
			}
			ArrayList<VoteInfo> votes = new ArrayList<VoteInfo>();
			for (int i = 0; i < ja.length(); i++) {
				JSONObject item = ja.optJSONObject(i);
				VoteInfo vote = new VoteInfo();
				vote.setLogo(item.optString("logo"));
				vote.setName(item.optString("name"));
				vote.setStatus(item.optString("status"));
				vote.setUrl(item.optString("url"));
				votes.add(vote);
			}
			mAdapter = new VoteListAdapter(VoteActivity.this, votes);
			mListView.setAdapter(mAdapter);
		}
	}
}
