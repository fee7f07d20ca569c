/*
 * Feeds a grid of categories, each cell showing a category logo and name from a NumberPassInfo.
 * Cells are recycled through a ViewHolder kept in the layout's tag. When a category has a logo
 * URL, Picasso loads it into a 30 dp square; otherwise the cell's image is cleared. setData only
 * replaces the list reference, so a redraw still needs notifyDataSetChanged.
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

import com.cylario.software.entity.NumberPassInfo;
import com.cylario.software.jx.R;
import com.cylario.software.utils.CommonUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NumberPassGridViewAdapter extends BaseAdapter implements View.OnClickListener {

	private Context mContext;
	
	private List<NumberPassInfo> mNumberPassInfo;
	
	public NumberPassGridViewAdapter(Context context,List<NumberPassInfo> numberPassInfos){
		mNumberPassInfo = numberPassInfos;
		mContext = context;
	}
	
	public void setData(List<NumberPassInfo> numberPassInfos){
		mNumberPassInfo = numberPassInfos;
	}

	@Override
	public int getCount() {
		return mNumberPassInfo.size();
	}

	@Override
	public NumberPassInfo getItem(int position) {
		return mNumberPassInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id equals the position, so it identifies a cell only until the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout ll = null;
		ViewHolder vh = null;
		// Recycled cells bring their holder as a tag, so findViewById runs only when a cell is
		// first inflated.
		if (convertView != null) {
			ll = (LinearLayout) convertView;
			vh = (ViewHolder) ll.getTag();
		} else {
			vh = new ViewHolder();
			ll = (LinearLayout) LayoutInflater.from(mContext).inflate(
					R.layout.numberpass_item, parent, false);
			vh.categoryLogo = (ImageView) ll.findViewById(R.id.categoryLogo);
			vh.categoryName = (TextView) ll.findViewById(R.id.categoryName);
		}
		NumberPassInfo numberPassInfo = getItem(position);
		String categoryLogo = numberPassInfo.getCategoryLogo();
		if(!TextUtils.isEmpty(categoryLogo)){
			// 30 dp becomes 60 px at density 2.0; centerCrop fills that square, cutting off the
			// overflowing side of a non-square logo.
			Picasso.with(mContext).load(categoryLogo).resize(CommonUtils.dip2px(mContext, 30), CommonUtils.dip2px(mContext, 30)).centerCrop().into(vh.categoryLogo);
		}else{
			// a recycled cell drops the earlier logo and its pending load
			Picasso.with(mContext).cancelRequest(vh.categoryLogo);
			vh.categoryLogo.setImageDrawable(null);
		}
		vh.categoryName.setText(numberPassInfo.getCategoryName());
		// Storing the holder on the cell lets its next reuse skip the lookups.
		ll.setTag(vh);
		
		return ll;
	}

	@Override
	public void onClick(View v) {
	}
	

	private class ViewHolder {
		ImageView categoryLogo;
		TextView categoryName;
	}
}
