/*
 * Loads and shows the comments for one item, named by the list and module ids in the launching
 * intent. onCreate reads both ids and calls getComments, which runs a GetComments task. The task
 * posts the user id and both ids to the comments endpoint and keeps the parsed reply;
 * onPostExecute then turns its "data" array into CommentInfo rows. The first good load builds the
 * adapter and wires its update callback back to getComments, so later reloads only swap the
 * adapter's data and redraw the list in place.
 */
package com.cylario.software.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.cylario.software.adapter.CommentListAdapter;
import com.cylario.software.entity.CommentInfo;
import com.cylario.software.entity.UserInfo;
import com.cylario.software.jx.R;
import com.cylario.software.utils.ServerInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论列表，extras "list_id" 和 "module_id" 指定内容
 */
public class CommentListActivity extends Activity implements View.OnClickListener {
	private ListView mListView;
	private CommentListAdapter mCommentAdapter;
	/**
	 * Read once in onCreate from the intent extras, then sent again with every reload the adapter
	 * asks for.
	 */
	private String mListID, mModuleID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_comment_list);
		mListView = (ListView) findViewById(R.id.listView);
		findViewById(R.id.back).setOnClickListener(this);
		mListID = getIntent().getStringExtra("list_id");
		mModuleID = getIntent().getStringExtra("module_id");
		getComments();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	private void getComments() {
		// Each call builds its own single-thread executor, so a reload asked for while another is
		// running goes ahead alongside it rather than waiting in a queue.
		new GetComments().executeOnExecutor(Executors.newSingleThreadExecutor());
	}

	private class GetComments extends AsyncTask<Void, Integer, Boolean> {
		/**
		 * Set on the worker thread only after a 200 reply whose body parses as a JSON object. That
		 * is also the only case in which doInBackground returns true, so onPostExecute reads this
		 * field only when it holds a value.
		 */
		private JSONObject jo;

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean b = false;
			try {
				String url = "http://" + ServerInfo.serviceIP + ServerInfo.getComments;
				HttpClient httpClient = new DefaultHttpClient();
				// Only the connect timeout is set, to 10 000 ms; the socket read timeout stays at
				// the client default.
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpPost httpPost = new HttpPost(url);
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("user_id", UserInfo.getInstance().getUserID()));
				parameters.add(new BasicNameValuePair("list_id", mListID));
				parameters.add(new BasicNameValuePair("module_id", mModuleID));
				httpPost.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));
				HttpResponse response = httpClient.execute(httpPost);
				// Any status other than 200 leaves b false, so the user sees the network-failure
				// toast even though the server was reached.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					byte[] result = EntityUtils.toByteArray(response.getEntity());
					jo = new JSONObject(new String(result, "utf-8"));
					b = true;
				}
				httpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// True only when the status was 200 and the body parsed; any exception on the way also
			// leaves it false.
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A false result covers connection errors, timeouts, non-200 replies and bodies that
			// do not parse, with one shared toast.
			if (!result) {
				Toast.makeText(CommentListActivity.this, "操作失败,请检查网络连接是否正常", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				// A reply with no "code" key throws JSONException here and is reported by the
				// catch below as a parse error.
				if (!jo.getString("code").equals("success")) {
					Toast.makeText(CommentListActivity.this, "获取评论失败", Toast.LENGTH_SHORT).show();
					return;
				}
				JSONArray ja = jo.getJSONArray("data");
				List<CommentInfo> comments = new ArrayList<CommentInfo>();
				// getJSONObject throws on an element that is not an object, which drops the whole
				// list. Missing fields inside an element fall back to an empty string from
				// optString or 0 from optInt.
				for (int i = 0; i < ja.length(); i++) {
					JSONObject obj = ja.getJSONObject(i);
					CommentInfo ci = new CommentInfo();
					ci.setCommentID(obj.optString("id"));
					ci.setAccount(obj.optString("acount"));
					// is_praise 为 1 表示已点过赞
					ci.setCanPraise(obj.optInt("is_praise") != 1);
					ci.setContent(obj.optString("content"));
					// A missing "total" becomes 0 praises.
					ci.setPraiseSum(obj.optInt("total"));
					ci.setTime(obj.optString("comment_at"));
					ci.setUserLogo(obj.optString("user_logo"));
					comments.add(ci);
				}
				// Only the first good load creates the adapter and registers the reload callback,
				// so the callback is hooked up once. Later loads go to the else branch.
				if (mCommentAdapter == null) {
					mCommentAdapter = new CommentListAdapter(CommentListActivity.this, comments);
					// 点赞成功后重新加载
					mCommentAdapter.setUpdateCommentsListener(new CommentListAdapter.UpdateCommentsListener() {
						@Override
						public void updateComments() {
							getComments();
						}
					});
					mListView.setAdapter(mCommentAdapter);
				} else {
					// Reloads replace the rows in the existing adapter and redraw them, with no
					// new adapter.
					mCommentAdapter.setData(comments);
					mCommentAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(CommentListActivity.this, "json解析异常", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
