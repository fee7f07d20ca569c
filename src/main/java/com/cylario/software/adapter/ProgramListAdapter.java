/*
 * Lists programs as rows of start time and name, one row per ProgramInfo. Rows come from
 * programlist_item and are recycled through a ViewHolder kept in the row's tag. setData only
 * replaces the list reference, so the caller must call notifyDataSetChanged afterwards.
 */
package com.cylario.software.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylario.software.entity.ProgramInfo;
import com.cylario.software.jx.R;

import java.util.List;

public class ProgramListAdapter extends BaseAdapter {

	private Context mContext;

	private List<ProgramInfo> mPrograms;

	public ProgramListAdapter(Context context, List<ProgramInfo> programs) {
		mPrograms = programs;
		mContext = context;
	}

	public void setData(List<ProgramInfo> programs) {
		mPrograms = programs;
	}

	@Override
	public int getCount() {
		return mPrograms.size();
	}

	@Override
	public ProgramInfo getItem(int position) {
		return mPrograms.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout ll = null;
		ViewHolder vh = null;
		// A reused row keeps its holder as its tag, so the lookups happen once per inflated row.
		if (convertView != null) {
			ll = (LinearLayout) convertView;
			vh = (ViewHolder) ll.getTag();
		} else {
			vh = new ViewHolder();
			ll = (LinearLayout) LayoutInflater.from(mContext).inflate(
					R.layout.programlist_item, parent, false);
			vh.ivPlay = (ImageView) ll.findViewById(R.id.play);
			vh.tvProgramStartTime = (TextView) ll.findViewById(R.id.startTime);
			vh.tvProgramName = (TextView) ll.findViewById(R.id.programName);
		}
		ProgramInfo programInfo = mPrograms.get(position);
		// Only the start time and name are bound; the play image keeps whatever the layout
		// defines.
		vh.tvProgramStartTime.setText(programInfo.getProgramStartTime());
		vh.tvProgramName.setText(programInfo.getProgramName());
		ll.setTag(vh);
		return ll;
	}

	private class ViewHolder {
		ImageView ivPlay;
		TextView tvProgramStartTime;
		TextView tvProgramName;
	}
}
