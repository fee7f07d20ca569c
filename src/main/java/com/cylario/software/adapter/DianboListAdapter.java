/*
 * Backs an expandable list in which each group is a channel and each child row shows up to two of
 * that channel's columns as buttons. The list view asks for counts and views. getGroupView and
 * getChildView reuse recycled rows through holders kept in each row's tag. getChild hands back the
 * whole column list, and getChildView picks the row's pair from it by index. Tapping a column
 * button opens either the video or the audio column list, chosen by the type string fixed at
 * construction.
 */
package com.cylario.software.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylario.software.activity.DianboAudioListActivity;
import com.cylario.software.activity.DianboVideoListActivity;
import com.cylario.software.entity.ChannelInfo;
import com.cylario.software.entity.ColumnInfo;
import com.cylario.software.jx.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class DianboListAdapter extends BaseExpandableListAdapter implements View.OnLongClickListener, View.OnClickListener {
	/**
	 * Replaced wholesale by setData; every count and view reads it directly, so it must not be
	 * null when the list asks for counts.
	 */
	private List<ChannelInfo>  mChannelInfos = null;// 群组
	private Context mContext;
	/**
	 * Compared with "0" in onClick: "0" opens the video list and any other value opens the audio
	 * list, while null makes onClick throw.
	 */
	private String mType;

	public DianboListAdapter(Context context, ArrayList<ChannelInfo> channelInfoList, String type) {
		mChannelInfos = channelInfoList;
		mContext = context;
		mType = type;
	}

	/**
	 * Only swaps the reference; nothing here triggers a redraw.
	 */
	public void setData(List<ChannelInfo>  ChannelInfos) {
		mChannelInfos = ChannelInfos;
	}

	// 返回分组总个数
	@Override
	public int getGroupCount() {
		return mChannelInfos.size();
	}

	// 返回每个分组的子项个数（每行显示两个栏目）
	@Override
	public int getChildrenCount(int groupPosition) {
		// Rounds up so an odd column count still gets a last row: 5 columns give (5+1)/2 = 3 rows,
		// 4 give 2, and 0 give none.
		return (mChannelInfos.get(groupPosition).getColumns().size() + 1) /2 ;
	}

	// 返回每个分组对应的实例
	@Override
	public ChannelInfo getGroup(int groupPosition) {
		return mChannelInfos.get(groupPosition);
	}

	// 返回每个分组中对应的子节点
	@Override
	public List<ColumnInfo> getChild(int groupPosition, int childPosition) {
		// childPosition is ignored; getChildView indexes the returned list itself.
		return mChannelInfos.get(groupPosition).getColumns();
	}

	// 返回每个分组的id
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	// 返回每个分组中子项的id
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Packs the group and child positions into one long so that a child's id is kept apart
		// from the group ids.
		return super.getCombinedChildId(groupPosition, childPosition);
	}

	// id稳定且唯一时返回true
	@Override
	public boolean hasStableIds() {
		return true;
	}

	// 返回分组对应的视图
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		RelativeLayout ll;
		GroupViewHolder vh;
		// A recycled row already carries its holder in its tag, so the view lookups run only when
		// a row is first inflated.
		if (convertView != null) {
			ll= (RelativeLayout)convertView;
			vh=(GroupViewHolder)ll.getTag();
		}else {
			vh=new GroupViewHolder();
			ll= (RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.dianbo_group_item, parent, false);
			vh.ivChannelIcon=(ImageView) ll.findViewById(R.id.icon);
			vh.ivExpand=(ImageView) ll.findViewById(R.id.isExpand);
			vh.tvChannelName=(TextView)ll.findViewById(R.id.channelName);
		}
		// The logo is fetched, scaled to a 30dp square and center-cropped; dip2px turns 30dp into
		// pixels for the screen density.
		if(!TextUtils.isEmpty(mChannelInfos.get(groupPosition).getChannelLogo())){
			Picasso.with(mContext)
					.load(mChannelInfos.get(groupPosition).getChannelLogo())
					.resize(dip2px(mContext, 30), dip2px(mContext, 30))
					.centerCrop()
					.into(vh.ivChannelIcon);
		}else{
			// a recycled row drops the earlier channel's logo and its pending load
			Picasso.with(mContext).cancelRequest(vh.ivChannelIcon);
			vh.ivChannelIcon.setImageDrawable(null);
		}
		// Both branches set the arrow, so a recycled row never keeps the previous group's open or
		// closed icon.
		if(isExpanded){
			vh.ivExpand.setBackgroundResource(R.drawable.shrink_icon);
		}else{
			vh.ivExpand.setBackgroundResource(R.drawable.expand_icon);
		}
		vh.tvChannelName.setText(mChannelInfos.get(groupPosition).getChannelName());
		ll.setTag(vh);
		return ll;
	}

	// 返回每个分组中对应的子分组视图
	@Override
	public View getChildView(int groupPosition, int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {
		LinearLayout ll;
		ChildViewHolder vh;
		if (convertView != null) {
			ll= (LinearLayout)convertView;
			vh=(ChildViewHolder)ll.getTag();
		}else {
			vh=new ChildViewHolder();
			ll= (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dianbo_child_item, parent, false);
			vh.column01 = (Button)ll.findViewById(R.id.column01);
			vh.column02=(Button)ll.findViewById(R.id.column02);
		}

		List<ColumnInfo> mes = getChild(groupPosition, childPosition);
		for(int i=0 ;i<2;i++){
			// Row childPosition covers columns 2*childPosition and 2*childPosition+1: with 5
			// columns, row 2 maps to indexes 4 and 5, and 5 is past the end.
			int index = (childPosition * 2) + i;
			if(i == 0){
				if(index <mes.size()){
					ColumnInfo ci = mes.get(index);
					vh.column01.setText(ci.getColumnName());
					vh.column01.setVisibility(View.VISIBLE);
					// The column rides in the button's tag so the shared onClick can tell which
					// one was tapped.
					vh.column01.setTag(ci);
					vh.column01.setOnClickListener(this);
				}else{
					// INVISIBLE rather than GONE keeps the empty slot's space in the row.
					vh.column01.setVisibility(View.INVISIBLE);
				}
			}else{
				if(index <mes.size()){
					ColumnInfo ci = mes.get(index);
					vh.column02.setText(ci.getColumnName());
					vh.column02.setVisibility(View.VISIBLE);
					vh.column02.setTag(ci);
					vh.column02.setOnClickListener(this);
				}else{
					vh.column02.setVisibility(View.INVISIBLE);
				}
			}

		}

		ll.setTag(vh);
		return ll;
	}

	// 分组中的子分组是否能被选择
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean onLongClick(View v) {
		return true;
	}

	@Override
	public void onClick(View v) {
		// Reads the ColumnInfo stored as the tag in getChildView and passes it under the
		// "ColumnInfo" key to the chosen activity.
		ColumnInfo ci = (ColumnInfo)v.getTag();
		if(mType.equals("0")){//视频
			Intent intent = new Intent(mContext, DianboVideoListActivity.class);
			intent.putExtra("ColumnInfo", ci);
			mContext.startActivity(intent);
		}else{//音频
			Intent intent = new Intent(mContext, DianboAudioListActivity.class);
			intent.putExtra("ColumnInfo", ci);
			mContext.startActivity(intent);
		}
	}

	private  class GroupViewHolder{
		ImageView ivChannelIcon;
		TextView tvChannelName;
		ImageView ivExpand;
	}

	private class ChildViewHolder{
		Button column01;
		Button column02;
	}

	public int getDrawResourceID(String resourceName) {
		Resources res = mContext.getResources();// 获得应用包的 Resources 对象
		// getIdentifier yields 0 when no drawable of that name exists in the app's package, so 0
		// means not found.
		int picid = res.getIdentifier(resourceName, "drawable",mContext.getPackageName());// 获得res/drawable下图片的ID
		return picid;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to nearest: at density 2.75, 30dp is 82.5 + 0.5, cast
		// to 83 px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// The inverse, also rounded: at density 1.5, 100px is 66.67 + 0.5, cast to 67 dp.
		return (int) (pxValue / scale + 0.5f);
	}
}
