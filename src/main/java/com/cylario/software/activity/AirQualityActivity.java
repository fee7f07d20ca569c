/*
 * Fetches air-quality JSON from the configured server over HTTP GET on a background thread and
 * fills the screen with the results. onCreate binds the views in initView, and then initData
 * starts GetAirQuality. doInBackground parses the response into the task's jo field and returns
 * whether the request succeeded. onPostExecute then reads jo on the UI thread. It fills the
 * current-city summary from citynow[0] and three monitoring-site rows from the first three
 * lastMoniData entries, and builds the list from lastTwoWeeks. The views must be bound before the
 * task finishes, because onPostExecute writes to them directly.
 */
package com.cylario.software.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cylario.software.jx.R;
import com.cylario.software.utils.ServerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AirQualityActivity extends Activity {

    /**
     * The fully qualified class name, used as the log tag by each task callback.
     */
    public static final String TAG = AirQualityActivity.class.getName();
    private TextView mAirQuality;
    private TextView mCity;
    private TextView mQualityIndex;
    /**
     * The 01, 02 and 03 suffixes match entries 0, 1 and 2 of the lastMoniData array in
     * onPostExecute.
     */
    private TextView mMonitorSite01;
    private TextView mMonitorSite02;
    private TextView mMonitorSite03;
    private TextView mAirquality01;
    private TextView mAirquality02;
    private TextView mAirquality03;
    private TextView mQualityIndex01;
    private TextView mQualityIndex02;
    private TextView mQualityIndex03;
    private TextView mPh01;
    private TextView mPh02;
    private TextView mPh03;
    private TextView mPd01;
    private TextView mPd02;
    private TextView mPd03;
    private TextView mP1001;
    private TextView mP1002;
    private TextView mP1003;
    /**
     * Shows one row per lastTwoWeeks entry through a SimpleAdapter.
     */
    private ListView mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //设置无标题
        setContentView(R.layout.activity_airquality);
        initView();
        initData();
    }

    private void initData() {
        //1.开启异步任务
        GetAirQuality gaq = new GetAirQuality();
        // A new single-thread executor is created for each call, so this task runs on its own
        // thread rather than on AsyncTask's default serial executor.
        gaq.executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    /**
     * Every view field is bound here; onPostExecute calls setText on them without null checks, so
     * this must run before the task completes.
     */
    private void initView() {
        mAirQuality = (TextView) findViewById(R.id.airQuality);
        mCity = (TextView) findViewById(R.id.city);
        mQualityIndex = (TextView) findViewById(R.id.qualityIndex);
        mMonitorSite01 = (TextView) findViewById(R.id.monitorSite01);
        mMonitorSite02 = (TextView) findViewById(R.id.monitorSite02);
        mMonitorSite03 = (TextView) findViewById(R.id.monitorSite03);
        mAirquality01 = (TextView) findViewById(R.id.airquality01);
        mAirquality02 = (TextView) findViewById(R.id.airquality02);
        mAirquality03 = (TextView) findViewById(R.id.airquality03);
        mQualityIndex01 = (TextView) findViewById(R.id.qualityIndex01);
        mQualityIndex02 = (TextView) findViewById(R.id.qualityIndex02);
        mQualityIndex03 = (TextView) findViewById(R.id.qualityIndex03);
        mPh01 = (TextView) findViewById(R.id.ph01);
        mPh02 = (TextView) findViewById(R.id.ph02);
        mPh03 = (TextView) findViewById(R.id.ph03);
        mPd01 = (TextView) findViewById(R.id.pd01);
        mPd02 = (TextView) findViewById(R.id.pd02);
        mPd03 = (TextView) findViewById(R.id.pd03);
        mP1001 = (TextView) findViewById(R.id.p1001);
        mP1002 = (TextView) findViewById(R.id.p1002);
        mP1003 = (TextView) findViewById(R.id.p1003);
        mList = (ListView) findViewById(R.id.list);
    }

    /**
     * A plain holder for one day's date, quality label and index as strings, matching the three
     * keys placed in each list row.
     */
    class AirQuality {
        String date;
        String airQuality;
        String qualityIndex;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getAirQuality() {
            return airQuality;
        }

        public void setAirQuality(String airQuality) {
            this.airQuality = airQuality;
        }

        public String getQualityIndex() {
            return qualityIndex;
        }

        public void setQualityIndex(String qualityIndex) {
            this.qualityIndex = qualityIndex;
        }
    }

    private class GetAirQuality extends AsyncTask<Void, Integer, Boolean> {
        /**
         * Written in doInBackground and read in onPostExecute; it stays null if the request fails
         * before parsing.
         */
        private JSONObject jo;

        @Override
        protected void onPreExecute() {
            Log.i(TAG, "onPreExecute() called");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Log.i(TAG, "doInBackground(Params... params) called");
            // The URL is built by plain concatenation. serviceIP must therefore hold the host,
            // plus the port if any, and getAirQuality must supply the path, including its leading
            // slash.
            String url = "http://" + ServerInfo.serviceIP + ServerInfo.getAirQuality;
            HttpClient httpClient = null;
            try {
                httpClient = new DefaultHttpClient();
                // 创建httpget
                HttpGet httpGet = new HttpGet(url);
                // 发送请求
                HttpResponse response = httpClient.execute(httpGet);
                // Stays false for any status other than 200, which makes onPostExecute show the
                // failure toast instead of touching the views.
                boolean res = false;
                // 判断是否请求成功
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    // 获取返回的字符串
                    byte[] result = EntityUtils.toByteArray(response.getEntity());
                    new String(result, "utf-8");
                    // The whole body is read as bytes and decoded as UTF-8 before parsing, so a
                    // body that is not a JSON object throws here and is caught below.
                    jo = new JSONObject(new String(result, "utf-8"));
                    res = true;
                }
                // 结束，释放httpClient
                if (httpClient != null) {
                    // Releases the client's connections once a response has been handled, whether
                    // or not it succeeded.
                    httpClient.getConnectionManager().shutdown();
                }
                return res;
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
            // result comes from doInBackground; false means no usable response.
            if (!result) {
                Toast.makeText(AirQualityActivity.this, "", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // Guards against a true result with no parsed object, so the views are left
                    // untouched in that case.
                    if (jo != null) {
                        // Only the first element of the result array is used; each lookup below
                        // starts again from this object.
                        JSONObject jobj = jo.getJSONArray("result").getJSONObject(0);

                        // The summary's city, quality and index all come from the first citynow
                        // entry.
                        String city = jobj.getJSONArray("citynow").getJSONObject(0).getString("city");
                        mCity.setText(city);

                        String airQuality = jobj.getJSONArray("citynow").getJSONObject(0).getString("quality");
                        mAirQuality.setText(airQuality + "");

                        String qualityIndex = jobj.getJSONArray("citynow").getJSONObject(0).getString("");
                        mQualityIndex.setText(qualityIndex + "");

                        // lastMoniData needs at least three entries. With fewer, getJSONObject(2)
                        // throws a JSONException, and views already set above keep their new text.
                        String monitorSite01 = jobj.getJSONArray("lastMoniData").getJSONObject(0).getString("city");
                        mMonitorSite01.setText(monitorSite01);

                        String monitorSite02 = jobj.getJSONArray("lastMoniData").getJSONObject(1).getString("city");
                        mMonitorSite02.setText(monitorSite02);

                        String monitorSite03 = jobj.getJSONArray("lastMoniData").getJSONObject(2).getString("city");
                        mMonitorSite03.setText(monitorSite03);

                        String airquality01 = jobj.getJSONArray("lastMoniData").getJSONObject(0).getString("quality");
                        mAirquality01.setText(airquality01);

                        String airquality02 = jobj.getJSONArray("lastMoniData").getJSONObject(1).getString("quality");
                        mAirquality02.setText(airquality02);

                        String airquality03 = jobj.getJSONArray("lastMoniData").getJSONObject(2).getString("quality");
                        mAirquality03.setText(airquality03);

                        String qualityIndex01 = jobj.getJSONArray("lastMoniData").getJSONObject(0).getString("");
                        mQualityIndex01.setText(qualityIndex01);

                        String qualityIndex02 = jobj.getJSONArray("lastMoniData").getJSONObject(1).getString("");
                        mQualityIndex02.setText(qualityIndex02);

                        String qualityIndex03 = jobj.getJSONArray("lastMoniData").getJSONObject(2).getString("");
                        mQualityIndex03.setText(qualityIndex03);

                        // PM2.5Hour and PM10Hour feed the ph and p10 rows, one value per site
                        // index 0 to 2.
                        String ph01 = jobj.getJSONArray("lastMoniData").getJSONObject(0).getString("PM2.5Hour");
                        mPh01.setText(ph01);

                        String ph02 = jobj.getJSONArray("lastMoniData").getJSONObject(1).getString("PM2.5Hour");
                        mPh02.setText(ph02);

                        String ph03 = jobj.getJSONArray("lastMoniData").getJSONObject(2).getString("PM2.5Hour");
                        mPh03.setText(ph03);

                        String pd01 = jobj.getJSONArray("lastMoniData").getJSONObject(0).getString("");
                        mPd01.setText(pd01);

                        String pd02 = jobj.getJSONArray("lastMoniData").getJSONObject(1).getString("");
                        mPd02.setText(pd02);

                        String pd03 = jobj.getJSONArray("lastMoniData").getJSONObject(2).getString("");
                        mPd03.setText(pd03);

                        String p1001 = jobj.getJSONArray("lastMoniData").getJSONObject(0).getString("PM10Hour");
                        mP1001.setText(p1001);

                        String p1002 = jobj.getJSONArray("lastMoniData").getJSONObject(1).getString("PM10Hour");
                        mP1002.setText(p1002);

                        String p1003 = jobj.getJSONArray("lastMoniData").getJSONObject(2).getString("PM10Hour");
                        mP1003.setText(p1003);

                        // Each lastTwoWeeks entry becomes one map whose keys match the from-array
                        // of the adapter below.
                        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                        JSONArray ja = jobj.getJSONArray("lastTwoWeeks");
                        // An empty lastTwoWeeks array yields an empty list, so the ListView shows
                        // no rows.
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject obj = ja.getJSONObject(i);
                            Map<String, String> map = new HashMap<>();
                            map.put("date", obj.getString("date"));
                            map.put("airQuality", obj.getString("quality"));
                            map.put("qualityIndex", obj.getString("") + "");
                            list.add(map);
                        }
                        //生成适配器的Item和动态数组对应的元素
                        SimpleAdapter sa = new SimpleAdapter(AirQualityActivity.this, list, R.layout.airquality_list_item, new String[]{"date","airQuality", "qualityIndex"}, new int[]{R.id.date, R.id.airQuality, R.id.qualityIndex});
                        //添加并且显示
                        mList.setAdapter(sa);
                    }
                } catch (JSONException e) {
                    // A missing key or wrong type anywhere stops the rest of the filling, so the
                    // screen may be partly updated when this toast appears.
                    e.printStackTrace();
                    Toast.makeText(AirQualityActivity.this, "", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}
