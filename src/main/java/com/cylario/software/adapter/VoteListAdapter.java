/*
 * Shows votes as rows with a picture, name and status label, each taken from one VoteInfo. getView
 * reuses a recycled row with its tagged holder or inflates vote_item. It then loads the picture
 * through Picasso and turns the status code into a label. setData replaces the list reference.
 */
package com.cylario.software.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylario.software.entity.VoteInfo;
import com.cylario.software.jx.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class VoteListAdapter extends BaseAdapter {

	private List<VoteInfo> mVotes;
	private Context mContext;
	
	public VoteListAdapter(Context context, List<VoteInfo> list) {
		mVotes = list;
		mContext = context;
	}
	
	public void setData(List<VoteInfo> list) {
		mVotes = list;
	}
	
	@Override
	public int getCount() {
		return mVotes.size();
	}

	@Override
	public VoteInfo getItem(int position) {
		return mVotes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout ll;
		ViewHolder vh;
		// Rows that the list hands back carry the holder set at the end of this method.
		if (convertView != null) {
			ll = (RelativeLayout) convertView;
			vh = (ViewHolder) ll.getTag();
		} else {
			vh = new ViewHolder();
			ll = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.vote_item, parent, false);
			vh.logo = (ImageView) ll.findViewById(R.id.logo);
			vh.title = (TextView) ll.findViewById(R.id.title);
			vh.status = (TextView) ll.findViewById(R.id.status);
		}

		VoteInfo voteInfo = mVotes.get(position);
		// A null or empty logo starts no load and leaves the image view as it is.
		if(!TextUtils.isEmpty(voteInfo.getLogo())) {
			Picasso.with(mContext).load(voteInfo.getLogo()).into(vh.logo);
		}
		vh.title.setText(voteInfo.getName());
		// The status codes map as "0" to not started, "1" to in progress and "2" to finished; any
		// other code leaves the label text unchanged.
		if(voteInfo.getStatus().equals("0")) {
			vh.status.setText("未开始");
		} else if(voteInfo.getStatus().equals("1")) {
			vh.status.setText("进行中");
		} else if(voteInfo.getStatus().equals("2")) {
			vh.status.setText("已完成");
		}
		ll.setTag(vh);

		return ll;
	}

	private class ViewHolder {
		ImageView logo; //投票图片
		TextView title; //投票标题
		TextView status; //投票状态
	}
}
