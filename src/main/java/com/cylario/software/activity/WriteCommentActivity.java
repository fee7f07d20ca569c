/*
 * Lets the user type a comment and posts it to a server, reporting the outcome to the calling
 * activity through the result code. The caller passes moduleID and listID as intent extras, which
 * initData reads after initView has bound the views. Pressing send with non-empty text starts
 * SendComments, which POSTs module, user, list and content as a UTF-8 form and keeps the parsed
 * JSON reply. onPostExecute finishes with RESULT_OK only when the reply's code is "success";
 * otherwise it shows a toast and stays open. Close finishes with RESULT_CANCELED, and a layout
 * listener shows the bottom bar only while the keyboard appears to be up.
 */
package com.cylario.software.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cylario.software.entity.UserInfo;
import com.cylario.software.jx.R;
import com.cylario.software.utils.ServerInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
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

public class WriteCommentActivity extends Activity implements View.OnClickListener {
	public static final String TAG = WriteCommentActivity.class.getName();
	private RelativeLayout mRoot;
	private RelativeLayout mBottomBar;
	private EditText mComments;
	private ImageButton mCloseBtn;
	private Button mSendBtn;
	/**
	 * Both IDs come from intent extras and are null when the caller leaves them out.
	 */
	private String mModuleID;
	private String mListID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_write_comment);
		initView();
		initData();
	}

	private void initData() {
		mModuleID = getIntent().getStringExtra("moduleID");
		mListID = getIntent().getStringExtra("listID");
		mCloseBtn.setOnClickListener(this);
		mSendBtn.setOnClickListener(this);
		// Fires on every layout pass, so the bar tracks the keyboard as it opens and closes.
		mRoot.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					
					@Override
					public void onGlobalLayout() {
						// A large gap between the root view and this layout means the soft keyboard is shown
						int heightDiff = mRoot.getRootView().getHeight()
								- mRoot.getHeight();
						// getHeight returns pixels, so this threshold is 100 raw pixels whatever
						// the screen density.
						if (heightDiff > 100) {
							mBottomBar.setVisibility(View.VISIBLE);
						} else {
							mBottomBar.setVisibility(View.GONE);
						}
					}
				});
	}

	private void initView() {
		mRoot = (RelativeLayout) findViewById(R.id.root);
		mBottomBar = (RelativeLayout) findViewById(R.id.bottomBar);
		mComments = (EditText) findViewById(R.id.comments);
		mCloseBtn = (ImageButton) findViewById(R.id.close);
		mSendBtn = (Button) findViewById(R.id.send);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			// The result code is set before finish so the caller receives RESULT_CANCELED.
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.send:
			String comments = mComments.getEditableText().toString();
			// isEmpty only rejects zero-length text; a comment of spaces is still sent.
			if (TextUtils.isEmpty(comments)) {
				Toast.makeText(this, "请输入您的评论", Toast.LENGTH_SHORT).show();
			} else {
				SendComments sc = new SendComments();
				// The task reads the comment text and both IDs from the activity's fields itself;
				// nothing is passed to execute.
				sc.executeOnExecutor(Executors.newSingleThreadExecutor());
			}
			break;
		default:
			break;
		}
	}
	
	private class SendComments extends AsyncTask<Void, Integer, Boolean> {
		/**
		 * Parsed reply, set only on a 200 response and read by onPostExecute.
		 */
		private JSONObject jo;

		@Override
		protected void onPreExecute() {
			Log.i(TAG, "onPreExecute() called");
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Log.i(TAG, "doInBackground(Params... params) called");
			boolean res = false;
			try {
				String url = new StringBuilder("http://")
						.append(ServerInfo.serviceIP)
						.append(ServerInfo.addComments).toString();
				
				HttpClient  httpClient = new DefaultHttpClient(); 
				// 10000 ms limits only connection setup; no read timeout is set here.
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
		        HttpPost httpPost = new HttpPost(url);
		        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		        parameters.add(new BasicNameValuePair("module_id", mModuleID));
		        // The user ID comes from the UserInfo singleton at send time.
		        parameters.add(new BasicNameValuePair("user_id", 
		        		UserInfo.getInstance().getUserID()));
		        parameters.add(new BasicNameValuePair("list_id", mListID));
		        parameters.add(new BasicNameValuePair("content", 
		        		mComments.getEditableText().toString()));
		        // UTF-8 form encoding keeps non-ASCII comment text intact.
		        HttpEntity requestHttpEntity = new UrlEncodedFormEntity(
		                parameters, HTTP.UTF_8);
		        httpPost.setEntity(requestHttpEntity);
		        HttpResponse httpResponse = httpClient.execute(httpPost);
		        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {  
		            byte[] result = EntityUtils.toByteArray(httpResponse.getEntity());         
		            jo = new JSONObject(new String(result, "utf-8"));
		            // true means only HTTP 200 with parsable JSON; whether the server accepted the
		            // comment is decided in onPostExecute.
		            res = true;
		        }
		        if (httpClient != null) {
		            httpClient.getConnectionManager().shutdown();
		        }
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {
			Log.i(TAG, "onProgressUpdate(Progress... progresses) called");
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Log.i(TAG, "onPostExecute(Result result) called");
			// Network errors, non-200 replies and unparsable bodies all show this one message.
			if (!result){
				Toast.makeText(WriteCommentActivity.this, "请检查网络是否连接正常", Toast.LENGTH_SHORT).show();
			} else {
				try {
					// getString throws when "code" is missing, which leads to the parse-error
					// toast below.
					if (jo != null && jo.getString("code").equals("success")) {
						// RESULT_OK is set before finish so the caller can tell the post
						// succeeded.
						setResult(RESULT_OK);
						finish();
					} else {
						Toast.makeText(WriteCommentActivity.this,
								"评论失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(WriteCommentActivity.this,
							"JSON解析异常", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
