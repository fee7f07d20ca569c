/*
 * Fills a grid with programs, each cell showing a logo, a name and a click count. Tapping a cell's
 * logo opens the live-playback activity for that program. On the way it sends a GET request that
 * reports the view to the server. The request goes onto the app-wide Volley queue and its reply is
 * read but not acted on, so the activity starts without waiting for it.
 */
package com.cylario.software.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cylario.software.activity.TVLivingActivity;
import com.cylario.software.application.MyApplication;
import com.cylario.software.entity.ProgramInfo;
import com.cylario.software.jx.R;
import com.cylario.software.utils.ServerInfo;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONObject;

public class DianboVideoGridViewAdapter extends BaseAdapter implements View.OnClickListener {
	private List<ProgramInfo> mPrograms = null;
	private Context mContext;
	
	public DianboVideoGridViewAdapter(Context context, List<ProgramInfo> ProgramInfos){
		mPrograms = ProgramInfos;
		mContext = context;
	}
	
	public void setData(List<ProgramInfo> ProgramInfos){
		mPrograms = ProgramInfos;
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
		RelativeLayout ll;
		ViewHolder vh;
		if (convertView != null) {
			ll= (RelativeLayout)convertView;
			vh=(ViewHolder)ll.getTag();
		}else {
			vh=new ViewHolder();
			ll= (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.dianbo_video_list_item, parent, false);
			vh.programLogo = (ImageView)ll.findViewById(R.id.programLogo);
			vh.programName = (TextView)ll.findViewById(R.id.programName);
			vh.programClickTimes = (TextView)ll.findViewById(R.id.programClickTimes);
		}
		ProgramInfo programInfo = getItem(position);
		// The logo is requested again on every bind, which also replaces whatever a recycled cell
		// was showing or loading.
		Picasso.with(mContext)
				.load(programInfo.getProgramLogo())
				.into(vh.programLogo);
		vh.programName.setText(programInfo.getProgramName());
		// The count is wrapped in fixed text, so a count of 15 shows 点击15次.
		vh.programClickTimes.setText("点击" + programInfo.getProgramClickTimes() + "次");

		// Only the logo is clickable; its tag carries the program so the shared onClick knows
		// which one to open.
		vh.programLogo.setTag(programInfo);
		vh.programLogo.setOnClickListener(this);

		ll.setTag(vh);
		return ll;
	}

	@Override
	public void onClick(View v) {
		ProgramInfo programInfo = (ProgramInfo)v.getTag();
		Intent intent = new Intent(mContext, TVLivingActivity.class);
		intent.putExtra("ProgramInfo", programInfo);

		// The program id becomes a string by concatenation, so 42 gives "42", and it is sent as
		// the id query parameter.
		getReadNum(programInfo.getProgramID() + "");

        mContext.startActivity(intent);
	}

	private  class ViewHolder{
		ImageView programLogo;
		TextView programName;
		TextView programClickTimes;
	}

	// 上报点击次数，结果不作处理
	private void getReadNum(String id) {
		try {
			// The URL joins the server address and path held in ServerInfo with ?id=; the null
			// body makes this a plain GET.
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
					"http://" + ServerInfo.serviceIP + ServerInfo.getReadNum + "?id=" + id, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								String code = response.getString("code");
								if(code.equals("success")) {
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// A failed report is only logged, and the navigation already started is
					// unaffected.
					Log.d("TAG", error.toString());
				}
			});
			// Volley runs the request off the main thread and delivers the listener callbacks
			// later, so this returns at once.
			MyApplication.getRequestQueue().add(jsonObjectRequest);
		} catch (Exception e) {

		}
	}
}
