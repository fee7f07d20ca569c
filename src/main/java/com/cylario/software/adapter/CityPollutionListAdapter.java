/*
 * Feeds an expandable list where each group is a city's CityPollutionInfo and its children are the
 * PollutionInfo records in that city's list. Group rows show the name, a coordinate label and the
 * record count, with an icon that follows the expanded state. Child rows show ph, cod, name, nh3
 * and monitor time. Both row kinds are recycled through holders stored in the row tag. setData
 * only swaps the list reference, so the caller refreshes the view.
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

import com.cylario.software.entity.CityPollutionInfo;
import com.cylario.software.entity.PollutionInfo;
import com.cylario.software.jx.R;

import java.util.List;

public class CityPollutionListAdapter extends BaseExpandableListAdapter {
    private List<CityPollutionInfo> mCityPollutionInfos;
    private Context mContext;

    public CityPollutionListAdapter(Context context, List<CityPollutionInfo> cityPollutionInfoList) {
        mCityPollutionInfos = cityPollutionInfoList;
        mContext = context;
    }

    public void setData(List<CityPollutionInfo> cityPollutionInfoList) {
        mCityPollutionInfos = cityPollutionInfoList;
    }

    @Override
    public int getGroupCount() {
        return mCityPollutionInfos.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count is the size of the group's pollution list, which must not be null; an
        // empty list gives a group that expands to nothing.
        return mCityPollutionInfos.get(groupPosition).getPollutionInfo().size();
    }

    @Override
    public CityPollutionInfo getGroup(int groupPosition) {
        return mCityPollutionInfos.get(groupPosition);
    }

    @Override
    public PollutionInfo getChild(int groupPosition, int childPosition) {
        // Each element is cast to PollutionInfo, so an element of another type throws
        // ClassCastException here and in getChildView.
        return (PollutionInfo) mCityPollutionInfos.get(groupPosition).getPollutionInfo().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // getCombinedChildId packs the group and child positions into one long that cannot collide
        // with group ids. For example, child 2 of group 1 gets a different id from child 2 of
        // group 0.
        return super.getCombinedChildId(groupPosition, childPosition);
    }

    @Override
    public boolean hasStableIds() {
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
            ll = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.citypollution_group_item, parent, false);
            vh.isExpand = (ImageView) ll.findViewById(R.id.isExpand);
            vh.name = (TextView) ll.findViewById(R.id.name);
            vh.number = (TextView) ll.findViewById(R.id.number);
            vh.location = (TextView) ll.findViewById(R.id.location);
        }

        // One holder is reused across groups, so both branches set the icon to match the current
        // expanded state.
        if (isExpanded) {
            vh.isExpand.setBackgroundResource(R.drawable.shrink_icon);
        } else {
            vh.isExpand.setBackgroundResource(R.drawable.expand_icon);
        }
        CityPollutionInfo cpi = mCityPollutionInfos.get(groupPosition);
        vh.name.setText(cpi.getName());
        // Each coordinate is rounded to two decimals and prefixed with a letter. For example,
        // longitude 115.8921 and latitude 28.6764 give "(E115.89°,N28.68°)". String.format uses
        // the default locale, so the decimal separator follows that locale.
        String lon = String.format("E%.2f°",Double.valueOf(cpi.getLongitude()));
        String lat = String.format("N%.2f°",Double.valueOf(cpi.getLatitude()));
        vh.location.setText("(" + lon + "," + lat +")");
        // The shown count equals the number of children the group expands to. Appending "" turns
        // the int into text, because setText given a bare int would read it as a string resource
        // id.
        vh.number.setText(cpi.getPollutionInfo().size() + "");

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
            ll = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.citypollution_children_item, parent, false);
            vh.ph = (TextView) ll.findViewById(R.id.ph);
            vh.cod = (TextView) ll.findViewById(R.id.cod);
            vh.name = (TextView) ll.findViewById(R.id.name);
            vh.nh3 = (TextView) ll.findViewById(R.id.nh3);
            vh.monitorTime = (TextView) ll.findViewById(R.id.monitorTime);
        }

        // Goes through getChild, so the same lookup and cast apply as in the expandable list's own
        // calls.
        PollutionInfo pi = getChild(groupPosition, childPosition);
        vh.ph.setText(pi.getPh());
        vh.cod.setText(pi.getCod());
        vh.name.setText(pi.getName());
        vh.nh3.setText(pi.getNh3());
        vh.monitorTime.setText(pi.getMonitorTime());

        ll.setTag(vh);
        return ll;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private class ChildViewHolder {
        TextView ph;
        TextView cod;
        TextView name;
        TextView nh3;
        TextView monitorTime;
    }

    private class GroupViewHolder {
        ImageView isExpand;
        TextView name;
        TextView number;
        TextView location;
    }
}
