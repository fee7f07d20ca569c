/*
 * Shows one news article as a server-rendered page in a WebView, with a bottom bar for comments,
 * favouriting and sharing. onCreate binds the views, then initData reads the NewsInfo extra, loads
 * the page, wires the click handlers and starts GetCollectStatus, which sets the favourite icon's
 * selected state from the server. Tapping the favourite icon posts the opposite state through
 * SetCollectStatus. Only when the server confirms does that task flip the icon and show a prompt
 * dialog, which the shared Handler dismisses two seconds later. Favourite, share and write-comment
 * each send a user who is not logged in to LoginActivity instead.
 */
package com.cylario.software.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.cylario.software.entity.NewsInfo;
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
 * 新闻详情页
 */
public class NewsDetailsActivity extends Activity implements OnClickListener {
	public static final String TAG = null;
	private WebView mWebView;
	private ImageView mCollect;
	private ImageView mShare;
	private ImageButton mBack;
	private TextView mWriteComment;
	private TextView mCommentNumber;
	private ImageView mComment;
	/**
	 * Prompt built by SetCollectStatus after each confirmed favourite change; the delayed dismiss
	 * reads this field at the moment it runs.
	 */
	private Dialog mDialog;
	private static final int SEND_COMMENTS = 1;
	

	/**
	 * Article passed in under the "news" extra; its ID keys the page URL, both favourite requests
	 * and the comment screens, so the activity cannot work without it.
	 */
	private NewsInfo mNewsInfo;

	/**
	 * Created in initData on the main thread, so runnables posted to it, such as the dialog
	 * dismissal, run on the UI thread.
	 */
	private Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// requestWindowFeature has to be called before setContentView, so it must stay ahead of
		// the next line.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		setContentView(R.layout.activity_news_details01);
		// Views are looked up first because initData writes to them and attaches listeners.
		initView();
		initData();
	}

	@SuppressWarnings("deprecation")
	private void initData() {
		mHandler=new Handler();
		// If the extra is missing this is null, and the very next line throws.
		mNewsInfo = (NewsInfo) getIntent().getSerializableExtra("news");
		mCommentNumber.setText(mNewsInfo.get_total());
		// 设置加载URL
		String url = "http://" + ServerInfo.serviceIP
				+ ServerInfo.getNewsDetail + "?news_id="
				+ mNewsInfo.getNewsID();
		mWebView.loadUrl(url);
		mCollect.setOnClickListener(this);
		mShare.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mWriteComment.setOnClickListener(this);
		mCommentNumber.setOnClickListener(this);
		mComment.setOnClickListener(this);
		
		GetCollectStatus gcs = new GetCollectStatus();
		// Each task gets its own new single-thread executor, so it does not queue behind other
		// AsyncTasks on the default serial executor.
		gcs.executeOnExecutor(Executors.newSingleThreadExecutor());
	}

	private void initView() {
		mWebView = (WebView) findViewById(R.id.webView);
		mCollect = (ImageView) findViewById(R.id.collect);
		mComment =(ImageView) findViewById(R.id.commentIcon);
		mShare = (ImageView) findViewById(R.id.share);
		mWriteComment = (TextView) findViewById(R.id.writeComment);
		mCommentNumber=(TextView) findViewById(R.id.commentNumber);
		mBack = (ImageButton) findViewById(R.id.back);
		
		// The icon stays unselected until GetCollectStatus reports the stored state; selected
		// means the article is currently favourited.
		mCollect.setSelected(false);
	}

	@Override
	protected void onDestroy() {
		// 回收webview资源
		mWebView.destroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Back and close both finish the activity; the comment count and the comment icon open the
		// same list screen with the same extras.
		switch (v.getId()) {
		case R.id.back:
		case R.id.close:
			finish();
			break;
		case R.id.commentNumber:
			Intent it=new Intent(this, CommentListActivity.class);
			it.putExtra("list_id", mNewsInfo.getNewsID());
			// Module "5" is the same value sent as mod_id in the favourite requests and as
			// moduleID to WriteCommentActivity.
			it.putExtra("module_id", "5");
			startActivity(it);
			break;
		case R.id.commentIcon:
			Intent it1 = new Intent(this, CommentListActivity.class);
			it1.putExtra("list_id", mNewsInfo.getNewsID());
			it1.putExtra("module_id", "5");
			startActivity(it1);
			break;
		case R.id.collect:
			// 收藏
			if (UserInfo.getInstance().getLoginState()) {
				// The icon's selected state picks the request: selected sends "0" to remove the
				// favourite, unselected sends "1" to add it. The icon itself only changes after
				// the server answers.
				if (mCollect.isSelected()) {
					SetCollectStatus scs=new SetCollectStatus();
					scs.executeOnExecutor(Executors.newSingleThreadExecutor(), "0");
				} else{
					SetCollectStatus scs=new SetCollectStatus();
					scs.executeOnExecutor(Executors.newSingleThreadExecutor(), "1");
				}
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.share:
			// 分享内容
			if (UserInfo.getInstance().getLoginState()) {
				showShare();
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.writeComment:
			// 打开评论页面
			if (UserInfo.getInstance().getLoginState()) {
				Intent intent = new Intent(this, WriteCommentActivity.class);
				//评论页面需要传入模块id参数为5
				intent.putExtra("moduleID", "5");
				// Here the ID is turned into a String with +"", while the comment list receives
				// getNewsID() as is.
				intent.putExtra("listID", mNewsInfo.getNewsID()+"");
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * The same detail URL serves as the title link, the content URL and the site URL; the title
	 * doubles as the share text and the news logo as the image.
	 */
	private void showShare() {
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setTitle(mNewsInfo.getNewsTitle());
		oks.setTitleUrl("http://" + ServerInfo.serviceIP + ServerInfo.getNewsDetail
				+ "?news_id=" + mNewsInfo.getNewsID());
		oks.setText(mNewsInfo.getNewsTitle());
		oks.setImageUrl(mNewsInfo.getNewsLogo());
		oks.setUrl("http://" + ServerInfo.serviceIP + ServerInfo.getNewsDetail
				+ "?news_id=" + mNewsInfo.getNewsID());
		oks.setSiteUrl("http://" + ServerInfo.serviceIP + ServerInfo.getNewsDetail
				+ "?news_id=" + mNewsInfo.getNewsID());
		// 启动分享GUI
		oks.show(this);
	}
	
	/**
	 * POSTs user_id, mod_id "5" and content_id to the iscollect endpoint and keeps the parsed
	 * reply in jo for onPostExecute. It returns false on a non-200 status or any exception, and
	 * false leaves the icon unchanged with no message.
	 */
	private class GetCollectStatus extends AsyncTask<Void, Integer, Boolean> {
		private JSONObject jo;

		@Override
		protected void onPreExecute() {
			Log.i(TAG, "onPreExecute() called");
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Log.i(TAG, "doInBackground(Params... params) called");
			Boolean b;
			try {
				String url = "http://" + ServerInfo.serviceIP + ServerInfo.iscollect;
				HttpClient httpClient = new DefaultHttpClient();
				// 请求超时
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpPost httpPost = new HttpPost(url);
				// 添加参数
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("user_id", UserInfo.getInstance().getUserID()));
				parameters.add(new BasicNameValuePair("mod_id", "5"));
				parameters.add(new BasicNameValuePair("content_id", mNewsInfo.getNewsID()));
				httpPost.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));
				HttpResponse response = httpClient.execute(httpPost);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					byte[] result = EntityUtils.toByteArray(response.getEntity());
					// A body that is not valid JSON throws here, and the catch below turns that
					// into false.
					jo=new JSONObject(new String(result, "utf-8"));
					b=true;
				}else{
					b=false;
				}
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			} catch (Exception e) {
				e.printStackTrace();
				b = false;
			}
			return b;
		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {
			Log.i(TAG, "onProgressUpdate(Progress... progresses) called");
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Log.i(TAG, "onPostExecute(Result result) called");
			if (result) {
				try {
					// getString throws when "code" is missing, which lands in the catch and shows
					// the JSON toast. An is_collect of "0" unselects the icon; any other value,
					// including an empty one, selects it.
					if (jo != null && jo.getString("code").equals("success")) {
						if (jo.optString("is_collect").equals("0")) {
							mCollect.setSelected(false);
						}else{
							mCollect.setSelected(true);
						}
					}else {
						Toast.makeText(NewsDetailsActivity.this, "数据获取失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(NewsDetailsActivity.this, "json解析异常", Toast.LENGTH_SHORT).show();
				}

			}
		}

	}
	
	/**
	 * params[0] is the requested state, "1" to add or "0" to remove. It is kept in status so
	 * onPostExecute knows which way to update the icon and which prompt to show.
	 */
	private class SetCollectStatus extends AsyncTask<String, Integer, Boolean> {
		private JSONObject jo;
		String status;

		@Override
		protected void onPreExecute() {
			Log.i(TAG, "onPreExecute() called");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Log.i(TAG, "doInBackground(Params... params) called");
			Boolean b;
			try {
				// Both callers in onClick pass exactly one argument, so params[0] always exists.
				status = params[0];
				String url = "http://" + ServerInfo.serviceIP + ServerInfo.changecollect;
				HttpClient httpClient = new DefaultHttpClient();
				// 请求超时
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpPost httpPost = new HttpPost(url);
				// 添加参数
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("user_id", UserInfo.getInstance().getUserID()));
				parameters.add(new BasicNameValuePair("mod_id", "5"));
				parameters.add(new BasicNameValuePair("content_id", mNewsInfo.getNewsID()));
				// Same form as the status query plus the requested state.
				parameters.add(new BasicNameValuePair("is_collect", status));
				httpPost.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));
				HttpResponse response = httpClient.execute(httpPost);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					byte[] result = EntityUtils.toByteArray(response.getEntity());
					jo=new JSONObject(new String(result, "utf-8"));
					b=true;
				}else{
					b=false;
				}
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			} catch (Exception e) {
				e.printStackTrace();
				b = false;
			}
			return b;
		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {
			Log.i(TAG, "onProgressUpdate(Progress... progresses) called");
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Log.i(TAG, "onPostExecute(Result result) called");
			if (result) {
				try {
					if (jo != null && jo.getString("code").equals("success")) {
						// Status "0" clears the icon and shows the cancel prompt. Any other status
						// selects the icon and shows the success prompt.
						if (status.equals("0")) {
							mCollect.setSelected(false);
							// A fresh dialog is built on every confirmed change, using the dialog
							// style and the collect_dialog layout.
							mDialog=new Dialog(NewsDetailsActivity.this,R.style.dialog);
							mDialog.setContentView(R.layout.collect_dialog);
							TextView tv=(TextView) mDialog.findViewById(R.id.prompt);
							tv.setText("取消收藏");
							
							Window dialogWindow=mDialog.getWindow();
							dialogWindow.getAttributes();
							dialogWindow.setGravity(Gravity.CENTER);
							mDialog.show();
							
							// Dismissal is posted through mHandler with a 2000 ms delay rather
							// than waiting for the user.
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									mDialog.dismiss();
								}
							}, 2000);
						}else{
							mCollect.setSelected(true);
							mDialog=new Dialog(NewsDetailsActivity.this,R.style.dialog);
							mDialog.setContentView(R.layout.collect_dialog);
							TextView tv=(TextView) mDialog.findViewById(R.id.prompt);
							tv.setText("取消收藏");
							tv.setText("收藏成功");
							Window dialogWindow=mDialog.getWindow();
							dialogWindow.getAttributes();
							dialogWindow.setGravity(Gravity.CENTER);
							mDialog.show();
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									mDialog.dismiss();
								}
							}, 2000);
						}
					}else {
						// An HTTP 200 whose code is not "success" leaves the icon unchanged and
						// shows only this toast.
						Toast.makeText(NewsDetailsActivity.this, "数据获取失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(NewsDetailsActivity.this, "json解析异常", Toast.LENGTH_SHORT).show();
				}

			}
		}

	}
}
