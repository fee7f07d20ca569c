/*
 * Starts phone login by checking a number against a mobile pattern, asking the server's
 * verifyAccount endpoint about it, and branching on the reply. When the reply marks the number as
 * needing registration, a second task asks the sms endpoint for a code and opens
 * VerifyPhoneActivity with the code and number under REQUEST_REGISTER; otherwise
 * LoginInputPasswordActivity opens under REQUEST_LOGIN. A progress dialog covers only the account
 * check. When either child activity returns RESULT_OK, this activity passes RESULT_OK on to its
 * own caller and finishes.
 */
package com.cylario.software.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class LoginPhoneActivity extends Activity implements View.OnClickListener {

    public static final String TAG = LoginPhoneActivity.class.getName();
    /**
     * Request codes let onActivityResult tell which child screen returned: password login or
     * new-account verification.
     */
    public static final int REQUEST_LOGIN = 0;
    public static final int REQUEST_REGISTER = 1;
    
    private TextView mConfirm;
    private EditText mPhone;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login_phone);

        initView();
        initData();

    }

    private void initData() {
        // onClick's switch has no case for R.id.phone, so taps on the phone field fall to default
        // and do nothing.
        mPhone.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
    }

    private void initView() {
        mConfirm = (TextView) findViewById(R.id.confirm);
        mPhone = (EditText) findViewById(R.id.phone);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                // The raw, untrimmed text is checked, so a number with a leading or trailing space
                // fails the pattern and only the format toast appears.
                if (isMobileNO(mPhone.getText().toString())) { // 判断手机号码是否正确
                    VerifyAccountExist vae=new VerifyAccountExist();
                    vae.executeOnExecutor(Executors.newSingleThreadExecutor(), mPhone.getText().toString());
                } else {
                    Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_LONG).show();
                }
                break;

            default:
                break;
        }
    }
    
    /**
     * Null or empty input returns false before matching, and matches() must cover the whole
     * string. For example "13812345678" passes (1, then 3, then nine digits), "12812345678" fails
     * on its second digit, and the twelve-digit "138123456789" fails on length.
     */
    public static boolean isMobileNO(String mobiles) {

        String telRegex = "[1][358]\\d{9}";//"[1]"代表第1位为数字1，"[358]"代表第二位可以为3、5、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。  
        if (TextUtils.isEmpty(mobiles)) return false;
        else return mobiles.matches(telRegex);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, or an unknown request code, is ignored and this screen stays
        // open.
        if(requestCode==REQUEST_LOGIN&&resultCode==RESULT_OK){
            Log.i("test","LoginPhoneActivity login success!");
            setResult(RESULT_OK);
            finish();
        }else if(requestCode==REQUEST_REGISTER&&resultCode==RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
        
    }

    private class VerifyAccountExist extends AsyncTask<String, Integer, Boolean> {

        private String phoneNum;
        /**
         * Set in doInBackground only after a 200 status and a successful parse; otherwise it stays
         * null.
         */
        JSONObject jo;

        @Override
        protected void onPreExecute() {
            // A new dialog is created for each task and stored in the activity field so
            // onPostExecute can dismiss it.
            mProgressDialog = new ProgressDialog(LoginPhoneActivity.this,R.style.dialog);
            Window dialogWindow = mProgressDialog.getWindow();
            mProgressDialog.setMessage("正在登陆...");

            dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.CENTER);
            mProgressDialog.show();

            Log.i(TAG, "onPreExecute() called");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Log.i(TAG, "doInBackground(Params... params) called");

            phoneNum=params[0];

            // The number travels in the GET query string; it has already passed isMobileNO, so it
            // holds only digits.
            String url="http://"+ServerInfo.serviceIP+ServerInfo.verifyAccount+"?phone="+phoneNum;
            boolean b=false;

            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(url);
                HttpResponse response = httpClient.execute(httpGet);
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
            // Dismissed before branching, so the dialog closes on success, failure and the
            // exception path alike.
            mProgressDialog.dismiss();
            if (result) {
                try{
                    // Registration starts only when code is exactly "success" and data equals the
                    // fixed message checked here; any other parsed reply opens password entry. If
                    // either field is missing, getString throws, the empty catch below absorbs it,
                    // and neither screen opens.
                    if (jo != null && jo.getString("code").equals("success")&&
                            jo.getString("data").equals("该用户未注册")) {
                        ShortMessagingService sms=new ShortMessagingService();
                        sms.executeOnExecutor(Executors.newSingleThreadExecutor(), phoneNum);
                    } else {
                        Intent i=new Intent(LoginPhoneActivity.this, LoginInputPasswordActivity.class);
                        i.putExtra("phoneNum",phoneNum);
                        startActivityForResult(i,REQUEST_LOGIN);
                    }
                }catch (Exception e){
                }
            } else {
                Toast.makeText(LoginPhoneActivity.this, "获取用户信息失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Asks the sms endpoint to send a code to the number, keeps the reply's "msg" field as
     * verifyCode, and on success opens VerifyPhoneActivity with both values.
     */
    private class ShortMessagingService extends AsyncTask<String, Integer, Boolean> {

        private String phoneNum;
        private String verifyCode;

        @Override
        protected void onPreExecute() {
            Log.i(TAG, "onPreExecute() called");

        }

        @Override
        protected Boolean doInBackground(String... params) {
            Log.i(TAG, "doInBackground(Params... params) called");

            phoneNum=params[0];

            String url = "http://" + ServerInfo.serviceIP + ServerInfo.sms;

            boolean b = false;

            try {
                HttpClient httpClient = new DefaultHttpClient();
                
                httpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
                HttpPost httpPost = new HttpPost(url);
                List<NameValuePair> parameters =
                        new ArrayList<NameValuePair>();
                // This endpoint takes the number under the form field "mobile".
                parameters.add(new BasicNameValuePair("mobile",phoneNum));
                httpPost.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));
                HttpResponse response = httpClient.execute(httpPost);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    byte[] bytes = EntityUtils.toByteArray(response.getEntity());
                    String res = new String(bytes, "utf-8");
                    JSONObject jo=new JSONObject(res);
                    // getString throws if "msg" is absent; the catch below then leaves b false, so
                    // no screen opens.
                    verifyCode=jo.getString("msg");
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
            // On failure nothing is shown, and the progress dialog was already closed by
            // VerifyAccountExist.
            if (result) {
                Intent i=new Intent(LoginPhoneActivity.this,VerifyPhoneActivity.class);
                i.putExtra("verifyCode",verifyCode);
                i.putExtra("phoneNum",phoneNum);
                // Started for REQUEST_REGISTER, so a RESULT_OK from VerifyPhoneActivity closes
                // this screen through onActivityResult.
                startActivityForResult(i,REQUEST_REGISTER);
            }
        }
    }
    
}
