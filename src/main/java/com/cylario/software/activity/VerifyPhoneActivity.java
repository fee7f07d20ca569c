/*
 * Handles the second step of a phone-number registration: the caller passes phoneNum and the
 * expected verifyCode in the intent, and the user types the code. A Handler-driven countdown
 * starting at 60 keeps the resend button disabled until it reaches zero. Tapping resend runs
 * ShortMessagingService, which asks the server to send a new SMS. On success the service replaces
 * verifyCode with the server's msg field and restarts the countdown. A matching code opens
 * LoginPasswordSettingActivity, and a RESULT_OK from that screen is passed back to this activity's
 * caller.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

public class VerifyPhoneActivity extends Activity implements OnClickListener {
	public final static String TAG = VerifyPhoneActivity.class.getName();
	/**
	 * Request code for the password-setting screen, checked in onActivityResult.
	 */
	public static int REGISTER_SETTING_PASSWORD = 0;
	private TextView mHint;
	private TextView mConfirm;
	private EditText mverifyCode;
	private Button mSendMsgAgain;
	private String verifyCode;
	private String phoneNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_phone_verify);

		initView();
		initData();
	}

	private void initData() {
		mSendMsgAgain.setOnClickListener(this);
		mConfirm.setOnClickListener(this);
		// Starts the countdown immediately; runnable then reschedules itself every second until
		// onDestroy removes it.
		handler.postDelayed(runnable, 0);

	}

	private void initView() {
		mConfirm = (TextView) findViewById(R.id.confirm);

		mverifyCode = (EditText) findViewById(R.id.verifyCode);
		mHint = (TextView) findViewById(R.id.hint);
		mSendMsgAgain = (Button) findViewById(R.id.sendMsgAgain);
		// Resend stays disabled until the countdown reaches zero or a resend attempt fails.
		mSendMsgAgain.setEnabled(false);
		phoneNum = getIntent().getStringExtra("phoneNum");
		verifyCode = getIntent().getStringExtra("verifyCode");
		mHint.setText("你的手机" + phoneNum + "\n会收到一条含有六位数字验证码的短信");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm: {
			String str = mverifyCode.getText().toString();
			if (TextUtils.isEmpty(str)) {
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
				return;
			} else {
				// The entered code is compared with the code held in verifyCode; a mismatch leaves
				// the screen unchanged.
				if (str.equals(verifyCode)) {
					Intent intent = new Intent(this, LoginPasswordSettingActivity.class);
					intent.putExtra("phoneNum", phoneNum);
					startActivityForResult(intent, REGISTER_SETTING_PASSWORD);
				}
			}
			break;
		}
		case R.id.sendMsgAgain: {
			// Disabled at once so that repeated taps cannot start several requests. onPostExecute
			// re-enables it on failure, and on success the restarted countdown does.
			mSendMsgAgain.setEnabled(false);
			ShortMessagingService sms = new ShortMessagingService();
			sms.executeOnExecutor(Executors.newSingleThreadExecutor());
			break;
		}

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending tick so the self-rescheduling runnable stops updating this
		// activity's views after it is destroyed.
		handler.removeCallbacks(runnable);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REGISTER_SETTING_PASSWORD && resultCode == RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	/**
	 * Tick interval in milliseconds and seconds left. Starting at 60, the button shows the label
	 * with (60), (59) down to (1), then at zero shows the plain label and becomes enabled.
	 */
	private static int TIME = 1000; // 1秒
	private int initTime = 60;

	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// handler自带方法实现定时器
			handler.postDelayed(this, TIME);
			// Once initTime reaches zero, every later tick shows the plain label and enables the
			// button, while initTime keeps decreasing below zero.
			if (initTime <= 0) {
				mSendMsgAgain.setText(getResources().getString(R.string.send_message_again));
				mSendMsgAgain.setEnabled(true);
			} else {
				mSendMsgAgain.setText(getResources().getString(R.string.send_message_again) + "(" + initTime
						+ ")");
			}
			initTime--;
		}
	};

	private class ShortMessagingService extends AsyncTask<String, Integer, Boolean> {
		private String code;

		@Override
		protected void onPreExecute() {
			Log.i(TAG, "onPreExecute() called");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Log.i(TAG, "doInBackground(Params... params) called");
			// Posts the phone number as the UTF-8 form field mobile to the sms endpoint, with a
			// 10-second connection timeout.
			String url = "http://" + ServerInfo.serviceIP + ServerInfo.sms;
			try {
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpPost httpPost = new HttpPost(url);
				List<NameValuePair> parameters = new ArrayList<>();
				parameters.add(new BasicNameValuePair("mobile", phoneNum));

				HttpEntity httpEntity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
				httpPost.setEntity(httpEntity);

				boolean isSuccess = false;
				HttpResponse response = httpClient.execute(httpPost);
				// Only a 200 status counts as success, and the JSON body's msg field becomes the
				// new expected code. Any exception, including a body that is not JSON or one with
				// no msg field, makes the task return false.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					isSuccess = true;

					byte[] data = EntityUtils.toByteArray(response.getEntity());
					String resultStr = new String(data, "utf-8");
					JSONObject resultJo = new JSONObject(resultStr);
					code = resultJo.getString("msg");
				}

				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
				return isSuccess;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {
			Log.i(TAG, "onProgressUpdate(Progress... progresses) called");
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Log.i(TAG, "onPostExecute(Result result) called");
			// Runs on the UI thread, so it can update verifyCode, the countdown state and the
			// button directly.
			if (result) {
				// 1.更改验证码倒计时
				verifyCode = code;
				initTime = 60;
				// the countdown keeps rescheduling itself, so drop the pending run before restarting it
				handler.removeCallbacks(runnable);
				handler.postDelayed(runnable, 0);
			} else {
				mSendMsgAgain.setEnabled(true);
			}
		}

	}

}
