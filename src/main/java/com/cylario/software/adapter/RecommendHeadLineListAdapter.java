/*
 * Shows a headline list in which the first item is drawn as a large featured row and every later
 * item as a smaller row, each with a title and a cropped picture loaded by Picasso.
 * getItemViewType picks the type from the position. getViewTypeCount reports two types, so the
 * list recycles each kind only into rows of the same kind. getView then inflates or reuses the
 * matching layout and holder before binding. The class also carries static dp and px converters.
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

import com.cylario.software.entity.NewsInfo;
import com.cylario.software.jx.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RecommendHeadLineListAdapter extends BaseAdapter {
	final int TYPE_ONE = 0;
	final int TYPE_TWO = 1;
	
	Context mContext;
	List<NewsInfo> mNewsInfos;
	LayoutInflater mInflater;

	public RecommendHeadLineListAdapter(Context context,List<NewsInfo> newsInfos) {
		mContext = context;
		mNewsInfos = newsInfos;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mNewsInfos.size();
	}
	
	@Override
	public int getItemViewType(int position) {
		// Only position 0 gets the featured layout; with an empty list, getView is never called.
		if(position==0){
			return TYPE_ONE;
		}
		return TYPE_TWO;
	}
	
	@Override
	public int getViewTypeCount() {
		// Two types mean the list keeps a separate recycle pool for each, so a convertView handed
		// to getView always has the holder class the cast below expects.
		return 2;
	}

	@Override
	public NewsInfo getItem(int position) {
		return mNewsInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderOne holderOne = null;
		ViewHolderOther holderOther = null;
		// The type decides the layout, the holder class and the picture size, so every switch
		// below branches on it.
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case TYPE_ONE:
				convertView = mInflater.inflate(R.layout.list_item_one, parent, false);
				holderOne = new ViewHolderOne();
				holderOne.title = (TextView) convertView.findViewById(R.id.title);
				holderOne.icon = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(holderOne);
				break;
			case TYPE_TWO:
				convertView = mInflater.inflate(R.layout.list_item_other, parent, false);
				holderOther = new ViewHolderOther();
				holderOther.title = (TextView) convertView.findViewById(R.id.title);
				holderOther.icon = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(holderOther);
				break;
			}

		} else {
			switch (type) {
			case TYPE_ONE:
				holderOne = (ViewHolderOne) convertView.getTag();
				break;
			case TYPE_TWO:
				holderOther = (ViewHolderOther) convertView.getTag();
				break;
			}
		}
		switch (type) {
		case TYPE_ONE:
			holderOne.title.setText(getItem(position).getNewsTitle());
			String logo = getItem(position).getNewsLogo();
			if(!TextUtils.isEmpty(logo)){
				// The featured picture is 160 by 120 dp, which is 320 by 240 px at density 2.0,
				// center-cropped to fill the box.
				Picasso.with(mContext).load(logo).resize(dip2px(mContext, 160), dip2px(mContext, 120)).centerCrop().into(holderOne.icon);
			} else {
				// a recycled row drops the earlier headline's picture and its pending load
				Picasso.with(mContext).cancelRequest(holderOne.icon);
				holderOne.icon.setImageDrawable(null);
			}
			break;
		case TYPE_TWO:
			holderOther.title.setText(getItem(position).getNewsTitle());
			logo = getItem(position).getNewsLogo();
			if(!TextUtils.isEmpty(logo)){
				// Regular rows use a smaller 120 by 80 dp picture; with an empty logo, the same
				// recycling reset as the featured row applies.
				Picasso.with(mContext).load(logo).resize(dip2px(mContext, 120), dip2px(mContext, 80)).centerCrop().into(holderOther.icon);
			} else {
				Picasso.with(mContext).cancelRequest(holderOther.icon);
				holderOther.icon.setImageDrawable(null);
			}
			break;
		}
		return convertView;
	}

	class ViewHolderOne {
		TextView title;
		ImageView icon;
	}

	class ViewHolderOther {
		TextView title;
		ImageView icon;

	}
	
    /** 
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
     */  
    public static int dip2px(Context context, float dpValue) {  
        // Adds 0.5 before the int cast to round to nearest: 80 dp at density 1.5 is 120.5, giving
        // 120 px.
        final float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (dpValue * scale + 0.5f);  
    }  
  
    /** 
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp 
     */  
    public static int px2dip(Context context, float pxValue) {  
        // Inverse of dip2px, rounding the same way: 240 px at density 2.0 gives 120.5, truncated
        // to 120 dp.
        final float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (pxValue / scale + 0.5f);  
    }  
}
