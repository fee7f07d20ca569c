/*
 * Binds NewsInfo items into rows of special_topic_news_item that show a picture, title, type and
 * comment count. getView reuses a recycled row and its tagged holder, or inflates a new one, then
 * binds the item it gets from getItem. setData swaps the list reference and leaves the refresh to
 * the caller.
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

import com.cylario.software.entity.NewsInfo;
import com.cylario.software.jx.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/*
* 专题新闻列表适配器
* */
public class SpecialTopicNewsListAdapter extends BaseAdapter {

	class ViewHolder {
		ImageView logo;
		TextView title;
		TextView type;
		TextView commentNumber;
	}
	
	Context mContext;
	List<NewsInfo> mNewsInfos;
	LayoutInflater mInflater;
	
	public SpecialTopicNewsListAdapter(Context context, List<NewsInfo> list) {
		mContext = context;
		mNewsInfos = list;
		mInflater = LayoutInflater.from(mContext);
	}
	
	public void setData(List<NewsInfo> newsInfos) {
		// Only the reference changes; rows already on screen keep their old bindings until the
		// list asks for views again.
		mNewsInfos = newsInfos;
	}
	
	@Override
	public int getCount() {
		return mNewsInfos.size();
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
		RelativeLayout ll;
		ViewHolder holder;
		// convertView is a row this adapter built earlier, so the cast and the tag read find the
		// RelativeLayout and the holder that were set below.
		if (convertView != null) {
			ll = (RelativeLayout) convertView;
			holder = (ViewHolder) ll.getTag();
		} else {
			holder = new ViewHolder();
			ll = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.special_topic_news_item, parent, false);
			
			holder.logo = (ImageView) ll.findViewById(R.id.logo);
			holder.title = (TextView) ll.findViewById(R.id.title);
			holder.type = (TextView) ll.findViewById(R.id.type);
			holder.commentNumber = (TextView) ll.findViewById(R.id.commentNumber);
		}
		
		// getItem reads the current list, so a position past its end throws
		// IndexOutOfBoundsException.
		NewsInfo news = getItem(position);
		// A null or empty logo skips Picasso entirely.
		if(!TextUtils.isEmpty(news.getNewsLogo())) {
			Picasso.with(mContext).load(news.getNewsLogo()).into(holder.logo);
		} else {
			// a recycled row drops the earlier news item's picture and its pending load
			Picasso.with(mContext).cancelRequest(holder.logo);
			holder.logo.setImageDrawable(null);
		}
		holder.title.setText(news.getNewsTitle());
		holder.type.setText(news.getNewsType());
		holder.commentNumber.setText(news.get_total());
		ll.setTag(holder);
		return ll;
	}
}
