/*
 * Binds a list of ProgramInfo rows to a list view, giving the first row its own larger layout and
 * every later row a smaller one. getItemViewType splits rows by position. getViewTypeCount tells
 * the list there are two kinds, so it recycles views only within a kind. getView inflates or
 * reuses a row, caches its views in the matching holder and fills in the title and picture.
 * Pictures load through Picasso at a fixed dp size that dip2px turns into pixels.
 */
package com.cylario.software.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylario.software.entity.ProgramInfo;
import com.cylario.software.jx.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/*
* 热点视频适配器
* */
public class RecommendVideoListAdapter extends BaseAdapter {

	List<ProgramInfo> mProgramInfo;
	Context mContext;
	LayoutInflater mInflater;
	/**
	 * Holds the looked-up views of the first row, so that a recycled row skips findViewById.
	 */
	class ViewHolderOne {
		TextView title;
		ImageView icon;
	}
	class ViewHolderOther {
		TextView title;
		ImageView icon;
	}
	/**
	 * These are the row kinds; the list requires every value from getItemViewType to lie between 0
	 * and getViewTypeCount minus 1.
	 */
	final int TYPE_ONE = 0;
	final int TYPE_TWO = 1;
	
	public RecommendVideoListAdapter(Context context, List<ProgramInfo> list) {
		mContext = context;
		mProgramInfo = list;
		mInflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		return mProgramInfo.size();
	}
	
	@Override
	public int getItemViewType(int position) {
		// Only position 0 gets the first layout; with an empty list no row is asked for at all.
		if(position==0) {
			return  TYPE_ONE;
		} else {
			return TYPE_TWO;
		}
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public ProgramInfo getItem(int position) {
		return mProgramInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only the holder for this row's kind gets set; the other stays null and is never read on
		// that path.
		ViewHolderOne holder1 = null;
		ViewHolderOther holder2 = null;
		int type = getItemViewType(position);
        
		if (convertView == null) {
			switch (type) {
				case TYPE_ONE:
					convertView = mInflater.inflate(R.layout.list_item_one, parent, false);
					holder1 = new ViewHolderOne();
					holder1.title = (TextView) convertView.findViewById(R.id.title);
					holder1.icon = (ImageView) convertView.findViewById(R.id.icon);
					convertView.setTag(holder1);
				break;
				case TYPE_TWO:
					convertView = mInflater.inflate(R.layout.list_item_other, parent, false);
					holder2 = new ViewHolderOther();
					holder2.title = (TextView) convertView.findViewById(R.id.title);
					holder2.icon = (ImageView) convertView.findViewById(R.id.icon);
					convertView.setTag(holder2);
				break;
			}
			
		} else {
			// A reused convertView comes from a row of the same kind, so its tag casts to the
			// matching holder.
			switch (type) {
				case TYPE_ONE:
					holder1 = (ViewHolderOne) convertView.getTag();
				break;
				case TYPE_TWO:
					holder2 = (ViewHolderOther) convertView.getTag();
				break;
			}
		}

		switch (type) {
			case TYPE_ONE:
				holder1.title.setText(getItem(position).getProgramName());
				String logo = getItem(position).getProgramLogo();
				if(!TextUtils.isEmpty(logo)) {
					// The first row's picture is cropped to fill 160 by 120 dp, which at density
					// 2.0 is 320 by 240 pixels.
					Picasso.with(mContext).load(logo).resize(dip2px(mContext, 160), dip2px(mContext, 120)).centerCrop().into(holder1.icon);
				} else {
					// a recycled row drops the earlier program's picture and its pending load
					Picasso.with(mContext).cancelRequest(holder1.icon);
					holder1.icon.setImageDrawable(null);
				}
			break;
		
			case TYPE_TWO:
				holder2.title.setText(getItem(position).getProgramName());
				logo = getItem(position).getProgramLogo();
				if(!TextUtils.isEmpty(logo)) {
					Picasso.with(mContext).load(logo).resize(dip2px(mContext, 120), dip2px(mContext, 80)).centerCrop().into(holder2.icon);
				} else {
					Picasso.with(mContext).cancelRequest(holder2.icon);
					holder2.icon.setImageDrawable(null);
				}
            break;
		}
		return convertView;
	}
	
	/** 
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
	 */  
	public static int dip2px(Context context, float dpValue) {  
		// Adding 0.5 before the int cast rounds positive input to the nearest pixel: 120 dp at
		// density 1.5 gives 180.5, which casts to 180.
		final float scale = context.getResources().getDisplayMetrics().density;  
		return (int) (dpValue * scale + 0.5f);  
	}

	/** 
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp 
	 */  
	public static int px2dip(Context context, float pxValue) {  
		final float scale = context.getResources().getDisplayMetrics().density;  
		// Works as the inverse of dip2px with the same rounding: 100 px at density 1.5 gives
		// 66.67, plus 0.5, which casts to 67.
		return (int) (pxValue / scale + 0.5f);  
	}  
}
