/*
 * Binds a list of ModuleInfo entries to grid cells, each showing an icon looked up by drawable
 * name and a title, without handling any clicks. Cells are reused through a ViewHolder kept in
 * each cell's tag.
 */
package com.cylario.software.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylario.software.entity.ModuleInfo;
import com.cylario.software.jx.R;

import java.util.List;

public class ModuleGridViewAdapter extends BaseAdapter {

    /**
     * Holds the caller's list by reference without a default, so a null list makes getCount throw.
     */
    private List<ModuleInfo> mModules;
    private Context mContext;

    public ModuleGridViewAdapter(Context context, List<ModuleInfo> moduleInfos) {
        mModules = moduleInfos;
        mContext = context;
    }

    public void setData(List<ModuleInfo> moduleInfos) {
        // Does not notify observers; the caller must call notifyDataSetChanged for the grid to
        // redraw.
        mModules = moduleInfos;
    }

    @Override
    public int getCount() {
        return mModules.size();
    }

    @Override
    public ModuleInfo getItem(int position) {
        return mModules.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable when the list changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout ll = null;
        ViewHolder vh = null;
        // A recycled view brings its ViewHolder in the tag set below.
        if (convertView != null) {
            ll = (RelativeLayout) convertView;
            vh = (ViewHolder) ll.getTag();
        } else {
            vh = new ViewHolder();
            ll = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.module_gridview_item, parent, false);
            vh.moduleImage = (ImageView) ll.findViewById(R.id.moduleImage);
            vh.moduleText = (TextView) ll.findViewById(R.id.moduleTitle);
        }
        ModuleInfo moduleInfo = getItem(position);
        vh.moduleImage.setImageResource(getDrawResourceID(moduleInfo.getModuleIcon()));
        vh.moduleText.setText(moduleInfo.getModuleTitle());
        // Storing the holder on every bind keeps the tag in place for the next time the cell is
        // reused.
        ll.setTag(vh);
        return ll;
    }

    public int getDrawResourceID(String resourceName) {
        Resources res = mContext.getResources();
        // Returns 0 when the app's package has no drawable with that name.
        int picid = res.getIdentifier(resourceName, "drawable", mContext.getPackageName());
        return picid;
    }

    /**
     * Cached child views of a cell, so each bind skips findViewById.
     */
    private class ViewHolder {
        ImageView moduleImage;
        TextView moduleText;
    }
}
