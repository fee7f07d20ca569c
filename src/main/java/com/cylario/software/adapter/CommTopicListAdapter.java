/*
 * Lists TopicListModel entries as comm_topic_list_item rows showing the author's alias and logo,
 * title, time tip, and read and comment counts. setData swaps the list reference, and rows are
 * recycled through a holder kept in the row tag.
 */
package com.cylario.software.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylario.software.entity.TopicListModel;
import com.cylario.software.jx.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CommTopicListAdapter extends BaseAdapter{
    List<TopicListModel.TopicListEachModel> dataList;
    private Context mContext;

    public CommTopicListAdapter(Context context, List<TopicListModel.TopicListEachModel> dList) {
        dataList = dList;
        mContext = context;
    }

    public void setData(List<TopicListModel.TopicListEachModel> dList) {
        dataList = dList;
    }

    @Override
    public int getCount() {
        // Each position maps one-to-one to dataList, with no header rows.
        return dataList.size();
    }

    @Override
    public TopicListModel.TopicListEachModel getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when its place in the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout itemLayout;
        ViewHolder vh;
        // A recycled row already carries its holder in the tag, which is set at the end of every
        // bind.
        if (convertView != null) {
            itemLayout = (RelativeLayout) convertView;
            vh = (ViewHolder) itemLayout.getTag();
        } else {
            vh = new ViewHolder();
            itemLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.comm_topic_list_item, parent, false);
            vh.nicknameTV = (TextView) itemLayout.findViewById(R.id.commlist_item_nickname);
            vh.userLogo = (ImageView) itemLayout.findViewById(R.id.commlist_item_icon);
            vh.titleTV = (TextView) itemLayout.findViewById(R.id.commlist_item_content);
            vh.timeTV = (TextView) itemLayout.findViewById(R.id.comm_itemlist_time);
            vh.throughTV = (TextView) itemLayout.findViewById(R.id.commlist_item_read);
            vh.commentTV = (TextView) itemLayout.findViewById(R.id.commlist_item_comment);
        }

        // The logo URL must be non-null. A non-empty URL is loaded into the row's icon with
        // Picasso, and an empty one shows the default person icon.
        if(getItem(position).getUser_logo().length()>0){
            Picasso.with(mContext).load(getItem(position).getUser_logo()).into(vh.userLogo);
        }else{
            vh.userLogo.setImageResource(R.drawable.personicon);
        }
        vh.nicknameTV.setText(getItem(position).getAlias());
        vh.titleTV.setText(getItem(position).getTitle());
        vh.timeTV.setText(getItem(position).getTimeTip());
        // Each count is joined to a fixed label and shown as the model returns it.
        vh.throughTV.setText("浏览:"+ getItem(position).getRead_num());
        vh.commentTV.setText("评论:" + getItem(position).getCmt_num());

        itemLayout.setTag(vh);

        return itemLayout;
    }

    private class ViewHolder {
        ImageView userLogo;
        TextView nicknameTV;
        TextView titleTV;
        TextView timeTV;
        TextView throughTV;
        TextView commentTV;
    }

}
