/*
 * Fetches a list of categories from the server when created and shows them as a grid. Tapping a
 * cell opens NumberPassCategoryActivity with that entry. NumberPass does the GET in the
 * background, then builds NumberPassInfo objects from the reply's "data" array and installs the
 * adapter on the main thread.
 */
package com.cylario.software.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.Toast;

import com.cylario.software.adapter.NumberPassGridViewAdapter;
import com.cylario.software.entity.NumberPassInfo;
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
import org.json.JSONObject;

public class NumberPassActivity extends Activity implements OnClickListener, OnItemClickListener {
	private GridView mGridView;
	private NumberPassGridViewAdapter mAdapter;
	
	public static final String TAG=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		setContentView(R.layout.activity_number_pass);
		initView();
		initData();
	}
	
	private void initData(){
		NumberPass np=new NumberPass();
		// Runs on its own single-thread executor rather than the default serial one.
		np.executeOnExecutor(Executors.newSingleThreadExecutor());
	}

	private void initView() {
		mGridView=(GridView) findViewById(R.id.gridView);
	}

	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Returns true only for an HTTP 200 whose body parsed as JSON into jo. A non-200 status or any
	 * exception gives false.
	 */
	private class NumberPass extends AsyncTask<Double, Integer, Boolean>{
		private JSONObject jo;
		@Override
		protected void onPreExecute() {
			Log.i(TAG, "onPreExecute() called");
		}
		@Override
		protected Boolean doInBackground(Double... params) {
			Log.i(TAG, "doInBackground(Params... params) called");
			Boolean b;
			try {
				String url = "http://" + ServerInfo.serviceIP + ServerInfo.numberPassLevel1 ;
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url);
				HttpResponse response = httpClient.execute(httpGet);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					byte[] result = EntityUtils.toByteArray(response.getEntity());
					jo=new JSONObject(new String(result, "utf-8"));
					b=true;
				}else{
					b=false;
				}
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
		protected void onPostExecute(Boolean result) {
			Log.i(TAG, "onPostExecute(Result result) called");
			// False covers both a failed request and a failed parse, and both show the network
			// toast.
			if (!result) {
				Toast.makeText(NumberPassActivity.this, "请检查网络是否连接正常", Toast.LENGTH_SHORT).show();
			}else{
				try {
					if (jo != null && jo.getString("code").equals("success")) {
						List<NumberPassInfo> numberPassInfos=new ArrayList<>();
						JSONArray ja=jo.getJSONArray("data");
						// Every element must have "name", "logo" and "id" strings. If any one is
						// missing, getString throws and the whole list is dropped in favour of the
						// JSON toast.
						for (int i = 0; i < ja.length(); i++) {
							NumberPassInfo mpi=new NumberPassInfo();
							mpi.setCategoryName(ja.getJSONObject(i).getString("name"));
							mpi.setCategoryLogo(ja.getJSONObject(i).getString("logo"));
							mpi.setId(ja.getJSONObject(i).getString("id"));
							numberPassInfos.add(mpi);
						}
						mAdapter=new NumberPassGridViewAdapter(NumberPassActivity.this, numberPassInfos);
						mGridView.setAdapter(mAdapter);
						// The item listener is registered only once the adapter exists, so
						// onItemClick never sees a null mAdapter.
						mGridView.setOnItemClickListener(NumberPassActivity.this);
						
					}else{
						// A reply that parses but whose code is not "success" shows this toast and
						// leaves the grid empty.
						Toast.makeText(NumberPassActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(NumberPassActivity.this, "JSON解析异常", Toast.LENGTH_SHORT).show();
				}
				
			
			}
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the same list built in onPostExecute.
		NumberPassInfo mpi=mAdapter.getItem(position);
		Intent intent=new Intent(NumberPassActivity.this, NumberPassCategoryActivity.class);
		// The whole NumberPassInfo travels under the "NumberPassInfo" key, so the category screen
		// gets name, logo and id together.
		intent.putExtra("NumberPassInfo", mpi);
		startActivity(intent);
	}

}
