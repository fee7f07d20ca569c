/*
 * Lists the consult items that the launching screen passed as a serialized ArrayList under
 * "ConsultInfos". Tapping a row opens ConsultDetailsActivity with that row's item as
 * "ConsultInfo". Nothing is fetched here: the list shows exactly what the intent carried.
 */
package com.cylario.software.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cylario.software.adapter.ConsultListAdapter;
import com.cylario.software.entity.ConsultInfo;
import com.cylario.software.jx.R;

import java.util.ArrayList;

/**
 * 问政列表：显示问政首页传来的全部问政 (extra "ConsultInfos")
 */
public class ConsultListActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_consult_list);
		findViewById(R.id.back).setOnClickListener(this);
		// The adapter is final so that the click listener below can fetch rows from it by
		// position. The extra is cast straight to ArrayList<ConsultInfo>.
		final ConsultListAdapter adapter = new ConsultListAdapter(this,
				(ArrayList<ConsultInfo>) getIntent().getSerializableExtra("ConsultInfos"));
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent(ConsultListActivity.this, ConsultDetailsActivity.class);
				it.putExtra("ConsultInfo", adapter.getItem(position));
				startActivity(it);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}
}
