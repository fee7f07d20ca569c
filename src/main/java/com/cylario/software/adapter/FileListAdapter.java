/*
 * Shows each File in a list by its name alone, in a single TextView per row. Rows are recycled by
 * reusing convertView, and setData replaces the backing list without notifying the view.
 */
package com.cylario.software.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylario.software.jx.R;

import java.io.File;
import java.util.List;

/**
 * 文件选择列表：文件夹和 .mp4 文件，每行显示名称
 */
public class FileListAdapter extends BaseAdapter {
	private List<File> mFiles;
	private Context mContext;

	public FileListAdapter(Context context, List<File> files) {
		mContext = context;
		mFiles = files;
	}

	public void setData(List<File> files) {
		mFiles = files;
	}

	@Override
	public int getCount() {
		return mFiles.size();
	}

	@Override
	public File getItem(int position) {
		return mFiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates a row only when no recycled one is offered. The name TextView is then
			// looked up by id on every bind, since no holder is kept.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_file_list, parent, false);
		}
		File f = mFiles.get(position);
		// 文件夹名后加 "/" 以区分文件
		((TextView) convertView.findViewById(R.id.name)).setText(f.isDirectory() ? f.getName() + "/" : f.getName());
		return convertView;
	}
}
