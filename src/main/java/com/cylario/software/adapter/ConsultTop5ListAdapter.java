/*
 * Lists ranked consultation entries, each showing a logo, an account name and one value. The type
 * given at construction decides how that value is labelled for every row: 0 shows it as an overall
 * score, and any other number shows it as a reply rate. Rows are recycled through a ViewHolder
 * stored as the row's tag.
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

import com.cylario.software.entity.ConsultTop5Info;
import com.cylario.software.jx.R;
import com.cylario.software.utils.CommonUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ConsultTop5ListAdapter extends BaseAdapter {

    private List<ConsultTop5Info> mConsultTop5Infos;
    private Context mContext;
    /**
     * Fixed for the adapter's whole lifetime, since there is no setter.
     */
    private int mType;


    public ConsultTop5ListAdapter(Context context,int type){
        mConsultTop5Infos = new ArrayList<>();
        mContext = context;
        mType = type;
    }
    /**
     * Keeps the caller's list instead of copying it, so addData appends to that same list.
     */
    public ConsultTop5ListAdapter(Context context,int type, List<ConsultTop5Info> consults) {
        mConsultTop5Infos = consults;
        mContext = context;
        mType = type;
    }

    public void setData(List<ConsultTop5Info> consults) {
        mConsultTop5Infos = consults;
    }

    public void addData(ConsultTop5Info consult) {
        mConsultTop5Infos.add(consult);
    }


    @Override
    public int getCount() {
        return mConsultTop5Infos.size();
    }

    @Override
    public ConsultTop5Info getItem(int position) {
        return mConsultTop5Infos.get(position);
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
            contentView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.consult_top5_item, parent, false);
            viewHolder.userLogo = (ImageView) contentView.findViewById(R.id.userLogo);
            viewHolder.account = (TextView) contentView.findViewById(R.id.account);
            viewHolder.value = (TextView) contentView.findViewById(R.id.value);
        }
        ConsultTop5Info consultInfo = mConsultTop5Infos.get(position);
        if(!TextUtils.isEmpty(consultInfo.getLogo())) {
            // The logo is scaled to a 90 by 45 dp box, a 2:1 shape, and is loaded only when a URL
            // is present.
            Picasso.with(mContext).load(consultInfo.getLogo()).resize(CommonUtils.dip2px(mContext,90),CommonUtils.dip2px(mContext,45)).into(viewHolder.userLogo);
        }
        viewHolder.account.setText(consultInfo.getAcount());
        // For example, type 0 with value 4.5 shows the overall-score label followed by 4.5. Type 1
        // with the same value shows the reply-rate label followed by 4.5.
        if(mType == 0) {
            viewHolder.value.setText("综合评分:"+consultInfo.getValue());
        }else{
            viewHolder.value.setText("回复率:"+consultInfo.getValue());
        }
        contentView.setTag(viewHolder);
        return contentView;
    }


    private class ViewHolder {
        ImageView userLogo;
        TextView account;
        TextView value;
    }
}
