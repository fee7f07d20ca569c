/*
 * Lists point-history entries, one row per IntegralDetail. Each row shows a sentence built from
 * the entry's type and points, plus its creation time. Rows are recycled through a ViewHolder kept
 * in the row's tag. setData only swaps the list reference, so callers must call
 * notifyDataSetChanged to redraw.
 */
package com.cylario.software.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylario.software.entity.IntegralDetail;
import com.cylario.software.jx.R;

import java.util.List;

public class MyIntegralListAdapter extends BaseAdapter implements View.OnClickListener {
	
	public static final String TAG = null;

	private Context mContext;
	
	private List<IntegralDetail> mIntegralDetails;
	
	public MyIntegralListAdapter(Context context,List<IntegralDetail> integralDetails){
		mIntegralDetails = integralDetails;
		mContext = context;
	}
	
	public void setData(List<IntegralDetail> integralDetails){
		mIntegralDetails = integralDetails;
	}

	@Override
	public int getCount() {
		return mIntegralDetails.size();
	}

	@Override
	public IntegralDetail getItem(int position) {
		return mIntegralDetails.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position serves as the id, so ids shift when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout rl = null;
		ViewHolder vh = null;
		// A reused row brings its holder as its tag, so findViewById runs only once per inflated
		// row.
		if (convertView != null) {
			rl = (RelativeLayout) convertView;
			vh = (ViewHolder) rl.getTag();
		} else {
			vh = new ViewHolder();
			rl = (RelativeLayout) LayoutInflater.from(mContext).inflate(
					R.layout.myintegral_item, parent, false);
			vh.content = (TextView) rl.findViewById(R.id.content);
			vh.time = (TextView) rl.findViewById(R.id.time);
		}
		IntegralDetail integralDetail = mIntegralDetails.get(position);
		// Joins the type, the literal 获得, the points and 积分 with no spaces: type "签到" with 5
		// points gives "签到获得5积分".
		vh.content.setText(integralDetail.getType()+"获得"+integralDetail.getPoints()+"积分");
		vh.time.setText(integralDetail.getCreate_at());
		rl.setTag(vh);

		return rl;
	}

	@Override
	public void onClick(View v) {
		// The switch has only a default branch, so a click does nothing; nothing in this adapter
		// registers it as a listener.
		switch (v.getId()) {
		default:
			break;
		}
	}

	private class ViewHolder {
		TextView content;
		TextView time;
	}
}
