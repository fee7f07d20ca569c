/*
 * Lists the audio programs of one on-demand column and keeps their playing flags in step with
 * MusicService. initData fills the header from the ColumnInfo intent extra, starts and binds the
 * service, and registers a broadcast receiver. The fetch of the program list begins only in
 * onServiceConnected, so the list adapter is built after the binder is known. GetColumnDetails
 * posts the column ID on a background thread, then parses the JSON "data" array into ProgramInfo
 * items on the UI thread and creates or refreshes the adapter. Tapping a row marks that program as
 * playing and opens FMLivingActivity with the whole list, and onDestroy unregisters the receiver
 * and unbinds.
 */
package com.cylario.software.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cylario.software.adapter.DianboAudioListViewAdapter;
import com.cylario.software.entity.ColumnInfo;
import com.cylario.software.entity.ProgramInfo;
import com.cylario.software.jx.R;
import com.cylario.software.service.MusicService;
import com.cylario.software.utils.CommonUtils;
import com.cylario.software.utils.ServerInfo;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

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
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 点播音频列表
 */
public class DianboAudioListActivity extends Activity implements View.OnClickListener {

    /**
     * Read from the launching intent in initData; its column ID is the only request parameter.
     */
    private ColumnInfo columnInfo;
    private ImageView mColumnLogo;
    private TextView mColumnDesc;
    private ListView mListvView;
    /**
     * Stays null until the first successful load creates it, and after that it is reused for every
     * refresh.
     */
    private DianboAudioListViewAdapter mAudioListAdapter;
    private TextView mTitle;

    /**
     * Set when the service connects and cleared on disconnect; it is also handed to the adapter
     * when the adapter is created.
     */
    private MusicService.MyBinder myBinder;
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            myBinder = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Each connection starts a new fetch on its own single-thread executor, so the request
            // does not queue behind other AsyncTasks on the shared serial executor.
            myBinder = (MusicService.MyBinder) service;

            /**
             * 获取点播栏目下的点播列表
             */
            GetColumnDetails gcd = new GetColumnDetails();
            gcd.executeOnExecutor(Executors.newSingleThreadExecutor(), "" + columnInfo.getColumnID());
        }
    };

    BroadcastReceiver updateAudioplayerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The service broadcasts on "cylario.broadcast.audioplayer", and the list is then
            // replaced with its program list to refresh the playing state.
            ArrayList<ProgramInfo> programInfos =  myBinder.getProgramList();

            mAudioListAdapter.setData(programInfos);
            mAudioListAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_dianbo_audio_list);

        initView();
        initData();
    }

    private void initData() {

        // The intent must carry a ColumnInfo under the key "ColumnInfo"; every line below
        // dereferences it.
        columnInfo = (ColumnInfo) this.getIntent().getSerializableExtra("ColumnInfo");
        mTitle.setText(columnInfo.getColumnName());
        if (!TextUtils.isEmpty(columnInfo.getColumnLogo())) {
            // The logo is fetched only when a URL is present, sized to 120x80 dp converted to
            // pixels, centre-cropped, and kept out of Picasso's memory cache.
            Picasso.with(this).load(columnInfo.getColumnLogo()).memoryPolicy(MemoryPolicy.NO_CACHE).resize(CommonUtils.dip2px(this, 120), CommonUtils.dip2px(this, 80)).centerCrop().into(mColumnLogo);
        }
        mColumnDesc.setText(columnInfo.getColumnDescription());

        MusicService.startService(this);
        Intent bindIntent = new Intent(this, MusicService.class);
        // With flags 0 the bind does not create the service, so onServiceConnected fires only
        // while MusicService is running; the service is started on the line above for that reason.
        bindService(bindIntent, connection, 0);

        IntentFilter filter = new IntentFilter("cylario.broadcast.audioplayer");
        // The receiver stays registered for the whole life of the activity and is removed in
        // onDestroy.
        registerReceiver(updateAudioplayerReceiver, filter);
    }

    private void initView() {

        mColumnLogo = (ImageView) findViewById(R.id.columnLogo);
        mColumnDesc = (TextView) findViewById(R.id.columnDesc);

        mListvView = (ListView) findViewById(R.id.list);

        mTitle = (TextView) findViewById(R.id.title);
    }

    public int getDrawResourceID(String resourceName) {
        Resources res = getResources();
        int picid = res.getIdentifier(resourceName, "drawable", getPackageName());
        return picid;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        // The receiver and binding registered in initData are released here, before the base class
        // tears the activity down.
        unregisterReceiver(updateAudioplayerReceiver);
        unbindService(connection);
        super.onDestroy();
    }

    /**
     * Runs the network call and JSON parse in the background and keeps the parsed object in jo.
     * Its Boolean result only reports whether those steps succeeded, and onPostExecute on the UI
     * thread turns jo into list items.
     */
    private class GetColumnDetails extends AsyncTask<String, Integer, Boolean> {

        JSONObject jo = null;

        @Override
        protected void onPreExecute() {
            Log.i(TAG, "onPreExecute() called");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Log.i(TAG, "doInBackground(Params... params) called");
            // The column ID arrives as a decimal string, built by the "" + getColumnID()
            // concatenation in onServiceConnected.
            String columnID = params[0];

            boolean b = false;

            HttpClient httpClient = null;
            try {

                String url = "http://" + ServerInfo.serviceIP + ServerInfo.getColumnDetails;

                httpClient = new DefaultHttpClient();

                // Only the connect timeout (10 s) is set here.
                httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);

                // 发起Post请求
                HttpPost httpPost = new HttpPost(url);

                List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                parameters.add(new BasicNameValuePair("tvColumn_id", columnID));

                // The body is form-encoded in UTF-8 and carries the single field tvColumn_id.
                httpPost.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));

                // 发出请求
                HttpResponse httpResponse = httpClient.execute(httpPost);

                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    byte[] result = EntityUtils.toByteArray(httpResponse.getEntity());
                    // The body is decoded as UTF-8; a body that is not a JSON object throws here,
                    // and the catch below turns that into false.
                    jo = new JSONObject(new String(result, "utf-8"));

                    b = true;
                } else {
                    b = false;
                }

                // Releases the client's connections once the response body has been read.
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
        protected void onPostExecute(final Boolean result) {
            Log.i(TAG, "onPostExecute(Result result) called");

            // false covers both a non-200 status and any exception thrown during the request or
            // parse.
            if (!result) {
                Toast.makeText(DianboAudioListActivity.this, "获取点播列表失败", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // Any code other than "success" shows the same failure toast; a missing "code"
                    // makes getString throw, which lands in the parse-error toast instead.
                    if (jo != null && jo.getString("code").equals("success")) {
                        ArrayList<ProgramInfo> programInfoList = new ArrayList<>();

                        // 获取返回的数据
                        JSONArray jsonArray = jo.getJSONArray("data");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jobj = jsonArray.getJSONObject(i);
                            ProgramInfo pi = new ProgramInfo();
                            // A missing id falls back to "-1" and becomes -1; a non-numeric id
                            // throws NumberFormatException, the whole list is dropped, and
                            // "解析数据异常" is shown.
                            pi.setProgramID(Integer.parseInt(jobj.optString("programesHistory_id", "-1")));
                            pi.setProgramLogo(jobj.optString("programesHistory_logo", null));
                            pi.setProgramName(jobj.optString("programesHistory_name", null));
                            pi.setProgramClickTimes(jobj.optString("programesHistory_click_traffic", null));
                            pi.setProgramUrl(jobj.optString("programesHistory_url", null));
                            programInfoList.add(pi);
                        }
                        // On a later load, such as after a reconnect, the existing adapter gets
                        // the new list, and the click listener set on the first load is kept.
                        if(mAudioListAdapter != null){
                            mAudioListAdapter.setData(programInfoList);
                            mAudioListAdapter.notifyDataSetChanged();
                        }else{
                            mAudioListAdapter = new DianboAudioListViewAdapter(DianboAudioListActivity.this, programInfoList, myBinder);
                            mListvView.setAdapter(mAudioListAdapter);
                            mListvView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // First clears every playing flag, then sets only the tapped
                                    // row's flag. For example, if row 0 was playing and row 2 is
                                    // tapped, row 0 ends false and row 2 true.
                                    ArrayList<ProgramInfo> programInfos = (ArrayList<ProgramInfo>) mAudioListAdapter.getData();
                                    for(int i=0;i<programInfos.size();i++){
                                        if(programInfos.get(i).isPlaying()){
                                            programInfos.get(i).setPlaying(false);
                                        }
                                    }

                                    Intent intent = new Intent(DianboAudioListActivity.this, FMLivingActivity.class);
                                    programInfos.get(position).setPlaying(true);
                                    // The whole list goes to FMLivingActivity as a single extra
                                    // under "ProgramInfos", with the tapped item's flag already
                                    // set.
                                    intent.putExtra("ProgramInfos",  programInfos );
                                    DianboAudioListActivity.this.startActivity(intent);
                                }
                            });
                        }
                    }else {
                        Toast.makeText(DianboAudioListActivity.this, "获取点播列表失败", Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception exp){
                    Toast.makeText(DianboAudioListActivity.this, "解析数据异常", Toast.LENGTH_SHORT).show();
                }
            }

        }

    }

    /**
     * The fully qualified class name, used as the log tag by every Log.i call in GetColumnDetails.
     */
    public static final String TAG = DianboAudioListActivity.class.getName();

}
