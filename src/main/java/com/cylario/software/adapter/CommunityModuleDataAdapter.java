/*
 * Feeds community modules into a grid in which each cell shows a module's logo and name; tapping a
 * cell opens CommTopicListActivity for that module. The module ID is copied into the cell's
 * ViewHolder at bind time. That same holder, stored as the cell's tag, is what onClick reads to
 * decide which module to open.
 */
package com.cylario.software.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylario.software.activity.CommTopicListActivity;
import com.cylario.software.entity.CommListModel.cmtyModModel;
import com.cylario.software.jx.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CommunityModuleDataAdapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    /**
     * The one-argument constructor starts this as an empty ArrayList. The two-argument constructor
     * keeps the caller's list, so addData and removeAllData then change the caller's list as well.
     */
    private List<cmtyModModel> mModules;

    public CommunityModuleDataAdapter(Context content) {
        mModules = new ArrayList<>();
        mContext = content;
    }

    public CommunityModuleDataAdapter(Context content, List<cmtyModModel> moudules) {
        mContext = content;
        mModules = moudules;
    }

    //装数据
    public void setData(List<cmtyModModel> moduleInfos) {
        // Swaps the reference only; nothing redraws until notifyDataSetChanged is called.
        mModules = moduleInfos;
    }

    public void addData(cmtyModModel moduleInfo) {
        mModules.add(moduleInfo);
    }

    public void removeAllData() {
        mModules.clear();
    }

    @Override
    public int getCount() {
        return mModules.size();
    }

    @Override
    public cmtyModModel getItem(int position) {
        return mModules.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout contentView;
        ViewHolder viewHolder;

        if (convertView != null) {
            contentView = (LinearLayout) convertView;
            viewHolder = (ViewHolder) contentView.getTag();
        } else {
            viewHolder = new ViewHolder();
            contentView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.comm_gridview_item, parent, false);
            viewHolder.moduleImage = (ImageView) contentView.findViewById(R.id.moduleImage);
            viewHolder.moduleText = (TextView) contentView.findViewById(R.id.moduleTitle);
        }
        //设置数据
        cmtyModModel moduleInfo = getItem(position);
        Picasso.with(mContext).load(moduleInfo.getLogo()).into(viewHolder.moduleImage);
        viewHolder.moduleText.setText(moduleInfo.getName());
        // Refreshed on every bind, so a recycled cell always opens the module it currently shows.
        viewHolder.id = moduleInfo.getId();

        contentView.setTag(viewHolder);
        // The whole cell is the click target, which is why onClick can read the holder from the
        // clicked view's tag.
        contentView.setOnClickListener(this);

        return contentView;
    }

    @Override
    public void onClick(View v) {
        ViewHolder vh = (ViewHolder) v.getTag();
        Log.v("zh", "栏目单元格的点击事件" + vh.id);
        //打开相应的话题列表界面
        Intent intent = new Intent(mContext, CommTopicListActivity.class);
        // The topic list receives the module ID as a string under the extra key moduleId.
        intent.putExtra("moduleId", vh.id);
        mContext.startActivity(intent);
    }


    private class ViewHolder {
        ImageView moduleImage;
        TextView moduleText;
        String id;
    }


}
