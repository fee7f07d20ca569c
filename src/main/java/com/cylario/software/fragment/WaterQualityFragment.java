/*
 * Shows water-quality readings for one river basin, whose name arrives as the fragment's "river"
 * argument. onCreateView binds the views, shows the name as the title and picks a background image
 * for the basin. It then starts GetWaterQuality on its own single-thread executor. That task posts
 * the name as a UTF-8 form field to the server and keeps the parsed JSON reply in its jo field.
 * Back on the UI thread, it turns each element of the reply's "data" array into a WaterQualityInfo
 * for the expandable list's adapter, or shows a toast on failure.
 */
package com.cylario.software.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylario.software.adapter.WaterQualityListAdapter;
import com.cylario.software.entity.WaterQualityInfo;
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
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaterQualityFragment extends Fragment implements View.OnClickListener{
	public static final String TAG = WaterQualityFragment.class.getName();
	private ExpandableListView mListView = null;
	private WaterQualityListAdapter mAdapter;
	private LinearLayout mRoot;
	private TextView mTitle;
	/**
	 * Basin name from the arguments. setBackground reads it, and the background task sends it as
	 * the "river" form value, so it must be set before either runs.
	 */
	private String mRiver;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_waterquality, container, false);
		mListView = (ExpandableListView)view.findViewById(R.id.expandablelistview);
		mRoot = (LinearLayout) view.findViewById(R.id.root);
		mTitle = (TextView) view.findViewById(R.id.title);
		// getArguments() must hold a "river" string. A missing bundle throws here, and a null name
		// would make the equals calls in setBackground throw.
		mRiver = getArguments().getString("river");
		mTitle.setText(mRiver);
		setBackground();
		// The task starts only after mRiver is assigned, because doInBackground reads that field
		// from a worker thread.
		GetWaterQuality gwq = new GetWaterQuality();
		gwq.executeOnExecutor(Executors.newSingleThreadExecutor());
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
    /**
     * Compares the basin name against fixed names in order and applies the first matching
     * drawable. A name that matches none leaves the layout's own background in place.
     */
    private void setBackground() {
    	if(mRiver.equals("淮河流域")){
    		mRoot.setBackgroundResource(R.drawable.huaihe);
    	}else if(mRiver.equals("长江流域")){
    		mRoot.setBackgroundResource(R.drawable.changjiang);
    	}else if(mRiver.equals("长江流域")){
    		mRoot.setBackgroundResource(R.drawable.changjiang);
    	}else if(mRiver.equals("太湖流域")){
    		mRoot.setBackgroundResource(R.drawable.taihu);
    	}else if(mRiver.equals("松花江流域")){
    		mRoot.setBackgroundResource(R.drawable.songhuajiang);
    	}else if(mRiver.equals("黄河流域")){
    		mRoot.setBackgroundResource(R.drawable.huanghe);
    	}else if(mRiver.equals("巢湖流域")){
    		mRoot.setBackgroundResource(R.drawable.caohu);
    	}else if(mRiver.equals("东南诸河")){
    		mRoot.setBackgroundResource(R.drawable.dongnan);
    	}else if(mRiver.equals("辽河流域")){
    		mRoot.setBackgroundResource(R.drawable.liaohe);
    	}else if(mRiver.equals("珠江流域")){
    		mRoot.setBackgroundResource(R.drawable.zhujiang);
    	}else if(mRiver.equals("海河流域")){
    		mRoot.setBackgroundResource(R.drawable.haihe);
    	}else if(mRiver.equals("滇池流域")){
    		mRoot.setBackgroundResource(R.drawable.dianchi);
    	}else if(mRiver.equals("西南诸河")){
    		mRoot.setBackgroundResource(R.drawable.xinan);
    	}
	}
	
	@Override
	public void onClick(View v) {
	}
	
	private class GetWaterQuality extends AsyncTask<Void, Integer, Boolean> {
		/**
		 * Written by doInBackground and read by onPostExecute. AsyncTask runs these two in that
		 * order, so the UI thread sees the parsed reply.
		 */
		private JSONObject jo;

		@Override
		protected void onPreExecute() {
			Log.i(TAG, "onPreExecute() called");
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Log.i(TAG, "doInBackground(Params... params) called");
			try {
				String url = "http://" + ServerInfo.serviceIP+ ServerInfo.getRiverQuality;
		        HttpClient httpClient = new DefaultHttpClient();
				// 10000 ms, that is ten seconds, is the limit for establishing the connection.
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);// 设置连接超时
				HttpPost httpPost = new HttpPost(url);

				// 创建名/值组列表
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("river",mRiver));
				// 编码entity
				httpPost.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));

				HttpResponse httpResponse = httpClient.execute(httpPost);
				boolean res;
				// Any status other than 200 returns false without reading the body. A body that is
				// not valid JSON throws JSONException, which the catch below turns into false as
				// well.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					byte[] result = EntityUtils.toByteArray(httpResponse
							.getEntity());
					jo = new JSONObject(new String(result,"utf-8"));
					res = true;
				} else {
					res = false;
				}
				if (httpClient != null) {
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
			// 页面已离开时不再显示结果
			if(getActivity() == null){
				return;
			}
			if(!result){
				Toast.makeText(getActivity(), "获取水质量失败!", Toast.LENGTH_SHORT).show();
			}else{
				try {
					// res becomes true only after the JSONObject is built, so jo is set whenever
					// result is true.
					if(jo != null){
						// getJSONArray throws if "data" is absent or not an array, which leads to
						// the parse toast. optString returns "" for missing keys, so incomplete
						// records are still added. A two-element array yields two list entries in
						// the same order.
						JSONArray ja = jo.getJSONArray("data");
						List<WaterQualityInfo> list = new ArrayList<WaterQualityInfo>();
						for(int i=0;i<ja.length();i++){
							JSONObject obj = ja.getJSONObject(i);
							WaterQualityInfo wqi = new WaterQualityInfo();
							wqi.setName(obj.optString("name"));
							wqi.setPh(obj.optString("ph"));
							wqi.setPhquality(obj.optString("phquality"));
							wqi.setOxygen(obj.optString("oxygen"));
							wqi.setOxygenquality(obj.optString("oxygenquality"));
							wqi.setPermangan(obj.optString("permangan"));
							wqi.setPermanganquality(obj.optString("permanganquality"));
							wqi.setOrgacarbon(obj.optString("orgacarbon"));
							wqi.setOrgacarbonquality(obj.optString("orgacarbonquality"));
							wqi.setSection(obj.optString("section"));
							wqi.setTime(obj.optString("time"));
							
							list.add(wqi);
						}			
						// Each successful run builds a fresh adapter that replaces the list's
						// previous contents.
						mAdapter = new WaterQualityListAdapter(getActivity(),list);
						mListView.setAdapter(mAdapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "json解析异常", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
