/*
 * Shows the user's own comments as list rows, and turns a tap on a row's linked-content area into
 * a detail or player screen. getView binds one MyCommentInfo per row through a cached ViewHolder,
 * loads the avatar and content pictures with Picasso, and stores the comment object as the link
 * view's tag. onClick reads that tag back and, based on the comment's content type, builds the
 * entity the target activity expects and starts that activity. The list is held by reference, so
 * setData only swaps it, and the caller must still call notifyDataSetChanged for the view to
 * redraw.
 */
package com.cylario.software.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylario.software.activity.FMLivingActivity;
import com.cylario.software.activity.IllstrationDetailsActivity;
import com.cylario.software.activity.NewsDetailsActivity;
import com.cylario.software.activity.TVLivingActivity;
import com.cylario.software.entity.IllstrationInfo;
import com.cylario.software.entity.MyCommentInfo;
import com.cylario.software.entity.NewsInfo;
import com.cylario.software.entity.ProgramInfo;
import com.cylario.software.jx.R;
import com.cylario.software.utils.CommonUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MyCommentListAdapter extends BaseAdapter implements View.OnClickListener {
	
	public static final String TAG = null;

	private Context mContext;
	
	/**
	 * Backing list read directly by getCount, getItem and getView, so it must not be null.
	 */
	private List<MyCommentInfo> mComments;
	
	public MyCommentListAdapter(Context context,List<MyCommentInfo> comments){
		mComments = comments;
		mContext = context;
	}
	
	public void setData(List<MyCommentInfo> comments){
		mComments = comments;
	}

	@Override
	public int getCount() {
		return mComments.size();
	}

	@Override
	public MyCommentInfo getItem(int position) {
		return mComments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout rl = null;
		ViewHolder vh = null;
		// A recycled row already carries its ViewHolder as its tag, so the child lookups run only
		// for newly inflated rows.
		if (convertView != null) {
			rl = (RelativeLayout) convertView;
			vh = (ViewHolder) rl.getTag();
		} else {
			vh = new ViewHolder();
			rl = (RelativeLayout) LayoutInflater.from(mContext).inflate(
					R.layout.mycomment_item, parent, false);
			vh.uerLogo = (ImageView) rl.findViewById(R.id.uerLogo);
			vh.account = (TextView) rl.findViewById(R.id.account);
			vh.time = (TextView) rl.findViewById(R.id.time);
			vh.comments = (TextView) rl.findViewById(R.id.comments);
			vh.link = (RelativeLayout) rl.findViewById(R.id.link);
			vh.logo = (ImageView) rl.findViewById(R.id.logo);
			vh.title =  (TextView) rl.findViewById(R.id.title);
			vh.type =  (TextView) rl.findViewById(R.id.type);
		}
		MyCommentInfo myCommentInfo = mComments.get(position);
		String userLogo = myCommentInfo.getUser_logo();
		if(!TextUtils.isEmpty(userLogo)){
			// The avatar is scaled to a 50 dp square; at density 2.0 that is 50*2+0.5 = 100.5,
			// cast to 100 px per side.
			Picasso.with(mContext).load(userLogo).resize(CommonUtils.dip2px(mContext, 50), CommonUtils.dip2px(mContext, 50)).into(vh.uerLogo);
		} else {
			// a recycled row drops the earlier comment's logo and its pending load
			Picasso.with(mContext).cancelRequest(vh.uerLogo);
			vh.uerLogo.setImageResource(R.drawable.head_icon);
		}
		// The account label is always set to empty text, whatever the comment holds.
		vh.account.setText("");
		vh.time.setText(myCommentInfo.getComment_at());
		vh.comments.setText(myCommentInfo.getContent());
		String logo = myCommentInfo.getLogo();
		if(!TextUtils.isEmpty(logo)){
			// The content picture is scaled to a 60 dp square, which is 120 px at density 2.0.
			Picasso.with(mContext).load(logo).resize(CommonUtils.dip2px(mContext, 60), CommonUtils.dip2px(mContext, 60)).into(vh.logo);
		} else {
			Picasso.with(mContext).cancelRequest(vh.logo);
			// Unlike the avatar, an empty content logo leaves the picture blank rather than
			// showing a default icon.
			vh.logo.setImageDrawable(null);
		}
		vh.title.setText(myCommentInfo.getTitle());
		vh.type.setText(myCommentInfo.getType());
		// The tag carries the whole comment to onClick, and the adapter itself is the listener, so
		// every row shares one listener and is told apart only by its tag.
		vh.link.setTag(myCommentInfo);
		vh.link.setOnClickListener(this);
		// Stores the holder on the row so the next recycle of this view finds it.
		rl.setTag(vh);

		return rl;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.link:
			MyCommentInfo commentInfo = (MyCommentInfo) v.getTag();
			String contentType = commentInfo.getContent_type();
			// The content type must be non-null or equals throws; a type matching none of the four
			// strings does nothing on tap.
			if(contentType.equals("news")){
				NewsInfo newsInfo = new NewsInfo();
				// Both the news click count and its total come from the comment's count.
				newsInfo.setNewsID(commentInfo.getContent_id());
				newsInfo.setNewsLogo(commentInfo.getLogo());
				newsInfo.setNewsTitle(commentInfo.getTitle());
				newsInfo.setNewsClickTimes(commentInfo.getCount());
				newsInfo.set_total(commentInfo.getCount());
				Intent intent = new Intent(mContext,NewsDetailsActivity.class);
				intent.putExtra("news", newsInfo);
				mContext.startActivity(intent);
			}else if(contentType.equals("video")){
				ProgramInfo pi = new ProgramInfo();
				// Video and audio need a numeric content id; a non-numeric one makes parseInt
				// throw NumberFormatException on tap.
				pi.setProgramID(Integer.parseInt(commentInfo.getContent_id()));
				pi.setProgramLogo(commentInfo.getLogo());
				pi.setProgramName(commentInfo.getTitle());
				pi.setProgramUrl(commentInfo.getProgramesHistory_url());
				Intent intent = new Intent(mContext,TVLivingActivity.class);
				intent.putExtra("ProgramInfo", pi);
				mContext.startActivity(intent);
			}else if(contentType.equals("audio")){
				ProgramInfo pi = new ProgramInfo();
				pi.setProgramID(Integer.parseInt(commentInfo.getContent_id()));
				pi.setProgramLogo(commentInfo.getLogo());
				pi.setProgramName(commentInfo.getTitle());
				pi.setProgramUrl(commentInfo.getProgramesHistory_url());
				// Audio opens the FM screen with a one-element list whose only program is already
				// marked as playing, passed under the plural extra key.
				pi.setPlaying(true);
				ArrayList<ProgramInfo> programInfos = new ArrayList<ProgramInfo>();
				programInfos.add(pi);
				Intent intent = new Intent(mContext,FMLivingActivity.class);
				intent.putExtra("ProgramInfos", programInfos);
				mContext.startActivity(intent);
			}else if(contentType.equals("picscol")){
				IllstrationInfo ii = new IllstrationInfo();
				ii.setId(commentInfo.getContent_id());
				ii.setLogo(commentInfo.getLogo());
				// Picture collections get an id, a logo and a count, but no title.
				ii.setCoTotal(commentInfo.getCount());
				Intent intent = new Intent(mContext,IllstrationDetailsActivity.class);
				intent.putExtra("illstrationInfo", ii);
				mContext.startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	private class ViewHolder {
		ImageView uerLogo;
		TextView account;
		TextView time;
		TextView comments;
		RelativeLayout link;
		ImageView logo;
		TextView title;
		TextView type;
	}
}
