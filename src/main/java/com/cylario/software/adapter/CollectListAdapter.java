/*
 * Lists CollectInfo entries as collect_item rows with a cropped logo, title, publish time and
 * source, plus a checkbox shown only in edit mode. Selection is kept in mItemSelected, an int
 * array parallel to the list. setData reallocates it and setEditMode clears it. The caller reads
 * it through getItemSelected to act on the marked positions.
 */
package com.cylario.software.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylario.software.entity.CollectInfo;
import com.cylario.software.jx.R;
import com.cylario.software.utils.CommonUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CollectListAdapter extends BaseAdapter implements View.OnClickListener {
    private List<CollectInfo> mCollectInfos;
    private Context mContext;

    private boolean mIsEdit;
    /**
     * One slot per list position, holding 1 for marked and 0 for not. Its length is the list size
     * at the last constructor or setData call, so items added to the list later have no slot.
     */
    private int[] mItemSelected;

    public CollectListAdapter(Context context, ArrayList<CollectInfo> collectInfos) {
        mCollectInfos = collectInfos;
        mContext = context;
        mItemSelected = new int[mCollectInfos.size()];
        resetItemSelected();
    }

    public void setData(List<CollectInfo> collectInfos) {
        mCollectInfos = collectInfos;
        // A new data set gets a fresh array of its own size, so earlier marks are discarded rather
        // than carried over to other items.
        mItemSelected = new int[mCollectInfos.size()];
        resetItemSelected();
    }

    public List<CollectInfo> getData() {
        return mCollectInfos;
    }

    /**
     * A new int array already holds zeros, so this matters mainly for setEditMode, where it drops
     * marks left from the previous mode.
     */
    public void resetItemSelected() {
        for (int i = 0; i < mItemSelected.length; i++) {
            mItemSelected[i] = 0;
        }
    }

    public void setEditMode(boolean editMode) {
        mIsEdit = editMode;
        resetItemSelected();
    }

    @Override
    public int getCount() {
        return mCollectInfos.size();
    }

    @Override
    public CollectInfo getItem(int position) {
        return mCollectInfos.get(position);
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
            ll = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.collect_item, parent, false);
            vh.logo = (ImageView) ll.findViewById(R.id.logo);
            vh.title = (TextView) ll.findViewById(R.id.title);
            vh.publishTime = (TextView) ll.findViewById(R.id.publishTime);
            vh.from = (TextView) ll.findViewById(R.id.from);
            vh.selectStatus = (CheckBox) ll.findViewById(R.id.selectStatus);
        }
        CollectInfo collectInfo = mCollectInfos.get(position);

        final int pos = position;
        // The listener is rebuilt on every bind because a recycled checkbox must write to the slot
        // of the position it now shows, which is captured in pos.
        vh.selectStatus.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mItemSelected[pos] = 1;
                } else {
                    mItemSelected[pos] = 0;
                }
            }
        });
        // The box shows the mark kept in mItemSelected. It is set after the listener is replaced,
        // so the listener of the row's earlier position does not clear that position's mark.
        vh.selectStatus.setChecked(mItemSelected[pos] == 1);
        String logo = collectInfo.getLogo();
        if (!TextUtils.isEmpty(logo)) {
            // NO_CACHE makes Picasso skip its memory cache for both reading and storing. The image
            // is resized to 120×80 dp, converted to pixels by CommonUtils.dip2px, then
            // centre-cropped to fill that box.
            Picasso.with(mContext).load(logo).memoryPolicy(MemoryPolicy.NO_CACHE).resize(CommonUtils.dip2px(mContext, 120), CommonUtils.dip2px(mContext, 80)).centerCrop().into(vh.logo);
        }
        vh.title.setText(collectInfo.getTitle());
        vh.publishTime.setText(collectInfo.getPublishTime());
        vh.from.setText(collectInfo.getFrom());

        // Hiding the box leaves the marks in place; only setEditMode or setData clear them.
        if (mIsEdit) {
            vh.selectStatus.setVisibility(View.VISIBLE);
        } else {
            vh.selectStatus.setVisibility(View.GONE);
        }

        ll.setTag(vh);
        return ll;
    }

    public int[] getItemSelected() {
        // Returns the live array, not a copy, so the caller sees later checks and resets.
        return mItemSelected;
    }

    @Override
    public void onClick(View v) {

    }

    private class ViewHolder {
        ImageView logo;
        TextView title;
        TextView publishTime;
        TextView from;
        CheckBox selectStatus;
    }
}
