/*
 * Lists program names and highlights the one currently playing, reading each ProgramInfo's playing
 * flag when its row is bound. Rows come from programlist_item01 and are recycled through a
 * ViewHolder kept in the row's tag. getData returns the same list object the adapter reads, so
 * changing a program's playing flag there and then calling notifyDataSetChanged recolours the
 * rows.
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

public class ProgramListAdapter01 extends BaseAdapter {

	private Context mContext;

	private List<ProgramInfo> mPrograms;

	public ProgramListAdapter01(Context context, List<ProgramInfo> programs) {
		mPrograms = programs;
		mContext = context;
	}

	public void setData(List<ProgramInfo> programs) {
		mPrograms = programs;
	}
	
	public List<ProgramInfo> getData(){
		return mPrograms;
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
		// Position is the id, so it only holds until the list is changed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout ll = null;
		ViewHolder vh = null;
		// A recycled row carries its holder as its tag, so the views are looked up only for fresh
		// rows.
		if (convertView != null) {
			ll = (LinearLayout) convertView;
			vh = (ViewHolder) ll.getTag();
		} else {
			vh = new ViewHolder();
			ll = (LinearLayout) LayoutInflater.from(mContext).inflate(
					R.layout.programlist_item01, parent, false);
			vh.playingIcon = (ImageView) ll.findViewById(R.id.playingIcon);
			vh.programName = (TextView) ll.findViewById(R.id.programName);
		}
		ProgramInfo programInfo = mPrograms.get(position);
		// Both branches set a colour because a recycled row may still carry the highlight of the
		// program it showed before.
		if(programInfo.isPlaying()){
			int color = mContext.getResources().getColor(R.color.bottomtext);
			vh.programName.setTextColor(color);
		}else{
			int color = mContext.getResources().getColor(R.color.black);
			vh.programName.setTextColor(color);
		}

		vh.programName.setText(programInfo.getProgramName());
		ll.setTag(vh);
		return ll;
	}

	private class ViewHolder {
		ImageView playingIcon;
		TextView programName;
	}
}
