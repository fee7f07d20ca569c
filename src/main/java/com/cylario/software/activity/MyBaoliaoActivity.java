/*
 * Lists the reports posted by the signed-in user. updateList sends a GET with the user id through
 * OkHttpUtils. Its callback runs off the main thread, so the reply body or the failure text is
 * packed into a Message and posted to mHandler. MyHandler parses a good body into BaoliaoInfo
 * rows, builds the adapter and the row tap handler, and opens NewsDetailsActivity01 with the
 * tapped item's id. An error message is shown as a toast as it stands.
 */
package com.cylario.software.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.cylario.software.adapter.MyBaoliaoListAdapter;
import com.cylario.software.entity.BaoliaoInfo;
import com.cylario.software.entity.UserInfo;
import com.cylario.software.jx.R;
import com.cylario.software.network.OkHttpUtils;
import com.cylario.software.utils.ServerInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的爆料：当前用户发布的爆料
 */
public class MyBaoliaoActivity extends Activity implements View.OnClickListener {
	/**
	 * Message.what values that MyHandler switches on: the first carries a reply body to parse, the
	 * second carries text to show.
	 */
	public static final int MSG_UPDATE_LIST = 0;
	public static final int MSG_ERROR = 1;
	private ListView mListView;
	private MyBaoliaoListAdapter mListAdapter;
	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs where
	 * views may be touched.
	 */
	private Handler mHandler = new MyHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_baoliao);
		mListView = (ListView) findViewById(R.id.listView);
		findViewById(R.id.back).setOnClickListener(this);
		updateList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	private void updateList() {
		String url = "http://" + ServerInfo.serviceIP + ServerInfo.myBaoliao;
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", UserInfo.getInstance().getUserID());
		// 回调不在主线程，结果交给 mHandler
		OkHttpUtils.get(url, params, new Callback() {
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// This runs on OkHttp's callback thread, so no view is touched here; only a
				// Message is sent.
				Message msg = Message.obtain();
				// A non-2xx reply still reads its body and sends it as MSG_ERROR, so the toast
				// shows the raw server text.
				msg.what = response.isSuccessful() ? MSG_UPDATE_LIST : MSG_ERROR;
				// The body is read to a String here, on the callback thread, so the handler
				// receives plain text.
				msg.obj = response.body().string();
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(Call call, IOException e) {
				Message msg = Message.obtain();
				msg.what = MSG_ERROR;
				// The toast shows the exception's toString, which includes its class name and
				// message.
				msg.obj = e.toString();
				mHandler.sendMessage(msg);
			}
		});
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_LIST:
				try {
					JSONObject jo = new JSONObject((String) msg.obj);
					// Any code other than "success" shows a toast, and break leaves the switch
					// before any list is built.
					if (!jo.getString("code").equals("success")) {
						Toast.makeText(MyBaoliaoActivity.this, "获取爆料列表失败", Toast.LENGTH_SHORT).show();
						break;
					}
					ArrayList<BaoliaoInfo> baoliaoArr = new ArrayList<>();
					JSONArray jsonArray = jo.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						// A non-object element throws JSONException. The catch only prints the
						// trace, so the list stays as it was and no message is shown.
						JSONObject jobj = jsonArray.getJSONObject(i);
						BaoliaoInfo bl = new BaoliaoInfo();
						bl.setAcount(jobj.optString("acount"));
						bl.setAddress(jobj.optString("address"));
						bl.setAlias(jobj.optString("alias"));
						bl.setAttachAudio(jobj.optString("attach_audio"));
						bl.setAttachImage(jobj.optString("attach_img"));
						bl.setAttachVideo(jobj.optString("attach_video"));
						bl.setContent(jobj.optString("content"));
						bl.setId(jobj.optString("id"));
						bl.setPhone(jobj.optString("phone"));
						bl.setSort(jobj.optString("sort"));
						bl.setStatus(jobj.optString("status"));
						bl.setUserID(jobj.optString("user_id"));
						bl.setUserLogo(jobj.optString("user_logo"));
						bl.setCreateTime(jobj.optString("create_at"));
						baoliaoArr.add(bl);
					}
					// Each good reply builds a new adapter and a new listener. The listener reads
					// the id through mListAdapter, so taps always map to the newest rows.
					mListAdapter = new MyBaoliaoListAdapter(MyBaoliaoActivity.this, baoliaoArr);
					mListView.setAdapter(mListAdapter);
					mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Intent intent = new Intent(MyBaoliaoActivity.this, NewsDetailsActivity01.class);
							intent.putExtra("id", mListAdapter.getItem(position).getId());
							startActivity(intent);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case MSG_ERROR:
				// msg.obj holds a String in both error paths: the reply body or the exception
				// text.
				Toast.makeText(MyBaoliaoActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
}
