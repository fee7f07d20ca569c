/*
 * Loads city pollution data once when the screen opens and shows it in an expandable list, one
 * group per company with its monitoring sites as children. An AsyncTask does an Apache HttpClient
 * GET on a fresh single-thread executor and keeps the parsed JSON object. It returns true only for
 * a 200 response that parses. The JSON is then mapped to CityPollutionInfo and PollutionInfo
 * objects on the UI thread in onPostExecute and handed to CityPollutionListAdapter. Any failure
 * shows a toast.
 */
package com.cylario.software.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cylario.software.adapter.CityPollutionListAdapter;
import com.cylario.software.entity.CityPollutionInfo;
import com.cylario.software.entity.PollutionInfo;
import com.cylario.software.jx.R;
import com.cylario.software.utils.ServerInfo;

import java.util.ArrayList;
import java.util.List;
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

public class CityPollutionActivity extends FragmentActivity {

	public static final String TAG = CityPollutionActivity.class.getName();

	private ExpandableListView mListView;

	private TextView mTitle;

	private CityPollutionListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_citypollution);
		initView();
		initData();
	}

	private void initData() {
		GetPollution gp = new GetPollution();
		// The task runs on its own new executor rather than AsyncTask's default shared serial one.
		gp.executeOnExecutor(Executors.newSingleThreadExecutor(), new Void[0]);
	}

	private void initView() {
		mListView = (ExpandableListView) this.findViewById(R.id.expandablelistview);
		mTitle = (TextView) this.findViewById(R.id.title);
		mTitle.setText("济宁市");
	}

	private class GetPollution extends AsyncTask<Void, Integer, Boolean> {

		/**
		 * Set in doInBackground and read in onPostExecute; AsyncTask makes the background write
		 * visible to the UI thread.
		 */
		private JSONObject jo;

		@Override
		protected void onPreExecute() {
			Log.i(TAG, "onPreExecute() called");
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Log.i(TAG, "doInBackground(Params... params) called");
			boolean result = false;

			HttpClient httpClient = null;
			try {
				String path = ServerInfo.serviceIP + ServerInfo.getPollution;
				String url = "http://" + path;
				httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url);
				HttpResponse response = httpClient.execute(httpGet);
				// Any status other than 200 leaves result false and jo null, which leads to the
				// failure toast.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					byte[] byteresult = EntityUtils.toByteArray(response.getEntity());
					// The body is decoded as UTF-8 whatever charset the response declares.
					String entity = new String(byteresult, "utf-8");
					jo = new JSONObject(entity);
					result = true;
				}

			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			} finally {
				// The connection manager is shut down in every case, releasing the client's
				// connections after success or an exception.
				if(httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			}

			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {
			Log.i(TAG, "onProgressUpdate(Progress... progresses) called");
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Log.i(TAG, "onPostExecute(Result result) called");

			if (!result) {
				Toast.makeText(CityPollutionActivity.this, "获取城市污染信息失败!", Toast.LENGTH_SHORT).show();
			} else {
				try {
					if(jo != null) {
						JSONArray ja = jo.getJSONArray("data");
						List<CityPollutionInfo> list = new ArrayList<CityPollutionInfo>();
						CityPollutionInfo cpi = null;
						JSONObject obj = null;
						for(int i = 0; i < ja.length(); i++) {
							obj = ja.getJSONObject(i);
							cpi = new CityPollutionInfo();
							cpi.setName(obj.optString("EntName"));
							cpi.setLatitude(obj.optDouble("Lat"));
							cpi.setLongitude(obj.optDouble("Lon"));
							// A company without a "site" array throws here, which aborts the whole
							// parse and shows the JSON error toast.
							JSONArray arr = obj.getJSONArray("site");
							JSONObject jobj = null;
							PollutionInfo pi = null;
							for(int j = 0; j < arr.length(); j++) {
								jobj = arr.getJSONObject(j);
								JSONArray loads = jobj.optJSONArray("loads");
								// Sites with no loads are skipped, and only the first load entry
								// of each site is used; for example, a site with three readings
								// contributes just loads[0].
								if(loads != null && loads.length() > 0) {
									pi = new PollutionInfo();
									pi.setName(jobj.optString("Stname"));
									pi.setCod(loads.getJSONObject(0).optString("COD"));
									pi.setMonitorTime(loads.getJSONObject(0).optString("MonitorTime"));
									pi.setNh3(loads.getJSONObject(0).optString("NH3/N"));
									pi.setPh(loads.getJSONObject(0).optString("PH"));
									cpi.getPollutionInfo().add(pi);
								}
							}
							list.add(cpi);
						}
						// A new adapter is created each time, but the task runs only once from
						// onCreate.
						mAdapter = new CityPollutionListAdapter(CityPollutionActivity.this,list);
						mListView.setAdapter(mAdapter);
					} 
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CityPollutionActivity.this, "json解析异常", Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

}
