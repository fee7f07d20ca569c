/*
 * Binds a list of BaoliaoInfo entries to baoliao_item rows showing a user logo, account, creation
 * time and content, reusing recycled rows through a cached view holder. Logos are loaded from
 * their address by Picasso, and an entry with no logo gets the bundled head_icon.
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

import com.cylario.software.entity.BaoliaoInfo;
import com.cylario.software.jx.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MyBaoliaoListAdapter extends BaseAdapter {
	private List<BaoliaoInfo> mBaoliaos;
	private Context mContext;

	public MyBaoliaoListAdapter(Context context, List<BaoliaoInfo> baoliaos) {
		mBaoliaos = baoliaos;
		mContext = context;
	}

	/**
	 * Only swaps the list reference; the caller has to notify the adapter for the rows to change.
	 */
	public void setData(List<BaoliaoInfo> baoliaos) {
		mBaoliaos = baoliaos;
	}

	@Override
	public int getCount() {
		return mBaoliaos.size();
	}

	@Override
	public BaoliaoInfo getItem(int position) {
		return mBaoliaos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids shift whenever the list changes.
		return position;
	}

	/**
	 * Inflates baoliao_item and caches its views only when no recycled row is offered; every field
	 * is rewritten on each call because a reused row still shows its previous entry.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder vh;
		LinearLayout ll;
		if (convertView != null) {
			ll = (LinearLayout) convertView;
			vh = (ViewHolder) ll.getTag();
		} else {
			vh = new ViewHolder();
			ll = (LinearLayout) LayoutInflater.from(mContext).inflate(
					R.layout.baoliao_item, parent, false);
			vh.userLogo = (ImageView) ll.findViewById(R.id.userLogo);
			vh.account = (TextView) ll.findViewById(R.id.account);
			vh.dateTime = (TextView) ll.findViewById(R.id.dateTime);
			vh.content = (TextView) ll.findViewById(R.id.content);
		}

		BaoliaoInfo baoliaoInfo = mBaoliaos.get(position);
		// A null or empty logo address takes the default-icon branch.
		if (!TextUtils.isEmpty(baoliaoInfo.getUserLogo())) {
			// fit() scales the image to the ImageView's measured size, and loading into the same
			// view replaces any request still pending on it.
			Picasso.with(mContext).load(baoliaoInfo.getUserLogo()).fit().into(vh.userLogo);
		} else {
			// a recycled row drops the earlier logo and its pending load
			Picasso.with(mContext).cancelRequest(vh.userLogo);
			vh.userLogo.setImageResource(R.drawable.head_icon);
		}
		vh.account.setText(baoliaoInfo.getAcount());
		vh.dateTime.setText(baoliaoInfo.getCreateTime());
		vh.content.setText(baoliaoInfo.getContent());
		ll.setTag(vh);
		return ll;
	}

	private class ViewHolder {
		ImageView userLogo;
		TextView account;
		TextView dateTime;
		TextView content;
	}

}
