/*
 * Shows the signed-in user's points history and their total. onCreate starts a GetIntegral task,
 * which posts the user id to the points endpoint and checks both the HTTP status and the reply's
 * "code". It turns each "data" element into an IntegralDetail and adds up the points as it goes.
 * onPostExecute then writes the total and installs the list adapter, or shows a failure toast if
 * any step failed.
 */
package com.cylario.software.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cylario.software.adapter.MyIntegralListAdapter;
import com.cylario.software.entity.IntegralDetail;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的积分：积分记录（含摇一摇）与总积分
 */
public class MyIntegralActivity extends Activity implements View.OnClickListener {
	private ListView mListView;
	private TextView mTotal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_integral);
		findViewById(R.id.back).setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.listView);
		mTotal = (TextView) findViewById(R.id.total);
		new GetIntegral().executeOnExecutor(Executors.newSingleThreadExecutor());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	private class GetIntegral extends AsyncTask<Void, Integer, Boolean> {
		/**
		 * Filled on the worker thread and read in onPostExecute, which AsyncTask runs only after
		 * doInBackground has returned.
		 */
		private ArrayList<IntegralDetail> details = new ArrayList<IntegralDetail>();
		/**
		 * The sum of optInt("points") over all rows, so a missing or non-numeric value counts as 0
		 * while the row itself keeps the original text. For example, points "5", "-2" and "abc"
		 * give a total of 3.
		 */
		private int total = 0;

		@Override
		protected Boolean doInBackground(Void... params) {
			HttpClient client = new DefaultHttpClient();
			try {
				HttpPost post = new HttpPost("http://" + ServerInfo.serviceIP + ServerInfo.myIntegral);
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("user_id", UserInfo.getInstance().getUserID()));
				post.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));
				HttpResponse response = client.execute(post);
				// A non-200 reply, a code other than "success" and any exception all return false
				// and share one toast.
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					return false;
				}
				JSONObject jo = new JSONObject(new String(EntityUtils.toByteArray(response.getEntity()), "utf-8"));
				if (!jo.getString("code").equals("success")) {
					return false;
				}
				JSONArray ja = jo.getJSONArray("data");
				for (int i = 0; i < ja.length(); i++) {
					// A non-object element throws here, and the catch returns false, so rows
					// already added are never shown.
					JSONObject item = ja.getJSONObject(i);
					IntegralDetail detail = new IntegralDetail();
					detail.setType(item.optString("type"));
					detail.setPoints(item.optString("points"));
					detail.setCreate_at(item.optString("create_at"));
					details.add(detail);
					total += item.optInt("points");
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				// finally shuts down the connection manager on every return path, the early false
				// returns included.
				client.getConnectionManager().shutdown();
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				Toast.makeText(MyIntegralActivity.this, "获取积分失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// total is an int, so it prints as a whole number after the label.
			mTotal.setText("我的积分：" + total);
			mListView.setAdapter(new MyIntegralListAdapter(MyIntegralActivity.this, details));
		}
	}
}
