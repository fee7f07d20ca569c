/*
 * Offers three sign-in routes: a phone-number screen started for a result, and WeChat or Sina
 * Weibo authorization through ShareSDK. A social tap shows a progress dialog and asks the platform
 * for user info. The SDK replies through onComplete, onError or onCancel, which post to the
 * handler so that handleMessage runs on the UI thread. On success an AddUser task registers the
 * user with the app's server by a GET request. If the server accepts, the user is stored in
 * UserInfo and preferences, a push alias is set, and the activity finishes with RESULT_OK, as it
 * also does when the phone screen returns RESULT_OK.
 */
package com.cylario.software.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.cylario.software.entity.UserInfo;
import com.cylario.software.jx.R;
import com.cylario.software.utils.ServerInfo;
import com.cylario.software.utils.SharedPreferencesUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, handler callback and ShareSDK listener, so all three callback
 * paths share mProgressDialog and handler.
 */
public class LoginActivity extends Activity implements View.OnClickListener, Handler.Callback, PlatformActionListener {

    private RelativeLayout mLoginPhone;
    private RelativeLayout mLoginWechat;
    private RelativeLayout mLoginSina;
    /**
     * Replaced on each social-button tap, and handleMessage dismisses whichever dialog was created
     * last, so it has to be set before any auth message arrives.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Created in initData on the UI thread, so messages posted from SDK callbacks are handled on
     * that thread.
     */
    private Handler handler;
    // 手机号登录页面的请求码
    public static int LOGIN_PHONE_NUM = 0;
    public static final String TAG = "LoginActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏应用程序的标题栏，即当前activity的标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        // initView must run first, because initData attaches listeners to the views that initView
        // looks up.
        initView();
        initData();
    }

    private void initData() {
        // ShareSDK is initialised here, before onClick can fetch any platform from it.
        ShareSDK.initSDK(this);
        mLoginPhone.setOnClickListener(this);
        mLoginWechat.setOnClickListener(this);
        mLoginSina.setOnClickListener(this);
        handler = new Handler(this);
    }

    private void initView() {
        mLoginPhone = (RelativeLayout) findViewById(R.id.loginPhone);
        mLoginWechat = (RelativeLayout) findViewById(R.id.loginWechat);
        mLoginSina = (RelativeLayout) findViewById(R.id.loginSina);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginPhone:
                Intent intent = new Intent(LoginActivity.this, LoginPhoneActivity.class);
                // The outcome comes back in onActivityResult under this same request code.
                startActivityForResult(intent, LOGIN_PHONE_NUM);
                break;
            case R.id.loginWechat:
                mProgressDialog = new ProgressDialog(LoginActivity.this,
                        R.style.dialog);
                final Window dialogWindow = mProgressDialog.getWindow();
                mProgressDialog.setMessage("正在微信授权...");
                dialogWindow.getAttributes();
                dialogWindow.setGravity(Gravity.CENTER);
                // The dialog stays up until handleMessage receives a cancel, error or complete
                // message.
                mProgressDialog.show();
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                authorize(wechat);
                break;
            case R.id.loginSina:
                mProgressDialog = new ProgressDialog(LoginActivity.this,
                        R.style.dialog);
                final Window dw = mProgressDialog.getWindow();
                mProgressDialog.setMessage("正在新浪微博授权...");
                dw.getAttributes();
                dw.setGravity(Gravity.CENTER);
                mProgressDialog.show();
                Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
                authorize(sina);
                break;
        }
    }

    private void authorize(Platform plat) {
        // With a null platform nothing is requested, so no message will follow to dismiss the
        // dialog.
        if (plat != null) {
            // The listener is set before showUser so that this activity receives the outcome of
            // that call.
            plat.setPlatformActionListener(this);
            // 关闭sso授权
            plat.SSOSetting(false);
            plat.showUser(null);//授权并获取用户信息
        }
    }

    // SHARESDK回调监听方法
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> res) {
        // Only the user-info action is forwarded, and the platform goes along as msg.obj so that
        // handleMessage can read its stored data.
        if (i == Platform.ACTION_USER_INFOR) {
            Message msg = new Message();
            msg.what = MSG_AUTH_COMPLETE;
            msg.obj = platform;
            // 发送授权完成消息，用以通知到主线程
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        if (i == Platform.ACTION_USER_INFOR) {
            handler.sendEmptyMessage(MSG_AUTH_ERROR);
        }
        // The stack trace is printed for every action, not just for user-info.
        throwable.printStackTrace();
    }

    @Override
    public void onCancel(Platform platform, int i) {
        if (i == Platform.ACTION_USER_INFOR) {
            handler.sendEmptyMessage(MSG_AUTH_CANCEL);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 如果新页面有反馈，则从新页面返回首页
        if (requestCode == LOGIN_PHONE_NUM && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    // 处理用户授权信息结果回调
    // 微信授权消息代号
    private static final int MSG_AUTH_CANCEL = 2;// 授权取消
    private static final int MSG_AUTH_ERROR = 3;// 授权失败
    /**
     * Message codes read in handleMessage; they only need to differ from one another.
     */
    private static final int MSG_AUTH_COMPLETE = 4;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // 用户授权取消
            case MSG_AUTH_CANCEL: {
                mProgressDialog.setMessage(getResources().getString(R.string.auth_cancel));
                mProgressDialog.dismiss();
            }
            break;
            // 用户授权失败
            case MSG_AUTH_ERROR: {
                mProgressDialog.setMessage(getResources().getString(R.string.auth_error));
                mProgressDialog.dismiss();
            }
            break;
            // 用户授权完成
            case MSG_AUTH_COMPLETE: {
                mProgressDialog.setMessage(getResources().getString(R.string.auth_complete));
                mProgressDialog.dismiss();
                // msg.obj carries the Platform that onComplete received.
                Platform platform = (Platform) msg.obj;
                PlatformDb platDB = platform.getDb();//获取数平台数据DB
                //通过DB获取各种数据
                platDB.getToken();

                platDB.getUserGender();

                String headIcon_url = platDB.getUserIcon();// 用来获取用户在第三方平台注册的头像的url
                String userID = platDB.getUserId();// 获取用户ID,是由微信，微博，腾讯等生成
                String userName = platDB.getUserName();// 获取用户在第三方注册的名字(微信号的名字和腾讯qq昵称)

                // A QQ platform maps to QQ and Sina Weibo maps to WB; any other name, such as
                // WeChat, maps to WX. The mode string is then sent as create_type.
                String mode = "";
                if (platform.getName().equals(QQ.NAME)) {
                    mode = "QQ";
                } else if (platform.getName().equals(SinaWeibo.NAME)) {
                    mode = "WB";
                } else {
                    mode = "WX";
                }
                // 将用户信息提交到自己的服务器保存
                // 以下开启子线程向自己的服务器发送请求，告知服务器。
                AddUser au = new AddUser();
                // The argument order must match doInBackground: id, icon URL, name, mode. Each
                // call creates a new single-thread executor just for this task.
                au.executeOnExecutor(Executors.newSingleThreadExecutor(), userID, headIcon_url, userName, mode);
            }
            break;
        }
        // Returning false lets the Handler's own handleMessage run after this callback as well.
        return false;
    }

    // 异步
    private class AddUser extends AsyncTask<String, Integer, Boolean> {

        /**
         * Filled from the execute arguments in doInBackground; onPostExecute later reads
         * userNickname from here.
         */
        private String userID;
        private String userLogo;
        private String userNickname;
        private String type;
        /**
         * Set on the worker thread only when the server returns 200, and read in onPostExecute on
         * the UI thread.
         */
        JSONObject jo;

        protected void onPreExecute() {
            Log.i(TAG, "onPreExecute() called");
        }

        // 对查询参数做URL编码
        private String encode(String value) throws UnsupportedEncodingException {
            // String.valueOf turns a null argument into the text null before encoding. Spaces
            // become plus signs, so a name a b is sent as a+b.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        }

        protected Boolean doInBackground(String... params) {
            Log.i(TAG, "doInBackground(Params... params) called");
            userID = params[0];
            userLogo = params[1];
            userNickname = params[2];
            type = params[3];
            try {
                // All four values travel as query parameters on a GET. Only the values are
                // encoded, not the host or path taken from ServerInfo.
                String newUrl = "http://" + ServerInfo.serviceIP + ServerInfo.addUser + "?s_id=" + encode(userID)
                        + "&user_logo=" + encode(userLogo) + "&account=" + encode(userNickname) + "&create_type="
                        + encode(type);
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(newUrl);
                HttpResponse httpResponse = httpClient.execute(httpGet);
                boolean result = false;
                // Any non-200 status yields false. A 200 whose body is not JSON throws, and the
                // catch also returns false.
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

        protected void onProgressUpdate(Integer... progresses) {
            Log.i(TAG, "onProgressUpdate(Progress... progresses) called");
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.i(TAG, "onPostExecute(Result result) called");
            // result is false for both network failures and non-200 replies, and both cases get
            // the same network toast.
            if (result) {// 访问成功
                try {
                    // Either code value is accepted, so a newly created account and an existing
                    // one both log in. A missing code or data key throws JSONException, which is
                    // handled below.
                    if (jo != null && (jo.getString("code").equals("create success")
                            || jo.getString("code").equals("success"))) {
                        UserInfo.getInstance().setLoginState(true);
                        String createType = jo.getJSONObject("data").optString("create_type");
                        UserInfo.getInstance().setLoginMode(createType);
                        String userLogo = jo.getJSONObject("data").optString("user_logo");
                        UserInfo.getInstance().setUserLogoUrl(userLogo);
                        String userId = jo.getJSONObject("data").optString("id");
                        UserInfo.getInstance().setUserID(userId);
                        String nickname = jo.getJSONObject("data").optString("alias");
                        UserInfo.getInstance().setUserNickname(nickname);
                        // 保存授权信息
                        SharedPreferencesUtils.saveAuthorizeInfo(LoginActivity.this, createType, userId, userNickname, userLogo);
                        // The push alias is the server-assigned user id that was just stored; the
                        // callback only logs the outcome.
                        JPushInterface.setAliasAndTags(getApplicationContext(), UserInfo.getInstance().getUserID(),
                                null, mTagsCallback);
                        // RESULT_OK tells the caller that login finished.
                        setResult(RESULT_OK);
                        // RESULT_OK是系统定义的一个整型常量，其值为-1
                        finish();
                    } else {
                        Toast.makeText(LoginActivity.this, "登陆失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(LoginActivity.this, "json解析异常", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(LoginActivity.this, "操作失败,请检查网络连接是否正常", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Logs the alias outcome by code: 0 as success, 6002 with the retry text, and any other code
     * as an error.
     */
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs ;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i(TAG, logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs);
                    Log.i(TAG,"No network");
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }
        }

    };
}
