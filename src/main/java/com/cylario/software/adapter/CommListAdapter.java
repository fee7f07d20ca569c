/*
 * Shows hot and new community notes in one flat list, each section led by a header row. getCount,
 * getItem and getView share one position mapping. Position 0 is the hot header, the next
 * hotList.size() positions are hot notes, then come the new header and the new notes. When hotList
 * is empty, every position is shifted up by one so the hot header never appears. Header and note
 * rows use the same community_list_item layout and toggle its title and content parts.
 */
package com.cylario.software.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylario.software.entity.CommListModel;
import com.cylario.software.jx.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CommListAdapter extends BaseAdapter{
    /**
     * Both lists must be non-null, because their sizes decide where the headers fall.
     */
    List<CommListModel.NoteModel> hotList;
    List<CommListModel.NoteModel> newList;
    private Context mContext;

    public CommListAdapter(Context context, List<CommListModel.NoteModel> hList,List<CommListModel.NoteModel> nList) {
        hotList = hList;
        newList = nList;
        mContext = context;
    }

    public void setData(List<CommListModel.NoteModel> hList, List<CommListModel.NoteModel> nList) {
        hotList = hList;
        newList = nList;
    }

    @Override
    public int getCount() {
        int count = 0;
        // Each non-empty section adds its notes plus one header row. For example, 3 hot and 2 new
        // notes give 4 + 3 = 7 rows, and two empty lists give 0.
        if(hotList.size()>0){
            count = count + hotList.size() + 1;
        }
        if(newList.size()>0){
            count = count + newList.size() + 1;
        }
        return count;
    }

    /**
     * Header positions return null. With 3 hot items, positions 0 and 4 are headers, 1..3 map to
     * hotList 0..2, and 5 maps to newList 0. With no hot items, the "热门" header is not counted,
     * so position 0 is the "最新" header.
     */
    @Override
    public CommListModel.NoteModel getItem(int position) {
        CommListModel.NoteModel itemData = null;
        if(hotList.size() == 0){
            position++;
        }
        if(position == 0){

        }else if(position <= hotList.size()){
            itemData = hotList.get(position-1);
        }else if(position == hotList.size()+1){

        }else{
            itemData = newList.get(position - hotList.size() - 2);
        }
        return itemData;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FrameLayout itemLayout;
        ViewHolder vh;
        if (convertView != null) {
            itemLayout = (FrameLayout) convertView;
            vh = (ViewHolder) itemLayout.getTag();
            // Header rows are returned without a tag, so a recycled header comes back with a null
            // holder. In that case a fresh row is inflated instead of reusing convertView.
            if(vh == null){
                vh = new ViewHolder();
                itemLayout = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.community_list_item, parent, false);
                vh.contentLayout = (RelativeLayout) itemLayout.findViewById(R.id.comm_cell_content);
                vh.titleLayout = (RelativeLayout) itemLayout.findViewById(R.id.comm_cell_title);
                vh.headTitleTV = (TextView) itemLayout.findViewById(R.id.comm_item_titleTextView);
                vh.userLogo = (ImageView) itemLayout.findViewById(R.id.comm_item_icon);
                vh.titleTV = (TextView) itemLayout.findViewById(R.id.comm_item_title);
                vh.timeTV = (TextView) itemLayout.findViewById(R.id.comm_item_time);
                vh.throughTV = (TextView) itemLayout.findViewById(R.id.comm_item_read);
                vh.commentTV = (TextView) itemLayout.findViewById(R.id.comm_item_comment);

            }
        } else {
            vh = new ViewHolder();
            itemLayout = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.community_list_item, parent, false);
            vh.contentLayout = (RelativeLayout) itemLayout.findViewById(R.id.comm_cell_content);
            vh.titleLayout = (RelativeLayout) itemLayout.findViewById(R.id.comm_cell_title);
            vh.headTitleTV = (TextView) itemLayout.findViewById(R.id.comm_item_titleTextView);
            vh.userLogo = (ImageView) itemLayout.findViewById(R.id.comm_item_icon);
            vh.titleTV = (TextView) itemLayout.findViewById(R.id.comm_item_title);
            vh.timeTV = (TextView) itemLayout.findViewById(R.id.comm_item_time);
            vh.throughTV = (TextView) itemLayout.findViewById(R.id.comm_item_read);
            vh.commentTV = (TextView) itemLayout.findViewById(R.id.comm_item_comment);

        }

        CommListModel.NoteModel noteData = null;
        // Without hot items the rows start at the "最新" header, as in getItem.
        if(hotList.size() == 0){
            position++;
        }
        // Header rows hide the content part and show only the title text.
        if(position == 0){
            vh.contentLayout.setVisibility(View.GONE);
            vh.titleLayout.setVisibility(View.VISIBLE);
            vh.headTitleTV.setText("热门");

        }else if(position<=hotList.size()){
            vh.contentLayout.setVisibility(View.VISIBLE);
            vh.titleLayout.setVisibility(View.GONE);

            // The hotList index is one less than the position, because the header takes position
            // 0.
            noteData = hotList.get(position-1);

            // An empty logo URL shows the default person icon, which also replaces any avatar left
            // or still loading on a recycled row.
            if (noteData.getUser_logo().length() > 0) {
                Picasso.with(mContext).load(noteData.getUser_logo()).into(vh.userLogo);
            } else {
                Picasso.with(mContext).cancelRequest(vh.userLogo);
                vh.userLogo.setImageResource(R.drawable.personicon);
            }

            vh.titleTV.setText(noteData.getTitle());

            vh.timeTV.setText(noteData.getCreate_at());

            // The read and comment counts are shown after fixed labels, as the note returns them.
            vh.throughTV.setText("浏览:" + noteData.getRead_num());

            vh.commentTV.setText("评论:" + noteData.getCmt_num());

            // Only note rows store the holder, which lets a later bind reuse this row through its
            // tag.
            itemLayout.setTag(vh);

        }else if(position == hotList.size()+1){
            vh.contentLayout.setVisibility(View.GONE);
            vh.titleLayout.setVisibility(View.VISIBLE);
            vh.headTitleTV.setText("最新");

        }else{
            vh.contentLayout.setVisibility(View.VISIBLE);
            vh.titleLayout.setVisibility(View.GONE);

            // Skips the hot header, the hot notes and the new header. With 3 hot notes, position 5
            // gives newList index 5 - 1 - 3 - 1 = 0. With no hot notes, adapter position 1 is
            // shifted to 2, which also gives index 0.
            noteData = newList.get(position - 1 - hotList.size() - 1);

            if (noteData.getUser_logo().length() > 0) {
                Picasso.with(mContext).load(noteData.getUser_logo()).into(vh.userLogo);
            } else {
                Picasso.with(mContext).cancelRequest(vh.userLogo);
                vh.userLogo.setImageResource(R.drawable.personicon);
            }

            vh.titleTV.setText(noteData.getTitle());

            vh.timeTV.setText(noteData.getCreate_at());

            vh.throughTV.setText("浏览:" + noteData.getRead_num());

            vh.commentTV.setText("评论:" + noteData.getCmt_num());

            itemLayout.setTag(vh);
        }

        return itemLayout;
    }

    /**
     * Holds both the header views and the note views, since one layout serves both row kinds and
     * any row may be rebound as either.
     */
    private class ViewHolder {
        ImageView userLogo;
        TextView titleTV;
        TextView timeTV;
        TextView throughTV;
        TextView commentTV;

        RelativeLayout titleLayout;
        RelativeLayout contentLayout;
        TextView headTitleTV;
    }

}
