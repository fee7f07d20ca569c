/*
 * Settings screen that persists a Wi-Fi switch, clears cached files, opens an about page, signs
 * out, and checks for app updates. The update path runs from a Volley GET that returns the server
 * version and download URL, to a comparison with the installed version name, to a background task.
 * On confirmation that task downloads the APK into the temp directory with a progress dialog,
 * checks that its package name and signatures match the installed app, and launches the installer.
 * The switch state lives under PREFS_NAME/WIFI, read in initView and written by the switch
 * listener.
 */
package com.cylario.software.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cylario.software.application.MyApplication;
import com.cylario.software.entity.AdInfo;
import com.cylario.software.entity.UserInfo;
import com.cylario.software.jx.R;
import com.cylario.software.network.CountingInputStream;
import com.cylario.software.network.CustomMultipartEntity;
import com.cylario.software.utils.CommonUtils;
import com.cylario.software.utils.ServerInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the logout, clear-cache, about and version rows; the Wi-Fi switch
 * gets its own anonymous listener in initData.
 */
public class SettingActivity extends Activity implements View.OnClickListener{

    private RelativeLayout mLogout;
    private RelativeLayout mClearCache;
    private RelativeLayout mAboutUs;
    private RelativeLayout mVersionCheck;
    private TextView mVersionName;
    /**
     * Replaced by a new dialog on every versionCheck call and dismissed by whichever Volley
     * callback runs.
     */
    private ProgressDialog mLoadingDialog;
    private ImageButton mWifiSwitch;
    /**
     * Preference file and key under which the switch state is stored, always opened with
     * MODE_PRIVATE.
     */
    public static final String PREFS_NAME = "myPreferences";
    public static final String WIFI = "wifi";

    public static final String TAG = SettingActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, otherwise Android throws when the window feature is
        // requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting);
        // initView has to run first: initData attaches listeners to the fields it assigns, and
        // reversing the calls would dereference null views.
        initView();
        initData();
    }

    private void initData() {
        mVersionCheck.setOnClickListener(this);
        mAboutUs.setOnClickListener(this);
        // The row is only forced visible when logged in; otherwise it keeps the layout's
        // visibility, while the listener below is attached either way.
        if (UserInfo.getInstance().getLoginState()){
            mLogout.setVisibility(View.VISIBLE);
        }
        mLogout.setOnClickListener(this);
        mClearCache.setOnClickListener(this);

        mWifiSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected state is the source of truth: each tap flips it and stores
                // the new value, and commit writes synchronously before returning.
                if (mWifiSwitch.isSelected()) {
                    mWifiSwitch.setSelected(false);
                    SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean(WIFI, false);
                    editor.commit();
                } else {
                    mWifiSwitch.setSelected(true);
                    SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean(WIFI, true);
                    editor.commit();
                }
            }
        });
    }

    private void initView() {
        mLogout = (RelativeLayout) findViewById(R.id.logout);
        mClearCache = (RelativeLayout) findViewById(R.id.clear_cache);
        mAboutUs = (RelativeLayout) findViewById(R.id.about_us);
        mWifiSwitch = (ImageButton) findViewById(R.id.wifiSwitch);
        SharedPreferences wifiPreference =
                this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // With no stored value the switch starts on.
        boolean wifi = wifiPreference.getBoolean(WIFI, true);
        if (wifi){
            mWifiSwitch.setSelected(true);
        }else {
            mWifiSwitch.setSelected(false);
        }
        mVersionName = (TextView) findViewById(R.id.version);
        mVersionName.setText(getVersionName());
        mVersionCheck = (RelativeLayout)findViewById(R.id.versionCheck);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.clear_cache:
                // A fresh dialog per tap; cancel only dismisses, while ok dismisses and then
                // deletes files on the UI thread.
                final Dialog dialog = new Dialog(SettingActivity.this, R.style.TransparentDialog);
                View dlgView = View.inflate(this, R.layout.clear_cache_dialog, null);
                TextView cancel = (TextView) dlgView.findViewById(R.id.cancel);
                TextView ok = (TextView) dlgView.findViewById(R.id.ok);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Sums bytes freed from the app cache directory and the temp directory,
                        // which is also where update APKs are saved. The toast uses integer
                        // division, so 3000 bytes shows as 2 KB and anything under 1024 bytes
                        // shows as 0.
                        long freed = clearDir(getCacheDir()) + clearDir(new File(CommonUtils.getTempDir()));
                        Toast.makeText(SettingActivity.this,"已清理" + freed / 1024 + "KB缓存!", Toast.LENGTH_SHORT).show();
                    }
                });
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(dlgView);
                Window dialogWindow = dialog.getWindow();
                // The layout params are read and written back unchanged; only the centered gravity
                // alters the window.
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                dialogWindow.setGravity(Gravity.CENTER);
                dialogWindow.setAttributes(lp);
                dialog.show();
                break;
            case R.id.versionCheck:
                versionCheck();
                break;
            case R.id.about_us:
                // The about page is shown by handing AdDetailsActivity an AdInfo whose text is the
                // about URL, under the extra key AdInfo; putExtra requires AdInfo to be
                // Serializable or Parcelable.
                Intent it = new Intent(this, AdDetailsActivity.class);
                AdInfo ad = new AdInfo();
                ad.setText("http://"+ ServerInfo.serviceIP+ServerInfo.aboutUs);
                it.putExtra("AdInfo", ad);
                startActivity(it);
                break;
            case R.id.logout:
                // Only reports RESULT_OK to the starting activity and closes; no login state is
                // changed here.
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }
    // 删除目录下的文件，返回释放的字节数
    private long clearDir(File dir) {
        // Subdirectories contribute the sizes of their contents, not their own length, and are
        // emptied before their delete is tried, since a non-empty directory cannot be deleted.
        // Sizes are counted even when a delete fails. Example: a.txt of 100 bytes plus sub/b of 50
        // bytes gives 150. listFiles returns null for a missing path or a non-directory, giving 0.
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                size += f.isDirectory() ? clearDir(f) : f.length();
                f.delete();
            }
        }
        return size;
    }

    /**
     * Yields -1 when the package lookup throws.
     */
    public int getVersionCode(){
        int versionCode;
        try {
            versionCode = this.getPackageManager()
                    .getPackageInfo(this.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            versionCode = -1;
        }
        return versionCode;
    }
    /**
     * Yields null when the package lookup throws; the version comparison splits this value.
     */
    public String getVersionName(){
        String versionName;
        try {
            versionName = this.getPackageManager()
                    .getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            versionName = null;
        }
        return versionName;
    }

    public void versionCheck(){
        // Built before the request is queued so it covers the whole round trip.
        mLoadingDialog = new ProgressDialog(this,R.style.dialog);
        Window dialogWindow = mLoadingDialog.getWindow();
        mLoadingDialog.setMessage("正在获取服务器版本信息...");
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        mLoadingDialog.show();
        // GET with no body; Volley delivers both callbacks on the main thread, which lets them
        // touch dialogs and views directly.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                "http://"+ ServerInfo.serviceIP+ServerInfo.versionCheck,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mLoadingDialog.dismiss();
                Log.d("TAG", response.toString());
                try {
                    // Any code other than success dismisses the loading dialog and shows nothing
                    // else.
                    if (response.getString("code").equals("success")){
                        String versionNum = response.getString("version_num");
                        final String downloadUrl = response.getString("download_url");
                        // versions are compared part by part as integers, a missing part counting
                        // as 0. For example, server "3.0" is newer than local "2.10", so the update
                        // dialog is shown.
                        String[] serverParts = versionNum.split("\\.");
                        String[] localParts = getVersionName().split("\\.");
                        int newer = 0;
                        // Stops at the first differing part. Example: server 1.2.0 against local
                        // 1.2 compares 1=1, 2=2, 0=0, so newer stays 0 and the up-to-date toast
                        // shows. A non-numeric part such as 2-beta throws NumberFormatException,
                        // caught below, so neither the dialog nor the toast appears.
                        for (int i = 0; newer == 0 && i < Math.max(serverParts.length, localParts.length); i++) {
                            newer = Integer.compare(i < serverParts.length ? Integer.parseInt(serverParts[i]) : 0,
                                    i < localParts.length ? Integer.parseInt(localParts[i]) : 0);
                        }
                        if (newer > 0){
                            final Dialog dialog = new Dialog(SettingActivity.this, R.style.TransparentDialog);
                            View dlgView = View.inflate(SettingActivity.this, R.layout.version_update_dialog, null);
                            TextView cancel = (TextView) dlgView.findViewById(R.id.cancel);
                            TextView ok = (TextView) dlgView.findViewById(R.id.ok);
                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // The activity is passed as the task's context, so its
                                    // progress dialog and toasts attach to this screen.
                                    FileDownLoadAsyncTask fdl = new FileDownLoadAsyncTask(SettingActivity.this);
                                    String filePath = CommonUtils.getTempDir();
                                    File file = new File(filePath);
                                    if (!file.exists()) {
                                        file.mkdirs();
                                    }
                                    // Each download gets its own single-thread executor. The
                                    // arguments are the URL then the destination path, the order
                                    // doInBackground reads them in. The file is always install.apk
                                    // in the temp dir, which clear cache also empties.
                                    fdl.executeOnExecutor(Executors.newSingleThreadExecutor(), downloadUrl, file.getAbsolutePath() + File.separator + "install.apk");
                                }
                            });
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(dlgView);
                            Window dialogWindow = dialog.getWindow();
                            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                            dialogWindow.setGravity(Gravity.CENTER);
                            dialogWindow.setAttributes(lp);
                            dialog.show();
                        }else {
                            Toast.makeText(SettingActivity.this,"当前已是最新版本!", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("TAG", error.toString());
                mLoadingDialog.dismiss();
            }
        });

        MyApplication.getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * True only if the archive parses, declares this app's package name, carries at least one
     * signature, and its signature array equals the installed one element by element in order. Any
     * other outcome, including the installed package not being found, gives false.
     */
    private boolean hasSameSignature(String apkPath) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archive == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return archive.signatures != null && archive.signatures.length > 0
                    && installed.signatures != null
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Params are URL and destination path, progress is a percentage, and the result is success.
     * Being an inner class, it uses the activity's runOnUiThread, hasSameSignature and
     * startActivity.
     */
    private class FileDownLoadAsyncTask extends AsyncTask<String, Integer,Boolean> {
        private String mDestFilePath;
        private ProgressDialog mPd;
        private Context mContext;

        public FileDownLoadAsyncTask(Context context) {
            this.mContext = context;
        }

        @Override
        protected void onPreExecute() {
            // Created on the UI thread before the background work; it cannot be cancelled, so it
            // stays up until onPostExecute dismisses it.
            mPd = new ProgressDialog(mContext);
            mPd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mPd.setMessage("下载中....");
            mPd.setCancelable(false);
            mPd.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String url = params[0];
            mDestFilePath = params[1];
            File file = new File(mDestFilePath);
            // Removing any earlier file first means a non-200 reply or an early failure leaves
            // nothing at the path.
            if (file.exists()) {
                file.delete();
            }
            HttpClient httpClient = new DefaultHttpClient();
            try {
                HttpGet httpGet = new HttpGet(url);
                HttpResponse httpResponse = httpClient.execute(httpGet);
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity entity = httpResponse.getEntity();
                    final  long size = entity.getContentLength();
                    // Percent is computed in long arithmetic so large byte counts don't overflow
                    // int. Example: 5,242,880 of 20,971,520 bytes gives 25.
                    CountingInputStream cis = new CountingInputStream(entity.getContent(), new CustomMultipartEntity.ProgressListener() {
                        @Override
                        public void transferred(long transferedBytes) {
                            publishProgress((int) (100L * transferedBytes / size));
                        }
                    });
                    // getContentLength is -1 when the length is unknown, so chunked responses are
                    // rejected here along with empty ones.
                    if (entity.getContentLength() <= 0) {
                        // Toasts must be shown from the UI thread
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, "下载文件不存在!", Toast.LENGTH_SHORT).show();
                            }
                        });
                        cis.close();
                        return false;
                    }
                    OutputStream out = new FileOutputStream(new File(mDestFilePath));
                    int index = 0;
                    // Reads in 1 MiB chunks; only the bytes returned by each read are written.
                    byte[] data = new byte[1024 * 1024];
                    while ((index = cis.read(data)) != -1) {
                        out.write(data, 0, index);
                    }
                    cis.close();
                    out.close();
                    // The file is only kept if it would install as an update of this same app;
                    // otherwise it is deleted and the task reports failure.
                    if (!hasSameSignature(mDestFilePath)) {
                        new File(mDestFilePath).delete();
                        return false;
                    }
                    return true;
                } else {
                    return false;
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                // Runs on every path, including the early returns, so the client's connections are
                // always released.
                if (httpClient != null && httpClient.getConnectionManager() != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Values run 0 to 100, matching the ProgressDialog's default maximum of 100.
            mPd.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread once doInBackground returns, whatever the result.
            mPd.dismiss();
            if (result) {
                Toast.makeText(mContext, "下载成功!", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                // ACTION_VIEW with the APK MIME type hands the file to the system package
                // installer; NEW_TASK starts it as a separate task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(mDestFilePath)),
                        "application/vnd.android.package-archive");
                startActivity(intent);
            } else {
                Toast.makeText(mContext, "下载失败!", Toast.LENGTH_SHORT).show();

            }
        }
    }
}
