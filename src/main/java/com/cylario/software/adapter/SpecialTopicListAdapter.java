/*
 * Lists special topics, each row showing a picture, title and description from one
 * SpecialTopicInfo. getView recycles a row with its tagged holder, or inflates special_topic_item
 * and caches its three views, then binds the topic at that position. The picture loads through
 * Picasso at its natural size, or is cleared when the topic has no logo. setData replaces the list
 * reference without notifying the list view.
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

import com.cylario.software.entity.SpecialTopicInfo;
import com.cylario.software.jx.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 专题列表适配器
 */
public class SpecialTopicListAdapter extends BaseAdapter {

	private List<SpecialTopicInfo> mSpecialTopics;
	private Context mContext;
	
	public SpecialTopicListAdapter(Context context, List<SpecialTopicInfo> list) {
		mSpecialTopics = list;
		mContext = context;
	}
	
	public void setData(List<SpecialTopicInfo> list) {
		mSpecialTopics = list;
	}
	
	@Override
	public int getCount() {
		// The row count follows the current list size, so the list view sees a change only when it
		// asks again.
		return mSpecialTopics.size();
	}

	@Override
	public SpecialTopicInfo getItem(int position) {
		return mSpecialTopics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout ll;
		ViewHolder vh;
		if (convertView != null) {
			ll = (LinearLayout) convertView;
			// A recycled row already carries its holder, so findViewById runs only once for each
			// inflated row.
			vh = (ViewHolder) ll.getTag();
		} else {
			vh = new ViewHolder();
			ll = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.special_topic_item, parent, false);
			vh.logo = (ImageView) ll.findViewById(R.id.logo);
			vh.title = (TextView) ll.findViewById(R.id.title);
			vh.description = (TextView) ll.findViewById(R.id.description);
		}

		SpecialTopicInfo specialTopicInfo = mSpecialTopics.get(position);
		// TextUtils.isEmpty treats null and an empty string alike, so either one skips the load.
		if(!TextUtils.isEmpty(specialTopicInfo.getLogo())) {
			Picasso.with(mContext).load(specialTopicInfo.getLogo()).into(vh.logo);
		} else {
			// a recycled row drops the earlier topic's picture and its pending load
			Picasso.with(mContext).cancelRequest(vh.logo);
			vh.logo.setImageDrawable(null);
		}
		vh.title.setText(specialTopicInfo.getTitle());
		vh.description.setText(specialTopicInfo.getDes());
		ll.setTag(vh);

		return ll;
	}

	private class ViewHolder {
		ImageView logo; //专题图片
		TextView title; //专题标题
		TextView description; //专题描述
	}
}
