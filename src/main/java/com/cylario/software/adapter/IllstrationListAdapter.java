/*
 * Binds a list of illustration sets, each row showing a logo, a title, the picture count and the
 * comment count. Rows are recycled through a holder kept in each row's tag. Each bind overwrites
 * every shown field, so no value from a recycled row survives.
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

import com.cylario.software.entity.IllstrationInfo;
import com.cylario.software.jx.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class IllstrationListAdapter extends BaseAdapter {
	private List<IllstrationInfo> mIllstrations = null;
	private Context mContext;

	public IllstrationListAdapter(Context context, List<IllstrationInfo> illstrations){
		mIllstrations = illstrations;
		mContext = context;
	}
	
	/**
	 * Only swaps the reference; nothing here triggers a redraw.
	 */
	public void setData(List<IllstrationInfo> illstrations){
		mIllstrations = illstrations;
	}

	@Override
	public int getCount() {
		return mIllstrations.size();
	}

	@Override
	public IllstrationInfo getItem(int position) {
		return mIllstrations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout ll;
		ViewHolder vh;
		// A recycled row already holds its view references in its tag, so lookups happen only on
		// first inflation.
		if (convertView != null) {
			ll= (RelativeLayout)convertView;
			vh=(ViewHolder)ll.getTag();
		}else {
			vh=new ViewHolder();
			ll= (RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.illstration_item, parent, false);
			vh.logo = (ImageView)ll.findViewById(R.id.logo);
			vh.title = (TextView)ll.findViewById(R.id.title);
			vh.total = (TextView)ll.findViewById(R.id.total);
			vh.comment = (TextView)ll.findViewById(R.id.comment);
		}
		IllstrationInfo illstrationInfo = mIllstrations.get(position);
		// The logo loads only when its URL is non-empty; otherwise a recycled row drops its earlier
		// logo and pending load.
		if(!TextUtils.isEmpty(illstrationInfo.getLogo())){
			Picasso.with(mContext)
					.load(illstrationInfo.getLogo())
					.into(vh.logo);
		}else{
			Picasso.with(mContext).cancelRequest(vh.logo);
			vh.logo.setImageDrawable(null);
		}

		vh.title.setText(illstrationInfo.getTitle());
		// Counts are appended to fixed labels, so a total of 12 shows 12张图 and a comment total of
		// 3 shows 3人评论.
		vh.total.setText( illstrationInfo.getTotal() + "张图");
		vh.comment.setText(illstrationInfo.getCoTotal() + "人评论");
		ll.setTag(vh);
		return ll;
	}

	private  class ViewHolder{
		ImageView logo;
		TextView title;
		TextView total;
		TextView comment;
	}

}
