/*
 * Renders each ChannelInfo as a row with a logo image and two text lines. Inflated rows are reused
 * through a ViewHolder kept in the row's tag. setData only swaps the list reference, so the list
 * redraws only after the caller invokes notifyDataSetChanged.
 */
package com.cylario.software.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylario.software.entity.ChannelInfo;
import com.cylario.software.jx.R;
import com.cylario.software.utils.CommonUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 直播频道列表：台标、频道名、正在播出的节目
 */
public class ChannelListAdapter extends BaseAdapter {
	private List<ChannelInfo> mChannelInfos;
	private Context mContext;

	public ChannelListAdapter(Context context, List<ChannelInfo> channelInfos) {
		mContext = context;
		mChannelInfos = channelInfos;
	}

	public void setData(List<ChannelInfo> channelInfos) {
		mChannelInfos = channelInfos;
	}

	@Override
	public int getCount() {
		return mChannelInfos.size();
	}

	@Override
	public ChannelInfo getItem(int position) {
		return mChannelInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout ll;
		ViewHolder vh;
		// A recycled row already carries the ViewHolder created when it was inflated, so
		// findViewById runs once per row, not on every bind.
		if (convertView != null) {
			ll = (LinearLayout) convertView;
			vh = (ViewHolder) ll.getTag();
		} else {
			// Passing parent with attachToRoot false gives the row layout params from the list
			// without adding it to the list directly.
			ll = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_channel_list, parent, false);
			vh = new ViewHolder();
			vh.logo = (ImageView) ll.findViewById(R.id.logo);
			vh.channelName = (TextView) ll.findViewById(R.id.channelName);
			vh.programName = (TextView) ll.findViewById(R.id.programName);
			ll.setTag(vh);
		}
		ChannelInfo channelInfo = mChannelInfos.get(position);
		// Rows with an empty or null logo URL skip the Picasso request. Otherwise the image is
		// resized to CommonUtils.dip2px(mContext, 60) on both sides and center-cropped into that
		// square.
		if (!TextUtils.isEmpty(channelInfo.getChannelLogo())) {
			Picasso.with(mContext).load(channelInfo.getChannelLogo())
					.resize(CommonUtils.dip2px(mContext, 60), CommonUtils.dip2px(mContext, 60)).centerCrop().into(vh.logo);
		}
		vh.channelName.setText(channelInfo.getChannelName());
		vh.programName.setText(channelInfo.getProgramName());
		return ll;
	}

	private class ViewHolder {
		ImageView logo;
		TextView channelName;
		TextView programName;
	}
}
