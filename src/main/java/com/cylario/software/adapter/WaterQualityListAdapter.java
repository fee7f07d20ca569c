/*
 * Feeds an expandable list of water quality sites: each group row shows a site name and an expand
 * or collapse icon, and its single child row shows that same site's readings. Group and child both
 * resolve to the WaterQualityInfo at the group position, so expanding a group reveals the details
 * of the entry its header names. Both view methods reuse a recycled row through its tagged holder,
 * or inflate and cache a new one. setData swaps the list reference and sends no change
 * notification.
 */
package com.cylario.software.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylario.software.entity.WaterQualityInfo;
import com.cylario.software.jx.R;

import java.util.List;

/*
* 水质适配器
* */
public class WaterQualityListAdapter extends BaseExpandableListAdapter {

	private List<WaterQualityInfo> mWaterQualityInfos;
	private Context mContext;
	
	public WaterQualityListAdapter(Context context, List<WaterQualityInfo> list) {
		mWaterQualityInfos = list;
		mContext = context;
	}
	
	public void setData(List<WaterQualityInfo> list) {
		mWaterQualityInfos = list;
	}
	
	@Override
	public int getGroupCount() {
		return mWaterQualityInfos.size();
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group has exactly one child, so childPosition can only be 0.
		return 1;
	}
	
	@Override
	public WaterQualityInfo getGroup(int groupPosition) {
		return mWaterQualityInfos.get(groupPosition);
	}

	@Override
	public WaterQualityInfo getChild(int groupPosition, int childPosition) {
		// childPosition is ignored; the child is the group's own entry.
		return mWaterQualityInfos.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Packs the group and child positions into one id that stays distinct from the group ids
		// and from other groups' children.
		return super.getCombinedChildId(groupPosition, childPosition);
	}

	@Override
	public boolean hasStableIds() {
		// The ids come from positions, so they name the same entry only while the list keeps its
		// order.
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		RelativeLayout ll;
		GroupViewHolder vh;
		if (convertView != null) {
			ll = (RelativeLayout) convertView;
			vh = (GroupViewHolder) ll.getTag();
		} else {
			vh = new GroupViewHolder();
			ll = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.waterquality_group_item, parent, false);
			vh.ivExpand = (ImageView) ll.findViewById(R.id.isExpand);
			vh.tvName = (TextView) ll.findViewById(R.id.name);
		}

		// The icon is set on every bind because a recycled group row may carry the other state:
		// shrink_icon when open, expand_icon when closed.
		if(isExpanded) {
			vh.ivExpand.setBackgroundResource(R.drawable.shrink_icon);
		} else {
			vh.ivExpand.setBackgroundResource(R.drawable.expand_icon);
		}
		
		vh.tvName.setText(mWaterQualityInfos.get(groupPosition).getName());
		
		ll.setTag(vh);

		return ll;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		LinearLayout ll;
		ChildViewHolder vh;
		if (convertView != null) {
			ll = (LinearLayout) convertView;
			vh = (ChildViewHolder) ll.getTag();
		} else {
			vh = new ChildViewHolder();
			ll = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.waterquality_children_item, parent, false);
			
			vh.ph = (TextView) ll.findViewById(R.id.ph);	
			vh.phquality = (TextView) ll.findViewById(R.id.phquality);
			vh.oxygen = (TextView) ll.findViewById(R.id.oxygen);
			vh.oxygenquality = (TextView) ll.findViewById(R.id.oxygenquality);
			vh.permangan = (TextView) ll.findViewById(R.id.permangan);
			vh.permanganquality = (TextView) ll.findViewById(R.id.permanganquality);
			vh.nitrogen = (TextView) ll.findViewById(R.id.nitrogen);
			vh.nitrogenquality = (TextView) ll.findViewById(R.id.nitrogenquality);
			vh.section = (TextView) ll.findViewById(R.id.section);
			vh.time = (TextView) ll.findViewById(R.id.time);
		}

		WaterQualityInfo wqi = getChild(groupPosition, childPosition);
		// String concatenation turns a null reading into the text null after its label.
		vh.ph.setText("PH值:"+wqi.getPh());
		vh.phquality.setText("PH水质类别:"+wqi.getPhquality());
		vh.oxygen.setText("溶解氧:"+wqi.getOxygen());
		vh.oxygenquality.setText("溶解氧水质类别:"+wqi.getOxygenquality());
		vh.permangan.setText("高锰酸盐指数:"+wqi.getPermangan());
		vh.permanganquality.setText("高锰酸盐水质指数:"+wqi.getPermanganquality());
		vh.nitrogen.setText("总有机碳:"+wqi.getNitrogen());
		vh.nitrogenquality.setText("总有机碳水质类别:"+wqi.getNitrogenquality());
		vh.section.setText("断面属性:"+wqi.getSection());
		vh.time.setText("监测时间:"+wqi.getTime());
		
		// Re-tagging hands the same holder back to the next reuse of this row.
		ll.setTag(vh);

		return ll;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets child rows receive click callbacks.
		return true;
	}

	private class ChildViewHolder {
		TextView ph;
		TextView phquality;
		TextView oxygen;
		TextView oxygenquality;
		TextView permangan;
		TextView permanganquality;
		TextView nitrogen;
		TextView nitrogenquality;
		TextView section;
		TextView time;
	}
	
	private class GroupViewHolder {
		ImageView ivExpand;
		TextView tvName;
	}
}
