/*
 * Lays out hot-search keywords two per row, filling the left column with the first half of the
 * list and the right column with the rest. Each slot shows a rank number and the keyword. Ranks 1
 * to 3 get a red badge and the rest get blue. Tapping a slot hands its HotSearchInfo to the
 * listener set through setItemClick, if there is one.
 */
package com.cylario.software.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylario.software.entity.HotSearchInfo;
import com.cylario.software.jx.R;

import java.util.List;

public class HotSearchListAdapter extends BaseAdapter implements View.OnClickListener {
	private List<HotSearchInfo> mHotSearchInfos = null;
	private Context mContext;
	private ItemClick mItemClick;

	public HotSearchListAdapter(Context context, List<HotSearchInfo> hotSearchInfos){
		mHotSearchInfos = hotSearchInfos;
		mContext = context;
	}

	public void setItemClick(ItemClick itemClick){
		mItemClick = itemClick;
	}

	public void setData(List<HotSearchInfo> hotSearchInfos){
		mHotSearchInfos = hotSearchInfos;
	}

	// 每行显示两个关键词
	@Override
	public int getCount() {
		// For 5 keywords this gives 3 rows; 0 keywords give 0.
		return (mHotSearchInfos.size() + 1) /2;
	}

	@Override
	public HotSearchInfo getItem(int position) {
		// Indexes the full keyword list, not a row.
		return mHotSearchInfos.get(position);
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
			ll= (LinearLayout)convertView;
			vh=(ViewHolder)ll.getTag();
		}else {
			vh=new ViewHolder();
			ll= (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.search_hotsearch_item, parent, false);
			vh.numberOne=(TextView)ll.findViewById(R.id.numberOne);
			vh.keywordOne=(TextView)ll.findViewById(R.id.keywordOne);
			vh.numberTwo=(TextView)ll.findViewById(R.id.numberTwo);
			vh.keywordTwo=(TextView)ll.findViewById(R.id.keywordTwo);
            vh.itemOne=(LinearLayout)ll.findViewById(R.id.itemOne);
            vh.itemTwo=(LinearLayout)ll.findViewById(R.id.itemTwo);
		}
		for(int i=0;i<2;i++){
			if(i==0){
				// The left slot of row position holds keyword position, shown as rank position+1.
				vh.numberOne.setText((position + 1) + "");
				if(position< 3) {
					vh.numberOne.setBackgroundColor(mContext.getResources().getColor(R.color.red));
				}else{
					vh.numberOne.setBackgroundColor(mContext.getResources().getColor(R.color.blue));
				}
				vh.keywordOne.setText(mHotSearchInfos.get(position).getKeyWord());
                vh.itemOne.setTag(mHotSearchInfos.get(position));
                vh.itemOne.setOnClickListener(this);
			}else {
				// The right slot holds keyword getCount()+position: with 5 keywords, rows 0 to 2
				// pair 0 with 3, 1 with 4, and 2 with nothing, since index 5 is past the end.
				if((getCount() + position) < mHotSearchInfos.size()){
					vh.numberTwo.setVisibility(View.VISIBLE);
					vh.numberTwo.setText((getCount() + position + 1) + "");
					// Red marks the top three ranks, which reach the right column only in short
					// lists: with 2 keywords the right slot of row 0 is index 1, rank 2, red.
					if((getCount() + position)< 3) {
						vh.numberTwo.setBackgroundColor(mContext.getResources().getColor(R.color.red));
					}else{
						vh.numberTwo.setBackgroundColor(mContext.getResources().getColor(R.color.blue));
					}
					vh.keywordTwo.setText(mHotSearchInfos.get(getCount() + position).getKeyWord());
                    vh.itemTwo.setTag(mHotSearchInfos.get(getCount() + position));
                    vh.itemTwo.setOnClickListener(this);
				}else{
					// An empty right slot hides its number, blanks its keyword and drops its click
					// listener, so tapping it does nothing.
					vh.numberTwo.setVisibility(View.INVISIBLE);
					vh.keywordTwo.setText("");
                    vh.itemTwo.setOnClickListener( null );
				}
			}
		}

		ll.setTag(vh);
		return ll;
	}

	private  class ViewHolder{
		TextView numberOne;
		TextView keywordOne;
		TextView numberTwo;
		TextView keywordTwo;
        LinearLayout itemOne;
        LinearLayout itemTwo;
	}

	/**
	 * Rounds to nearest: at density 2.0, 15.3dp becomes 30.6 + 0.5, cast to 31 px.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * The inverse: 31px at density 2.0 is 15.5 + 0.5, cast to 16 dp.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

    @Override
    public void onClick(View v) {
        HotSearchInfo hsi = (HotSearchInfo)v.getTag();

        // Without a registered ItemClick, taps are ignored.
        if(mItemClick != null){
            mItemClick.onItemClick(hsi);
        }

    }

   /**
    * Callback that receives the HotSearchInfo of a tapped slot.
    */
   public interface ItemClick{
        public void onItemClick(HotSearchInfo hsi);
    }
}
