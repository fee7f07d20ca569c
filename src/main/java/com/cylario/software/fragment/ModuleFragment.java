/*
 * Fragment that lists all modules in an expandable list with every group opened, and starts
 * CustomModuleActivity when the edit control is tapped. The module data comes from
 * MainActivity.getAllModuleInfos and goes straight into ModuleListAdapter.
 */
package com.cylario.software.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.cylario.software.activity.CustomModuleActivity;
import com.cylario.software.activity.MainActivity;
import com.cylario.software.adapter.ModuleListAdapter;
import com.cylario.software.jx.R;

/**
 * 全部模块，按模块分类展示；可进入首页模块编辑
 */
public class ModuleFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_module, container, false);
		ExpandableListView listView = (ExpandableListView) view.findViewById(R.id.moduleList);
		// Reads MainActivity's static module data when the view is created, so the list shows
		// whatever that data held at that moment.
		ModuleListAdapter adapter = new ModuleListAdapter(getActivity(), MainActivity.getAllModuleInfos());
		listView.setAdapter(adapter);
		// Groups in an ExpandableListView start collapsed, so each one is expanded here. The loop
		// reads getGroupCount after setAdapter, so the count matches the data.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			listView.expandGroup(i);
		}
		view.findViewById(R.id.editModule).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Only the edit view is registered with this listener; any other id falls through the
		// switch and does nothing.
		switch (v.getId()) {
		case R.id.editModule:
			startActivity(new Intent(getActivity(), CustomModuleActivity.class));
			break;
		}
	}
}
