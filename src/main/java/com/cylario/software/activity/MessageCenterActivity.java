/*
 * Shows a pull-to-refresh list of push messages that are fetched once on creation.
 * getPushMessageList sends a Volley GET to the server address built from ServerInfo and turns each
 * element of the response's data array into a MessageInfo. It then either creates the
 * MessageListAdapter or swaps in the new data. Requests carry a tag so that onDestroy can cancel
 * any that are still pending.
 */
package com.cylario.software.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cylario.software.adapter.MessageListAdapter;
import com.cylario.software.application.MyApplication;
import com.cylario.software.entity.MessageInfo;
import com.cylario.software.jx.R;
import com.cylario.software.utils.ServerInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenterActivity extends Activity implements View.OnClickListener {
	public final static String TAG = MessageCenterActivity.class.getName();
	private PullToRefreshListView mListView;
	private MessageListAdapter mListAdapter;
	private ProgressDialog mLoadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message_center);
		initView();
		initData();
	}

	private void initData() {
		getPushMessageList();
	}

	private void initView() {
		mListView = (PullToRefreshListView)findViewById(R.id.listView);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// The logout button reports RESULT_OK to the caller and closes this screen.
		case R.id.logout:
			setResult(Activity.RESULT_OK);
			finish();
			break;
		}
	}

	
	public void getPushMessageList(){
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, "http://" + ServerInfo.serviceIP + ServerInfo.pushDetails, null, new Response.Listener<JSONObject>() {

	            @Override
	            public void onResponse(JSONObject response) {
		            Log.d("TAG", response.toString());
		            try {
						// Only a code of "success" updates the list; any other code leaves it as
						// it is. A missing code or data key throws JSONException, which is only
						// printed.
						if(response.getString("code").equals("success")){
							JSONArray ja = response.getJSONArray("data");
							List<MessageInfo> messages = new ArrayList<MessageInfo>();
			            	for(int i=0;i<ja.length();i++){
			            		MessageInfo msg = new MessageInfo();
			            		// optString yields an empty string for a missing key, so an
			            		// element with missing fields still becomes a MessageInfo.
			            		msg.setContent(ja.getJSONObject(i).optString("content"));
			            		msg.setCreate_at(ja.getJSONObject(i).optString("create_at"));
			            		msg.setId(ja.getJSONObject(i).optString("id"));
			            		msg.setTitle(ja.getJSONObject(i).optString("title"));
			            		msg.setTo(ja.getJSONObject(i).optString("_to"));
			            		msg.setType(ja.getJSONObject(i).optString("type"));
			            		messages.add(msg);
			            	}
			            	// The first response creates and attaches the adapter. Later responses
			            	// replace its data and notify, keeping the same adapter on the list
			            	// view.
			            	if(mListAdapter == null){
			            		mListAdapter = new MessageListAdapter(MessageCenterActivity.this, messages);
			            		mListView.setAdapter(mListAdapter);
			            	}else{
			            		mListAdapter.setData(messages);
			            		mListAdapter.notifyDataSetChanged();
			            	}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
	            }
	        }, new Response.ErrorListener() {

	            @Override
	            public void onErrorResponse(VolleyError error) {
	                // Network and server errors are only logged, and the list keeps whatever it
	                // already showed.
	                Log.d("TAG", error.toString());
	                
	            }
	        }) ;
		// This tag matches the one cancelled in onDestroy, so a response that arrives after the
		// activity is gone is not delivered.
		jsonObjectRequest.setTag("MessageCenterActivity");
       MyApplication.getRequestQueue().add(jsonObjectRequest);
	}

	@Override
	protected void onDestroy() {
		MyApplication.getRequestQueue().cancelAll("MessageCenterActivity");
		super.onDestroy();
	}
}
