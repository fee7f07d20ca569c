/*
 * Fills a list of live scene entries, each row showing a logo, name, type, account and start time
 * from one SceneLivingInfo. getView takes a recycled row when it is given one and reads its cached
 * views from the tag. Otherwise it inflates a new row and looks the views up once; either way it
 * then binds the entry at that position. setData swaps the backing list reference and sends no
 * change notification, so the caller has to trigger the redraw.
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

import com.cylario.software.entity.SceneLivingInfo;
import com.cylario.software.jx.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/*
* 现场直播适配器
* */
public class SceneLivingListAdapter extends BaseAdapter {

	private List<SceneLivingInfo> mSceneLivings;
	private Context mContext;
	
	public SceneLivingListAdapter(Context context, List<SceneLivingInfo> list) {
		mSceneLivings = list;
		mContext = context;
	}
	
	public void setData(List<SceneLivingInfo> list) {
		mSceneLivings = list;
	}
	
	@Override
	public int getCount() {
		return mSceneLivings.size();
	}

	@Override
	public SceneLivingInfo getItem(int position) {
		return mSceneLivings.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout ll;
		ViewHolder vh;
		if (convertView != null) {
			// The cast holds because every row this adapter returns is the RelativeLayout root of
			// sceneliving_item.
			ll = (RelativeLayout) convertView;
			vh = (ViewHolder) ll.getTag();
		} else {
			vh = new ViewHolder();
			ll = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.sceneliving_item, parent, false);
			vh.logo = (ImageView) ll.findViewById(R.id.logo);
			vh.name = (TextView) ll.findViewById(R.id.name);
			vh.type = (TextView) ll.findViewById(R.id.type);
			vh.account = (TextView) ll.findViewById(R.id.account);
			vh.startTime = (TextView) ll.findViewById(R.id.startTime);
		}

		SceneLivingInfo sceneLivingInfo = mSceneLivings.get(position);
		
		// A null or empty logo starts no load, and a recycled row drops its earlier logo and
		// pending load.
		if(!TextUtils.isEmpty(sceneLivingInfo.getLogo())) {
			Picasso.with(mContext).load(sceneLivingInfo.getLogo()).into(vh.logo);
		} else {
			Picasso.with(mContext).cancelRequest(vh.logo);
			vh.logo.setImageDrawable(null);
		}
		vh.name.setText(sceneLivingInfo.getName());
		vh.type.setText(sceneLivingInfo.getType());
		vh.account.setText(sceneLivingInfo.getAcount());
		vh.startTime.setText(sceneLivingInfo.getStart_time());
		
		// Storing the holder is needed only for a new row; for a reused row it puts back the same
		// object.
		ll.setTag(vh);

		return ll;
	}

	private class ViewHolder {
		ImageView logo;
		TextView name;
		TextView type;
		TextView account;
		TextView startTime;
	}
}
