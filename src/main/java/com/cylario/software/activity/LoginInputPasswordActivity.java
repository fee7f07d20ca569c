/*
 * This is the second step of phone login, where the user types a password for the number passed in
 * the phoneNum extra. The Login task posts the number and password to the server. When the reply
 * code is success, it fills UserInfo, saves the login to preferences and finishes with RESULT_OK.
 * The forgot-password link instead asks the server for a verification code and opens
 * VerifyPhoneActivity with that code and the number. If that screen returns RESULT_OK, this one
 * also finishes with RESULT_OK.
 */
package com.cylario.software.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cylario.software.entity.UserInfo;
import com.cylario.software.jx.R;
import com.cylario.software.utils.ServerInfo;
import com.cylario.software.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
import org.json.JSONException;
import org.json.JSONObject;

public class LoginInputPasswordActivity extends Activity implements View.OnClickListener {

    private TextView mHint;
    private TextView mForgetPassword;
    private TextView mLogin;
    private EditText mPassword;
    private String phoneNum;
    public static final String TAG = LoginInputPasswordActivity.class.getName();
    // 开启VerifyPhoneActivity页面，当该页面返回时接收该页面返回标识
    public static int REQUEST_RESETTING_PASSWORD = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏应用程序的标题栏，即当前activity的标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login_input_password);
        initView();
        // initView runs first so that the listeners in initData attach to views that are already
        // found.
        initData();
    }

    private void initData() {
        mForgetPassword.setOnClickListener(this);
        mLogin.setOnClickListener(this);
    }

    private void initView() {
        mHint = (TextView) findViewById(R.id.hint);
        mForgetPassword = (TextView) findViewById(R.id.forgetPassword);
        mLogin = (TextView) findViewById(R.id.login);
        mPassword = (EditText) findViewById(R.id.password);
        // Read once and reused for both requests. If the extra is missing this gives null, and the
        // hint then ends in the text null.
        phoneNum = getIntent().getStringExtra("phoneNum");
        mHint.setText("你的登陆手机号为" + phoneNum);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forgetPassword:
                // Each tap starts a new task on its own single-thread executor.
                ShortMessagingService sms = new ShortMessagingService();
                // 向服务器发送短信验证请求
                sms.executeOnExecutor(Executors.newSingleThreadExecutor(), phoneNum);
                break;
            case R.id.login:
                String str = mPassword.getText().toString();
                // Only an empty field is rejected; any other text, even spaces, is sent as the
                // password.
                if (TextUtils.isEmpty(str)) {
                    Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 向服务器发送登陆校验请求
                Login login = new Login();
                // doInBackground reads the arguments by position: phone first, then password.
                login.executeOnExecutor(Executors.newSingleThreadExecutor(), phoneNum, str);
                break;
        }
    }

    // 登录
    private class Login extends AsyncTask<String, Integer, Boolean> {

        private String phone;
        private String password;
        /**
         * Written on the worker thread after a 200 reply and read in onPostExecute on the UI
         * thread.
         */
        private JSONObject jo;

        protected void onPreExecute() {
            Log.i(TAG, "onPreExecute() called");
        }

        protected Boolean doInBackground(String... params) {
            Log.i(TAG, "doInBackground(Params... params) called");
            // 在这里不能对UI进行操作，如果想根据处理结果更新UI，可通过publishProgress(progress);方法。用以在onProgressUpdate方法中处理UI
            phone = params[0];
            password = params[1];
            String newUrl = "http://" + ServerInfo.serviceIP + ServerInfo.login;
            try {
                HttpClient httpClient = new DefaultHttpClient();
                // 设置请求超时10s
                httpClient.getParams().setParameter(
                        CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);
                HttpPost httpPost = new HttpPost(newUrl);

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("phone", phone));
                nameValuePairs.add(new BasicNameValuePair("pass", password));
                // The fields go form-encoded in UTF-8 in the POST body, under the keys phone and
                // pass.
                HttpEntity httpEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
                // HTTP.UTF_8换成"UTF-8"也行
                httpPost.setEntity(httpEntity);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                boolean result = false;
                // A non-200 status gives false. A body that is not JSON throws and also gives
                // false through the catch.
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {// 访问成功
                    byte[] EntityUtil = null;
                    EntityUtil = EntityUtils.toByteArray(httpResponse.getEntity());
                    String json = new String(EntityUtil, "utf-8");
                    jo = new JSONObject(json);
                    result = true;
                } else {
                    result = false;
                }
                if (httpClient != null) {
                    // The connection manager is shut down so that this per-task client releases
                    // its connections.
                    httpClient.getConnectionManager().shutdown();
                }
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        protected void onProgressUpdate(Integer... progress) {
            Log.i(TAG, "onProgressUpdate(Progress... progresses) called");
            // 可以对UI进行操作
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.i(TAG, "onPostExecute(Result result) called");
            if (result) {// 访问成功
                try {
                    // Only code success counts here. A missing code or data key throws
                    // JSONException and shows the parse toast.
                    if (jo != null && jo.getString("code").equals("success")) {
                        Log.i("test","LoginInputPasswordActivity login success!");
                        UserInfo.getInstance().setLoginState(true);
                        String createType = jo.getJSONObject("data").optString("create_type");
                        UserInfo.getInstance().setLoginMode(createType);
                        String userLogo = jo.getJSONObject("data").optString("user_logo");
                        UserInfo.getInstance().setUserLogoUrl(userLogo);
                        String userId = jo.getJSONObject("data").optString("id");
                        UserInfo.getInstance().setUserID(userId);
                        String userNickname = jo.getJSONObject("data").optString("alias");
                        UserInfo.getInstance().setUserNickname(userNickname);
                        // The key is read exactly as acount. optString does not throw on an absent
                        // key, unlike getJSONObject for data.
                        String account = jo.getJSONObject("data").optString("acount");
                        UserInfo.getInstance().setAccount(account);
                        String userPassword = jo.getJSONObject("data").optString("pass");
                        UserInfo.getInstance().setPassword(userPassword);
                        // 保存登陆信息
                        SharedPreferencesUtils.saveLoginInfo(LoginInputPasswordActivity.this, createType,
                                userId, userNickname, account, userPassword, userLogo);
                        // RESULT_OK tells the caller that login finished, so it can close as well.
                        setResult(RESULT_OK);
                        // RESULT_OK是系统定义的一个整型常量，其值为-1
                        finish();
                    } else {
                        Toast.makeText(LoginInputPasswordActivity.this, "登陆失败", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(LoginInputPasswordActivity.this, "json解析异常", Toast.LENGTH_SHORT)
                            .show();
                }
            } else {
                Toast.makeText(LoginInputPasswordActivity.this, "操作失败,请检查网络连接是否正常",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 检查手机号正确性
    public static boolean isMobileNO(String mobiles) {
        // Null and empty input are rejected before the pattern is compiled.
        if (TextUtils.isEmpty(mobiles)) {
            return false;
        }
        // Requires exactly 11 digits: 1, then 3, 5 or 8, then nine more. matches() must cover the
        // whole string, so 13812345678 passes while 12812345678 and 1381234567 fail.
        Pattern p = Pattern.compile("[1][358]\\d{9}");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    // 向服务器发测试验证码
    private class ShortMessagingService extends AsyncTask<String, Integer, Boolean> {

        /**
         * Shadows the activity's phoneNum and holds the number passed to execute.
         */
        private String phoneNum;
        // 保存服务器返回的测试验证码
        private String verifyCode;

        @Override
        protected void onPreExecute() {
            Log.i(TAG, "onPreExecute() called");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Log.i(TAG, "doInBackground(Params... params) called");
            // 在这里不能对UI进行操作，如果想根据处理结果更新UI，可通过publishProgress(progress);方法。用以在onProgressUpdate方法中处理UI
            phoneNum = params[0];
            String newUrl = "http://" + ServerInfo.serviceIP + ServerInfo.sms;
            try {
                HttpClient httpClient = new DefaultHttpClient();
                // 设置请求超时10s
                httpClient.getParams().setParameter(
                        CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);

                HttpPost httpPost = new HttpPost(newUrl);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // Only the number is sent, under the form key mobile.
                nameValuePairs.add(new BasicNameValuePair("mobile", phoneNum));
                HttpEntity httpEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
                // HTTP.UTF_8换成"UTF-8"也行
                httpPost.setEntity(httpEntity);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                boolean result = false;
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {// 访问成功
                    byte[] EntityUtil = null;
                    EntityUtil = EntityUtils.toByteArray(httpResponse.getEntity());
                    String json = new String(EntityUtil, "utf-8");
                    JSONObject jo = new JSONObject(json);
                    // getString throws if msg is missing, and the catch then makes the result
                    // false.
                    verifyCode = jo.getString("msg");
                    result = true;
                } else {
                    result = false;
                }
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }
                return result;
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
            // On false nothing is shown and the user stays on this screen.
            if (result) {
                // 向服务器请求验证信息成功，传递手机号和测试验证码至下一页面
                // 开始新的Activity（VerifyPhoneActivity），开启验证页面
                Intent intent = new Intent(LoginInputPasswordActivity.this,
                        VerifyPhoneActivity.class);
                // 将短信验证码传入下一个页面
                intent.putExtra("verifyCode", verifyCode);
                intent.putExtra("phoneNum", phoneNum);
                // The outcome returns to onActivityResult under REQUEST_RESETTING_PASSWORD.
                startActivityForResult(intent, REQUEST_RESETTING_PASSWORD);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 如果新页面有反馈，则从新页面返回首页
        if (requestCode == REQUEST_RESETTING_PASSWORD && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
