/*
 * Fetches the picture-story list with a GetListTask, turns each JSON element into an
 * IllstrationInfo and shows them in a list. Tapping a row opens IllstrationDetailsActivity with
 * that row's object under "illstrationInfo". The adapter is created only when the fetch succeeds,
 * and the tap handler reads rows from it.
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

import com.cylario.software.adapter.IllstrationListAdapter;
import com.cylario.software.entity.IllstrationInfo;
import com.cylario.software.jx.R;
import com.cylario.software.network.GetListTask;
import com.cylario.software.utils.ServerInfo;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图说列表，点击查看图说详情
 */
public class IllustrationActivity extends Activity implements View.OnClickListener {
	private ListView mListView;
	/**
	 * Set in onPostExecute. The tap listener attached earlier in onCreate uses it, and the list
	 * has no rows to tap until it is set.
	 */
	private IllstrationListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_illustration);
		findViewById(R.id.back).setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.listView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(IllustrationActivity.this, IllstrationDetailsActivity.class);
				// The whole row object goes into the intent, and the detail screen reads it back
				// with getSerializableExtra.
				intent.putExtra("illstrationInfo", mAdapter.getItem(position));
				startActivity(intent);
			}
		});
		new GetIllustrationList().executeOnExecutor(Executors.newSingleThreadExecutor(), "http://" + ServerInfo.serviceIP + ServerInfo.getIllustrationList);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	private class GetIllustrationList extends GetListTask {
		@Override
		protected void onPostExecute(JSONArray ja) {
			// Null means the fetch failed, so a toast is shown and the list stays empty. An empty
			// array gives an empty list with no toast.
			if (ja == null) {
				Toast.makeText(IllustrationActivity.this, "获取图说列表失败", Toast.LENGTH_SHORT).show();
				return;
			}
			ArrayList<IllstrationInfo> illstrations = new ArrayList<IllstrationInfo>();
			for (int i = 0; i < ja.length(); i++) {
				JSONObject item = ja.optJSONObject(i);
				IllstrationInfo illstration = new IllstrationInfo();
				// All five fields are read with optString, so a missing key becomes an empty
				// string and a numeric "total" or "coTotal" becomes text.
				illstration.setId(item.optString("id"));
				illstration.setLogo(item.optString("logo"));
				illstration.setTitle(item.optString("title"));
				illstration.setTotal(item.optString("total"));
				illstration.setCoTotal(item.optString("coTotal"));
				illstrations.add(illstration);
			}
			mAdapter = new IllstrationListAdapter(IllustrationActivity.this, illstrations);
			mListView.setAdapter(mAdapter);
		}
	}
}
