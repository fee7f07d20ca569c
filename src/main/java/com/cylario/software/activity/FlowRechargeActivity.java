package com.cylario.software.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.cylario.software.adapter.FlowGridViewAdapter;
import com.cylario.software.entity.FlowInfo;
import com.cylario.software.jx.R;
import com.cylario.software.utils.ServerInfo;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 流量充值：流量包列表，单选
 */
public class FlowRechargeActivity extends Activity implements View.OnClickListener {
	private GridView mGridView;
	private FlowGridViewAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_flow_recharge);
		findViewById(R.id.back).setOnClickListener(this);
		mGridView = (GridView) findViewById(R.id.gridView);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 单选：选中点击的流量包并刷新
				mAdapter.setSelectItem(position);
				mAdapter.notifyDataSetChanged();
			}
		});
		new GetFlowList().executeOnExecutor(Executors.newSingleThreadExecutor());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	private class GetFlowList extends AsyncTask<Void, Integer, Boolean> {
		private ArrayList<FlowInfo> flows = new ArrayList<FlowInfo>();

		@Override
		protected Boolean doInBackground(Void... params) {
			HttpClient client = new DefaultHttpClient();
			try {
				HttpResponse response = client.execute(new HttpGet("http://" + ServerInfo.serviceIP + ServerInfo.getFlowList));
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					return false;
				}
				JSONObject jo = new JSONObject(new String(EntityUtils.toByteArray(response.getEntity()), "utf-8"));
				if (!jo.getString("code").equals("success")) {
					return false;
				}
				JSONArray ja = jo.getJSONArray("data");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject item = ja.getJSONObject(i);
					FlowInfo flow = new FlowInfo();
					flow.setP(item.optString("p"));
					flow.setInprice(item.optString("inprice"));
					flows.add(flow);
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				client.getConnectionManager().shutdown();
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				Toast.makeText(FlowRechargeActivity.this, "获取流量包失败", Toast.LENGTH_SHORT).show();
				return;
			}
			mAdapter = new FlowGridViewAdapter(FlowRechargeActivity.this, flows);
			mGridView.setAdapter(mAdapter);
		}
	}
}
