/*
 * Adapts a list of NewsInfo into rows showing a title and a center-cropped thumbnail, with the
 * layout chosen by getItemViewType. Because getItemViewType returns TYPE_TWO for every position,
 * every row is inflated from list_item_other and goes through the ViewHolderOther path with a 120
 * by 80 dp thumbnail. The holder is stored as the view's tag when the view is created and read
 * back when it is recycled. The class also carries static dp and px converters.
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

public class NewsListAdapter extends BaseAdapter {
	/**
	 * Values returned by getItemViewType; they pick both the layout to inflate and the holder
	 * class the tag is cast to.
	 */
	final int TYPE_ONE = 0;
	final int TYPE_TWO = 1;
	
	Context mContext;
	List<NewsInfo> mNewsInfos;
	LayoutInflater mInflater;

	public NewsListAdapter(Context context,List<NewsInfo> newsInfos) {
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
		return TYPE_TWO;
	}
	
	@Override
	public int getViewTypeCount() {
		return 1;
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
		// The type decides the layout, the holder class and the picture size, so it is computed
		// once and used by all three switches.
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
			// The cast must match the holder stored when the view was inflated; a view of another
			// type arriving here would throw ClassCastException.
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
				// The picture request is 160 by 120 dp, center-cropped so it fills the box without
				// distortion.
				Picasso.with(mContext).load(logo).resize(dip2px(mContext, 160), dip2px(mContext, 120)).centerCrop().into(holderOne.icon);
			}
			break;
		case TYPE_TWO:
			holderOther.title.setText(getItem(position).getNewsTitle());
			// logo was declared in the first case; a switch shares one scope, so this case assigns
			// it without redeclaring it.
			logo = getItem(position).getNewsLogo();
			if(!TextUtils.isEmpty(logo)){
				Picasso.with(mContext).load(logo).resize(dip2px(mContext, 120), dip2px(mContext, 80)).centerCrop().into(holderOther.icon);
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
        // Multiplies by screen density and adds 0.5 so the cast rounds to nearest: 120 dp at
        // density 1.5 gives 180.5, stored as 180 px.
        final float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (dpValue * scale + 0.5f);  
    }  
  
    /** 
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp 
     */  
    public static int px2dip(Context context, float pxValue) {  
        // Reverse of dip2px with the same rounding: 180 px at density 1.5 gives 120.5, truncated
        // to 120 dp.
        final float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (pxValue / scale + 0.5f);  
    }  
}
