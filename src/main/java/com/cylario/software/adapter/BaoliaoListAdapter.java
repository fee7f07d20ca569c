/*
 * Binds a list of BaoliaoInfo entries to baoliao_item rows for an AdapterView, each showing a user
 * logo, account, creation time and content. The list is held by reference and can be swapped with
 * setData. getView recycles rows through a ViewHolder kept in the row's tag, so findViewById runs
 * only when a row is first inflated.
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

public class BaoliaoListAdapter extends BaseAdapter {
    private List<BaoliaoInfo> mBaoliaos;
    private Context mContext;

    public BaoliaoListAdapter(Context context, List<BaoliaoInfo> baoliaos) {
        mBaoliaos = baoliaos;
        mContext = context;
    }

    /**
     * Replaces the list reference only and does not call notifyDataSetChanged, so the caller must
     * do that for the view to refresh.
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
        // Ids are the positions themselves, so row 0 has id 0 whatever item it holds.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout ll;
        ViewHolder vh;
        // A non-null convertView is a row this method built earlier, so its tag already holds the
        // ViewHolder with the four child views.
        if (convertView != null) {
            ll = (LinearLayout) convertView;
            vh = (ViewHolder) ll.getTag();
        } else {
            vh = new ViewHolder();
            ll = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.baoliao_item, parent, false);
            vh.userLogo = (ImageView) ll.findViewById(R.id.userLogo);
            vh.account = (TextView) ll.findViewById(R.id.account);
            vh.dateTime = (TextView) ll.findViewById(R.id.dateTime);
            vh.content = (TextView) ll.findViewById(R.id.content);
        }

        BaoliaoInfo baoliaoInfo = mBaoliaos.get(position);
        // With no logo URL a recycled row drops its earlier logo and pending load.
        if (!TextUtils.isEmpty(baoliaoInfo.getUserLogo())) {
            // fit() waits until the ImageView is measured and scales the image to that size, so
            // the image appears only after layout.
            Picasso.with(mContext).load(baoliaoInfo.getUserLogo()).fit().into(vh.userLogo);
        } else {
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
