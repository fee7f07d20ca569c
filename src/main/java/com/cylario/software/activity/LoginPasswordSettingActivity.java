/*
 * Collects a new password twice for the phone number passed in the launching Intent. Once both
 * fields are non-empty and equal, a background AsyncTask posts the phone and password to the
 * server's registerAccount endpoint. If the reply's code field reports creation or update, the
 * UserInfo singleton is filled with login state, mode and profile fields from the reply's data
 * object, and the activity returns RESULT_OK and finishes. Any other outcome shows a toast and
 * leaves the screen open for another try.
 */
package com.cylario.software.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginPasswordSettingActivity extends Activity implements View.OnClickListener {

    public static final String TAG = LoginPasswordSettingActivity.class.getName();
    private EditText mPassword;
    private EditText mConfirmPassword;
    private Button mLogin;
    private String phoneNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login_password_setting);

        // initView must run before initData, because initData attaches the click listener to
        // mLogin, which stays null until initView looks it up.
        initView();
        initData();
    }

    private void initData() {
        // Null if the launching Intent carries no "phoneNum" extra; the value is handed to the
        // request unchanged.
        phoneNum=getIntent().getStringExtra("phoneNum");

        mLogin.setOnClickListener(this);
    }

    private void initView() {
        mPassword = (EditText) findViewById(R.id.password);
        mConfirmPassword = (EditText) findViewById(R.id.confirmPassword);
        mLogin = (Button) findViewById(R.id.login);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                String password = mPassword.getText().toString();
                String confirmPassword = mConfirmPassword.getText().toString();
                // The empty check comes first because two empty fields would otherwise pass the
                // equality test below.
                if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)) {
                    Toast.makeText(this, "密码输入不能为空", Toast.LENGTH_SHORT).show();
                } else if (!password.equals(confirmPassword)) {
                    // On a mismatch both fields are cleared, so the user must type both again.
                    mPassword.setText(null);
                    mConfirmPassword.setText(null);
                    Toast.makeText(this, "两次密码输入不一致，请重新输入", Toast.LENGTH_SHORT).show();
                } else {
                    RegisterAccount register = new RegisterAccount();
                    // Each valid tap starts a new task on its own single-thread executor, passing
                    // phone then password to match params[0] and params[1] in doInBackground.
                    register.executeOnExecutor(Executors.newSingleThreadExecutor(), phoneNum, password);
                }
                break;

            default:
                break;
        }
    }

    private class RegisterAccount extends AsyncTask<String, Integer, Boolean> {

        /**
         * Parsed reply body, written on the background thread and read in onPostExecute on the UI
         * thread; it stays null unless the status was 200 and the body parsed as JSON.
         */
        private JSONObject jo;

        @Override
        protected void onPreExecute() {
            Log.i(TAG, "onPreExecute() called");

        }

        @Override
        protected Boolean doInBackground(String... params) {
            Log.i(TAG, "doInBackground(Params... params) called");

            String phone=params[0];
            String password=params[1];

            String url = "http://" + ServerInfo.serviceIP + ServerInfo.registerAccount;

            // b becomes true only after a 200 status and a successful JSON parse; any exception
            // (connection failure, timeout, bad JSON) leaves it false, so onPostExecute shows the
            // network-failure toast.
            boolean b = false;

            try {
                HttpClient httpClient = new DefaultHttpClient();
                
                // Only the connection timeout is set here, to 10000 ms.
                httpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
                HttpPost httpPost = new HttpPost(url);
                List<NameValuePair> parameters =
                        new ArrayList<NameValuePair>();
                parameters.add(new BasicNameValuePair("phone",phone));
                parameters.add(new BasicNameValuePair("pass",password));
                // Sent as a UTF-8 form body with the fields "phone" and "pass".
                httpPost.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));
                HttpResponse response = httpClient.execute(httpPost);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    byte[] bytes = EntityUtils.toByteArray(response.getEntity());
                    String res = new String(bytes, "utf-8");
                    jo=new JSONObject(res);
                    b = true;
                }

                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }

            } catch (Exception e) {
                e.printStackTrace();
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
                try{
                    // getString throws JSONException when "code" is absent, which lands in the
                    // catch below and shows the JSON-parse toast instead of the login-failure one.
                    if (jo != null && (jo.getString("code").equals("create success")
                            ||jo.getString("code").equals("update success"))) {
                        UserInfo.getInstance().setLoginState(true);
                        UserInfo.getInstance().setLoginMode("TEL");
                        // getJSONObject("data") throws if the data object is missing, while
                        // optString returns an empty string for a missing key inside it, so absent
                        // profile fields are stored as "".
                        UserInfo.getInstance().setUserLogoUrl(jo.getJSONObject("data").optString("user_logo"));
                        UserInfo.getInstance().setUserID(jo.getJSONObject("data").optString("id"));
                        UserInfo.getInstance().setAccount(jo.getJSONObject("data").optString("acount"));
                        UserInfo.getInstance().setUserNickname(jo.getJSONObject("data").optString("alias"));
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(LoginPasswordSettingActivity.this, "登陆失败", Toast.LENGTH_SHORT).show();
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(LoginPasswordSettingActivity.this, "json解析异常", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(LoginPasswordSettingActivity.this, "操作失败,请检查网络连接是否正常", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
