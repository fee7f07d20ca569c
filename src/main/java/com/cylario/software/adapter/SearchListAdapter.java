/*
 * Shows search results as rows with a thumbnail, title and publish time, each bound from one
 * SearchResultInfo at its list position. getView reuses a recycled row and its tagged holder, or
 * inflates searchresult_item and caches the lookups. It then loads the thumbnail through Picasso
 * or clears it. setData only replaces the list reference, so the caller must request the refresh
 * itself.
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

import com.cylario.software.entity.SearchResultInfo;
import com.cylario.software.jx.R;
import com.cylario.software.utils.CommonUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

/*
* 搜索列表适配器
* */
public class SearchListAdapter extends BaseAdapter implements View.OnClickListener {

	private List<SearchResultInfo> mSearchResultInfos;
	private Context mContext;
	
	public SearchListAdapter(Context context, List<SearchResultInfo> list) {
		mSearchResultInfos = list;
		mContext = context;
	}
	
	public void setData(List<SearchResultInfo> list) {
		mSearchResultInfos = list;
	}
	
	@Override
	public int getCount() {
		// The count comes straight from the current list, so a null list passed to the constructor
		// or to setData throws here.
		return mSearchResultInfos.size();
	}

	@Override
	public SearchResultInfo getItem(int position) {
		return mSearchResultInfos.get(position);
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
			vh = (ViewHolder) ll.getTag();
		} else {
			vh = new ViewHolder();
			ll = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.searchresult_item, parent, false);
			vh.logo = (ImageView) ll.findViewById(R.id.logo);
			vh.title = (TextView) ll.findViewById(R.id.title);
			vh.publishTime = (TextView) ll.findViewById(R.id.publishTime);
		}

		SearchResultInfo searchResultInfo = mSearchResultInfos.get(position);
		String logo = searchResultInfo.getLogo();
		if(!TextUtils.isEmpty(logo)) {
			// The thumbnail is scaled and center-cropped to 120 by 80 dp, turned into pixels by
			// CommonUtils.dip2px.
			Picasso.with(mContext).load(logo).resize(CommonUtils.dip2px(mContext, 120), CommonUtils.dip2px(mContext, 80)).centerCrop().into(vh.logo);
		} else {
			// a recycled row drops the earlier result's picture and its pending load
			Picasso.with(mContext).cancelRequest(vh.logo);
			vh.logo.setImageDrawable(null);
		}
		vh.title.setText(searchResultInfo.getTitle());
		vh.publishTime.setText(searchResultInfo.getPublishTime());
		// Tagging the row lets the next getView call that gets this row as convertView take the
		// holder back.
		ll.setTag(vh);

		return ll;
	}

	@Override
	public void onClick(View v) {
		
	}
	
	private class ViewHolder {
		ImageView logo;
		TextView title;
		TextView publishTime;
	}
}
