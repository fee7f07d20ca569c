/*
 * Shows consultation records as list rows, each with the sender's avatar and name, a status label,
 * a title, the creation time and a comment count. Rows are recycled through a ViewHolder kept as
 * the row's tag. The list can be replaced, appended to or cleared, and the caller must call
 * notifyDataSetChanged afterwards for the change to appear.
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

import com.cylario.software.entity.ConsultInfo;
import com.cylario.software.jx.R;
import com.cylario.software.utils.CommonUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ConsultListAdapter extends BaseAdapter {

    /**
     * Either a fresh ArrayList or the caller's own list; addData and clearData act on whichever
     * list is currently held.
     */
    private List<ConsultInfo> mConsultInfos;
    private Context mContext;


    public ConsultListAdapter(Context context){
        mConsultInfos = new ArrayList<>();
        mContext = context;
    }
    public ConsultListAdapter(Context context, List<ConsultInfo> consults) {
        mConsultInfos = consults;
        mContext = context;
    }

    public void setData(List<ConsultInfo> consults) {
        mConsultInfos = consults;
    }

    public void addData(ConsultInfo consult) {
        mConsultInfos.add(consult);
    }

    public void clearData() {
        mConsultInfos.clear();
    }


    @Override
    public int getCount() {
        return mConsultInfos.size();
    }

    @Override
    public ConsultInfo getItem(int position) {
        return mConsultInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the item ID, so IDs shift when rows are added or cleared.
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
            contentView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.consult_item, parent, false);
            viewHolder.userLogo = (ImageView) contentView.findViewById(R.id.userLogo);
            viewHolder.account = (TextView) contentView.findViewById(R.id.account);
            viewHolder.status = (TextView) contentView.findViewById(R.id.status);
            viewHolder.title = (TextView) contentView.findViewById(R.id.title);
            viewHolder.time = (TextView) contentView.findViewById(R.id.time);
            viewHolder.comment = (TextView) contentView.findViewById(R.id.comment);
        }
        ConsultInfo consultInfo = mConsultInfos.get(position);
        // The avatar is loaded at 50 by 50 dp only when a logo URL is present; with no URL the
        // image view is left untouched.
        if(!TextUtils.isEmpty(consultInfo.getFrom_logo())) {
            Picasso.with(mContext).load(consultInfo.getFrom_logo()).resize(CommonUtils.dip2px(mContext,50),CommonUtils.dip2px(mContext,50)).into(viewHolder.userLogo);
        }
        viewHolder.account.setText(consultInfo.getFrom_name());
        // Status codes map to labels: "0" is awaiting reassignment, "1" awaiting reply, "2"
        // awaiting rating and "3" rated. Any other value sets no text, and the comparison requires
        // getStatus() to be non-null.
        if(consultInfo.getStatus().equals("0")){
            viewHolder.status.setText("待转派");
        }else if(consultInfo.getStatus().equals("1")){
            viewHolder.status.setText("待回复");
        }else if(consultInfo.getStatus().equals("2")){
            viewHolder.status.setText("待评分");
        }else if(consultInfo.getStatus().equals("3")){
            viewHolder.status.setText("已评分");
        }
        viewHolder.title.setText(consultInfo.getTitle());
        viewHolder.time.setText(consultInfo.getCreate_at());
        // The count is appended directly after the word for comments, so a value of 3 shows that
        // word followed by 3 with no space.
        viewHolder.comment.setText("评论" + consultInfo.getComments());
        contentView.setTag(viewHolder);
        return contentView;
    }


    private class ViewHolder {
        ImageView userLogo;
        TextView account;
        TextView status;
        TextView title;
        TextView time;
        TextView comment;
    }
}
