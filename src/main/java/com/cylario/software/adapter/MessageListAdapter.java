/*
 * Binds each MessageInfo to a row showing its title, content and creation time. Rows are reused
 * through a ViewHolder stored as the row's tag. setData swaps the list reference only; the list
 * redraws once the caller invokes notifyDataSetChanged.
 */
package com.cylario.software.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylario.software.entity.MessageInfo;
import com.cylario.software.jx.R;

import java.util.List;

/**
 * 推送消息列表：标题、内容、时间
 */
public class MessageListAdapter extends BaseAdapter {
	private List<MessageInfo> mMessages;
	private Context mContext;

	public MessageListAdapter(Context context, List<MessageInfo> messages) {
		mMessages = messages;
		mContext = context;
	}

	public void setData(List<MessageInfo> messages) {
		mMessages = messages;
	}

	@Override
	public int getCount() {
		return mMessages.size();
	}

	@Override
	public MessageInfo getItem(int position) {
		return mMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout ll;
		ViewHolder vh;
		// A recycled row brings its ViewHolder in the tag, so the three findViewById calls run
		// once per inflated row rather than on every scroll.
		if (convertView != null) {
			ll = (LinearLayout) convertView;
			vh = (ViewHolder) ll.getTag();
		} else {
			vh = new ViewHolder();
			ll = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_message_list, parent, false);
			vh.title = (TextView) ll.findViewById(R.id.title);
			vh.content = (TextView) ll.findViewById(R.id.content);
			vh.time = (TextView) ll.findViewById(R.id.time);
			ll.setTag(vh);
		}
		MessageInfo message = mMessages.get(position);
		vh.title.setText(message.getTitle());
		vh.content.setText(message.getContent());
		// The time is shown exactly as the getCreate_at string, with no date formatting.
		vh.time.setText(message.getCreate_at());
		return ll;
	}

	private class ViewHolder {
		TextView title;
		TextView content;
		TextView time;
	}
}
