/*
 * Splash screen shown at launch; if the static running flag is already set it forwards straight to
 * MainActivity and finishes. Otherwise it shows the layout, starts the BootShow task and starts a
 * four-second countdown one second later. BootShow posts locationId=1 to the boot-show endpoint in
 * the background. On success it loads the first data entry's image into the background and makes
 * tapping it open NaviWebViewActivity with that entry's text as the URL. When the countdown ends
 * it opens MainActivity unless mSkip shows the user already left by tapping the background or the
 * countdown view.
 */
package com.cylario.software.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cylario.software.application.MyApplication;
import com.cylario.software.customview.CountDownView;
import com.cylario.software.customview.CountDownView.CountDownTimerListener;
import com.cylario.software.jx.R;
import com.cylario.software.network.OkHttpUtils;
import com.cylario.software.utils.ServerInfo;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class NavigationActivity extends Activity implements OnClickListener{
private CountDownView mCountDownView;
private TextView mTime;
/**
 * Seconds shown on the countdown label; initView turns the starting 4 into a 4000 ms countdown,
 * and onTick lowers it as whole seconds pass.
 */
private long mRemainTime = 4;
private ImageView mBackground;

private Handler mHandler;

/**
 * Set by either tap handler so that onFinishCount, which can still fire after the user has left,
 * does not start MainActivity a second time.
 */
private boolean mSkip = false;

public static final String TAG = null;
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// The flag is static, so any later creation of this activity in the same process skips the
	// splash; it is set to true only in the else branch below.
	if (MyApplication.sAppIsRuning) {
		Intent it = new Intent(NavigationActivity.this,MainActivity.class);
		Bundle bundle = new Bundle();
		it.putExtras(bundle);
		startActivity(it);
		finish();
	}else {
		// Android requires requestWindowFeature before setContentView, which is why this call
		// comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_navigation);
		// initView must run before initEvent and the postDelayed call, because both use the views
		// and the Handler that it creates.
		initView();
		initEvent();
		MyApplication.sAppIsRuning = true;
		// The countdown starts one second after creation, while BootShow may still be loading the
		// background image.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mCountDownView.start();
			}
		}, 1000);
	}
}

private void initEvent(){
	// BootShow runs on its own single-thread executor, so its network call runs in parallel with
	// the countdown.
	BootShow bs = new BootShow();
	bs.executeOnExecutor(Executors.newSingleThreadExecutor());
	
	mCountDownView.setCountDownTimerListener(new CountDownTimerListener() {

		@Override
		public void onStartCount() {
			mCountDownView.setVisibility(View.VISIBLE);
			mTime.setText(mRemainTime+"");
		}

		@Override
		public void onFinishCount() {
			if (!mSkip) {
				Intent it = new Intent(NavigationActivity.this,MainActivity.class);
				Bundle bundle = new Bundle();
				it.putExtras(bundle);
				startActivity(it);
				finish();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			Log.i("test", millisUntilFinished+"");
			// Whole seconds left, truncated: for example, 2950 ms gives 2, which differs from 3,
			// so the label shows 2. Repeated ticks within the same second change nothing. Values
			// under 1000 ms give 0, which is skipped, so the label stays at 1 until the count
			// finishes.
			long time = millisUntilFinished/1000;
			if (time != mRemainTime && time != 0) {
				mTime.setText(time+"");
				mRemainTime = time;
			}
		}
	});
	// Taps on the countdown view go to the activity's onClick, which leaves for MainActivity at
	// once.
	mCountDownView.setOnClickListener(NavigationActivity.this);
}

private void bootShow(){
	String url = "http://"+ServerInfo.serviceIP+ServerInfo.bootShow;
	Map<String, String> params = new HashMap<String, String>();
	params.put("locationId", "1");
	OkHttpUtils.post(url,params, new Callback() {
		
		@Override
		public void onResponse(Call call, Response response) throws IOException {
			boolean ok = response.isSuccessful();
			if (ok) {
				String result = response.body().string();
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.getString("code").equals("success")) {
						JSONArray ja = jo.getJSONArray("data");
						final String logo = ja.getJSONObject(0).getString("image");
						final String text = ja.getJSONObject(0).getString("text");
						final String id = ja.getJSONObject(0).getString("id");
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								mBackground.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										mSkip = true;
										Intent it = new Intent(NavigationActivity.this,NaviWebViewActivity.class);
										it.putExtra("url", text);
										it.putExtra("title", "");
										startActivity(it);
										finish();
									}
								});
								if (!TextUtils.isEmpty(logo)) {
									Picasso.with(NavigationActivity.this).load(logo).memoryPolicy(MemoryPolicy.NO_CACHE).into(mBackground);
								}
							}
						});
					}
				} catch (Exception e) {
				}
			}
			
		}
		
		@Override
		public void onFailure(Call call, IOException exception) {
			Toast.makeText(NavigationActivity.this, "error : "+exception.toString(), Toast.LENGTH_SHORT).show();
		}
	});

}

private void initView(){
	mCountDownView = (CountDownView) findViewById(R.id.countDownView);
	// 4 seconds times 1000 gives a 4000 ms countdown.
	mCountDownView.setInitMillisecond(mRemainTime*1000);
	mTime = (TextView) findViewById(R.id.time);
	mBackground = (ImageView) findViewById(R.id.background);
	mHandler = new Handler();
}

/**
 * doInBackground does the request and keeps the parsed reply in jo; onPostExecute, on the main
 * thread, reads jo and changes the views.
 */
private class BootShow extends AsyncTask<String, Integer, Boolean> {
	private JSONObject jo;
	@Override
	protected void onPreExecute() {
		Log.i(TAG, "onPreExecute() called");
	}

	@Override
	protected Boolean doInBackground(String... params) {
		Log.i(TAG, "doInBackground(Params... params) called");
		try {
			String url = "http://"+ServerInfo.serviceIP+ServerInfo.bootShow;
			boolean res = false;
			HttpClient httpClient = new DefaultHttpClient();
			// Connection timeout of 10000 ms, that is 10 seconds.
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			HttpPost httpPost = new HttpPost(url);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("locationId","1"));
			httpPost.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
			HttpResponse response = httpClient.execute(httpPost);
			// Only status 200 parses the body and returns true; any other status returns false and
			// leaves jo null.
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				byte[] result = EntityUtils.toByteArray(response.getEntity());
				jo = new JSONObject(new String(result,"utf-8"));
				res = true;
			}
			if(httpClient != null){
				httpClient.getConnectionManager().shutdown();
			}
			return res;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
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
				if (jo != null) {
					// getString and getJSONObject(0) throw when "code" is missing or "data" is
					// empty; the catch below swallows that and leaves the background unchanged.
					if (jo.getString("code").equals("success")) {
						JSONArray ja = jo.getJSONArray("data");
						// optString gives an empty string for missing keys, so a missing image
						// skips the load below while the tap still opens the web view.
						final String logo = ja.getJSONObject(0).optString("image");
						final String url = ja.getJSONObject(0).optString("text");
						mBackground.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								mSkip = true;
								Intent it = new Intent(NavigationActivity.this,NaviWebViewActivity.class);
								it.putExtra("url", url);
								it.putExtra("title", "");
								startActivity(it);
								finish();
							}
						});
						if (!TextUtils.isEmpty(logo)) {
							// NO_CACHE makes Picasso neither read nor store this image in its
							// memory cache, so the image is fetched again on each launch.
							Picasso.with(NavigationActivity.this).load(logo).memoryPolicy(MemoryPolicy.NO_CACHE).into(mBackground);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

@Override
public void onClick(View v) {

	// Only the countdown view is registered with this listener; any other id falls to the empty
	// default.
	switch (v.getId()) {
	case R.id.countDownView:
		mSkip = true;
		Intent it = new Intent(NavigationActivity.this,MainActivity.class);
		Bundle bundle = new Bundle();
		it.putExtras(bundle);
		startActivity(it);
		finish();
		break;

	default:
		break;
	}
}


@Override
protected void onResume() {
	super.onResume();
}

@Override
protected void onPause() {
	super.onPause();
}



}
