/*
 * Posts a title and content to the server under the logged-in user's ID. onClick makes three
 * checks in order: the user is logged in, the title is not empty, and the content is not empty.
 * The first check that fails shows its toast and nothing is sent. When all pass, AddConsult sends
 * a UTF-8 form POST and keeps the JSON reply in jo. onPostExecute then reads that reply to show
 * success and close the screen, or to show an error.
 */
package com.cylario.software.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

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
import org.json.JSONObject;

/**
 * 我要问政：以当前用户身份提交标题和内容
 */
public class WriteGovernmentQueryActivity extends Activity implements View.OnClickListener {
	private EditText mTitle;
	private EditText mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_write_government_query);
		mTitle = (EditText) findViewById(R.id.title);
		mContent = (EditText) findViewById(R.id.content);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.send).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.send:
			if (!UserInfo.getInstance().getLoginState()) {
				Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
				// The user is sent to LoginActivity, and this screen is not finished, so they come
				// back to the form and tap send again.
				startActivity(new Intent(this, LoginActivity.class));
			} else if (TextUtils.isEmpty(mTitle.getText().toString())) {
				Toast.makeText(this, "请输入标题", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(mContent.getText().toString())) {
				Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
			} else {
				new AddConsult().executeOnExecutor(Executors.newSingleThreadExecutor(),
						mTitle.getText().toString(), mContent.getText().toString());
			}
			break;
		}
	}

	private class AddConsult extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Assigned only in doInBackground, immediately before res becomes true, so onPostExecute
		 * reads it only when that method returned true.
		 */
		private JSONObject jo;

		@Override
		protected Boolean doInBackground(String... params) {
			boolean res = false;
			try {
				String url = "http://" + ServerInfo.serviceIP + ServerInfo.addConsult;
				HttpClient httpClient = new DefaultHttpClient();
				// A limit of 10000 ms, i.e. 10 seconds, for establishing the connection.
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpPost httpPost = new HttpPost(url);
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("user_id", UserInfo.getInstance().getUserID()));
				parameters.add(new BasicNameValuePair("title", params[0]));
				parameters.add(new BasicNameValuePair("content", params[1]));
				// params[0] is the title and params[1] the content, in the order onClick passes
				// them. The form is UTF-8 encoded so non-ASCII text reaches the server intact.
				httpPost.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));
				HttpResponse response = httpClient.execute(httpPost);
				// Any status other than 200 leaves res false, and so does any exception while
				// sending or parsing, caught below. onPostExecute reports both cases as a network
				// problem.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					byte[] result = EntityUtils.toByteArray(response.getEntity());
					jo = new JSONObject(new String(result, "utf-8"));
					res = true;
				}
				httpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				Toast.makeText(WriteGovernmentQueryActivity.this, "请检查网络是否连接正常", Toast.LENGTH_SHORT).show();
			} else if ("success".equals(jo.optString("code"))) {
				Toast.makeText(WriteGovernmentQueryActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(WriteGovernmentQueryActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
