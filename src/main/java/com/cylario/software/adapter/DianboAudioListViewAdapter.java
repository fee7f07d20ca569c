/*
 * Lists on-demand audio programs and marks the one the music service is currently playing by
 * spinning its round logo. On each bind, getPlayingUrl asks the bound MusicService.MyBinder for
 * its program list, and the result is compared with the row's program URL. Rows are recycled
 * through a ViewHolder tag, so any spin left over from an earlier program is cleared before the
 * row is filled.
 */
package com.cylario.software.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylario.software.activity.FMLivingActivity;
import com.cylario.software.customview.CircleImageView;
import com.cylario.software.entity.ProgramInfo;
import com.cylario.software.jx.R;
import com.cylario.software.service.MusicService;
import com.cylario.software.utils.CommonUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DianboAudioListViewAdapter extends BaseAdapter implements View.OnClickListener {
    private ArrayList<ProgramInfo> mPrograms;
    /**
     * Binder to the running MusicService. getPlayingUrl dereferences it on every bind, so it must
     * be non-null before the first row is drawn.
     */
    private MusicService.MyBinder mBinder;
    private Context mContext;

    public DianboAudioListViewAdapter(Context context, ArrayList<ProgramInfo> ProgramInfos
            ,MusicService.MyBinder binder) {
        mPrograms = ProgramInfos;
        mContext = context;
        mBinder = binder;
    }

    //装数据
    public void setData(ArrayList<ProgramInfo> ProgramInfos) {
        mPrograms = ProgramInfos;
    }

    /**
     * Returns the held list itself, so changes made through it alter what the adapter shows.
     */
    public ArrayList<ProgramInfo> getData(){
        return mPrograms;
    }

    @Override
    public int getCount() {
        return mPrograms.size();
    }

    @Override
    public ProgramInfo getItem(int position) {
        return mPrograms.get(position);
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
            contentView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dianbo_audio_list_item, parent, false);
            viewHolder.programLogo = (CircleImageView) contentView.findViewById(R.id.programLogo);
            viewHolder.programName = (TextView) contentView.findViewById(R.id.programName);
            viewHolder.programClickTimes = (TextView) contentView.findViewById(R.id.programClickTimes);
            viewHolder.programUpdateTime = (TextView) contentView.findViewById(R.id.updateTime);
            viewHolder.programDuration = (TextView) contentView.findViewById(R.id.duration);
            viewHolder.programCommentTimes = (TextView) contentView.findViewById(R.id.commentTimes);
        }
        // Without this, a recycled row that once showed the playing program would keep spinning
        // while showing a different one.
        viewHolder.programLogo.clearAnimation();

        //设置数据
        ProgramInfo programInfo = getItem(position);
        if(!TextUtils.isEmpty(programInfo.getProgramLogo())){
            // NO_CACHE skips the memory cache both when reading and when storing, and the logo is
            // cropped to an 80 by 80 dp square.
            Picasso.with(mContext).load(programInfo.getProgramLogo()).memoryPolicy(MemoryPolicy.NO_CACHE).resize(CommonUtils.dip2px(mContext,80),CommonUtils.dip2px(mContext,80)).centerCrop().into(viewHolder.programLogo);
        } else {
            // a recycled row drops the earlier program's logo and its pending load
            Picasso.with(mContext).cancelRequest(viewHolder.programLogo);
            viewHolder.programLogo.setImageResource(R.drawable.head_icon);
        }
        // The empty check matters because getPlayingUrl returns an empty string when nothing is
        // playing. Without it, a program with an empty URL would be marked as playing.
        if(!TextUtils.isEmpty(programInfo.getProgramUrl())&&(programInfo.getProgramUrl()).equals(getPlayingUrl())){
            RotateAnimation ra = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            // The logo makes one full turn every 3000 ms, around its own center, at constant speed
            // and with no end. It stops only when the next bind clears the animation.
            ra.setDuration(3000);
            ra.setRepeatCount(Animation.INFINITE);
            ra.setRepeatMode(Animation.RESTART);
            ra.setInterpolator(new LinearInterpolator());
            viewHolder.programLogo.setAnimation(ra);
            ra.startNow();
        }
        viewHolder.programName.setText(programInfo.getProgramName());
        viewHolder.programClickTimes.setText(programInfo.getProgramClickTimes());
        viewHolder.programUpdateTime.setText(programInfo.getProgramStartTime());
        viewHolder.programCommentTimes.setText(programInfo.getProgramClickTimes());

        contentView.setTag(viewHolder);
        return contentView;
    }


    @Override
    public void onClick(View v) {
        ProgramInfo programInfo = (ProgramInfo)v.getTag();
        Intent intent = new Intent(mContext, FMLivingActivity.class);
        intent.putExtra("ProgramInfo",programInfo);
        mContext.startActivity(intent);
    }


    private class ViewHolder {
        CircleImageView programLogo;
        TextView programName;
        TextView programClickTimes;
        TextView programUpdateTime;
        TextView programDuration;
        TextView programCommentTimes;
    }


    /**
     * Walks the service's program list in order and returns the URL of the first entry flagged as
     * playing. It returns an empty string when the list is null, empty or has no playing entry.
     * For example, with three programs where the second is playing, the loop stops at index 1 and
     * returns that program's URL.
     */
    public String getPlayingUrl(){
        String playingUrl = "";
        ArrayList<ProgramInfo> programList = mBinder.getProgramList();
        if(programList!=null){
            for(int i=0;i<programList.size();i++){
                if(programList.get(i).isPlaying()){
                    playingUrl = programList.get(i).getProgramUrl();
                    return playingUrl;
                }

            }
            return "";
        }else{
            return "";
        }

    }

}
