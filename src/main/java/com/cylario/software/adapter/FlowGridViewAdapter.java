/*
 * Shows flow packages in a grid, each cell with a package value and its sale price. One item can
 * be marked selected through setSelectItem. The selection is stored on the items themselves, and
 * getView paints that cell with the selected background and every other cell with the unselected
 * one.
 */
package com.cylario.software.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylario.software.entity.FlowInfo;
import com.cylario.software.jx.R;

import java.util.List;

public class FlowGridViewAdapter extends BaseAdapter implements View.OnClickListener {
	private List<FlowInfo> mFlowInfo = null;
	private Context mContext;

	public FlowGridViewAdapter(Context context, List<FlowInfo> flowInfos){
		mFlowInfo = flowInfos;
		mContext = context;
	}
	
	public void setData(List<FlowInfo> flowInfos){
		mFlowInfo = flowInfos;
	}

	/**
	 * Clears every other item, so at most one stays selected; a position outside 0..size-1 leaves
	 * none selected. Views change only when getView next runs.
	 */
	public  void setSelectItem(int position){
		for(int i=0;i<mFlowInfo.size();i++){
			if(i== position){
				mFlowInfo.get(i).setSelected(true);
			}else{
				mFlowInfo.get(i).setSelected(false);
			}
		}
	}
	@Override
	public int getCount() {
		return mFlowInfo.size();
	}

	@Override
	public FlowInfo getItem(int position) {
		return mFlowInfo.get(position);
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
			ll= (LinearLayout)convertView;
			vh=(ViewHolder)ll.getTag();
		}else {
			vh = new ViewHolder();
			ll = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.flow_item, parent, false);
			vh.p = (TextView) ll.findViewById(R.id.p);
			vh.inprice=(TextView)ll.findViewById(R.id.inprice);
		}
		FlowInfo flowInfo = getItem(position);
		// Both branches set a background, so a recycled cell never keeps the previous item's
		// highlight.
		if(flowInfo.isSelected()){
			ll.setBackgroundResource(R.drawable.flow_selected);
		}else{
			ll.setBackgroundResource(R.drawable.flow_unselected);
		}
		vh.p.setText(flowInfo.getP());
		// The price follows a 售价: label, so a price of 10 shows 售价:10.
		vh.inprice.setText("售价:"+flowInfo.getInprice());



		ll.setTag(vh);
		return ll;
	}

	@Override
	public void onClick(View v) {

	}

	private  class ViewHolder{
		TextView p;
		TextView inprice;
	}

}
