/*
 * Fetches the data-plan packages from the server and shows them in a grid where one cell at a time
 * is marked as selected. onCreate wires the grid's tap handler and starts a GetFlowList task with
 * the list URL. Its onPostExecute turns the JSON array into FlowInfo objects and installs a new
 * adapter. After that, a tap only moves the adapter's selected position and redraws the grid.
 */
package com.cylario.software.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.cylario.software.adapter.FlowGridViewAdapter;
import com.cylario.software.entity.FlowInfo;
import com.cylario.software.jx.R;
import com.cylario.software.network.GetListTask;
import com.cylario.software.utils.ServerInfo;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 流量充值：流量包列表，单选
 */
public class FlowRechargeActivity extends Activity implements View.OnClickListener {
	private GridView mGridView;
	/**
	 * Null until the list task delivers its array. The grid's tap handler uses it, and the grid
	 * has no cells to tap before it is set.
	 */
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
				// Forces every cell to redraw, so the cell that was selected before loses its mark
				// and the tapped one gains it.
				mAdapter.notifyDataSetChanged();
			}
		});
		new GetFlowList().executeOnExecutor(Executors.newSingleThreadExecutor(), "http://" + ServerInfo.serviceIP + ServerInfo.getFlowList);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	private class GetFlowList extends GetListTask {
		@Override
		protected void onPostExecute(JSONArray ja) {
			// Null is GetListTask's failure signal; an empty array instead gives an empty grid
			// with no toast.
			if (ja == null) {
				Toast.makeText(FlowRechargeActivity.this, "获取流量包失败", Toast.LENGTH_SHORT).show();
				return;
			}
			ArrayList<FlowInfo> flows = new ArrayList<FlowInfo>();
			for (int i = 0; i < ja.length(); i++) {
				JSONObject item = ja.optJSONObject(i);
				FlowInfo flow = new FlowInfo();
				// Each package keeps only these two fields, as strings; a missing key becomes an
				// empty string.
				flow.setP(item.optString("p"));
				flow.setInprice(item.optString("inprice"));
				flows.add(flow);
			}
			mAdapter = new FlowGridViewAdapter(FlowRechargeActivity.this, flows);
			mGridView.setAdapter(mAdapter);
		}
	}
}
