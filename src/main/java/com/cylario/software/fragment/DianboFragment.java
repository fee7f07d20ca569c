/*
 * Loads the on-demand channel list for the channel type given in the fragment arguments and shows
 * it as an expandable list of channels and their columns. onCreateView reads channelType, then
 * starts a GetChannelList task on a new single-thread executor; the task posts the type to the
 * server, turns the JSON reply into ChannelInfo objects with nested ColumnInfo entries, and
 * reports success as a Boolean. Back on the main thread the result either shows a failure toast or
 * installs a DianboListAdapter over the collected channels.
 */
package com.cylario.software.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.cylario.software.adapter.DianboListAdapter;
import com.cylario.software.entity.ChannelInfo;
import com.cylario.software.entity.ColumnInfo;
import com.cylario.software.jx.R;
import com.cylario.software.utils.ServerInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class DianboFragment extends Fragment implements View.OnClickListener{
	public static final String TAG = DianboFragment.class.getName();
	
	private ExpandableListView mListView = null;
	private DianboListAdapter mAdapter = null;
	private String channelType;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dianbo, container, false);
		
		mListView = (ExpandableListView)view.findViewById(R.id.expandablelistview);
		
		Bundle arguments = getArguments();
		// getArguments() must not be null here; its channelType is sent as channel_type in the
		// request and also handed to the adapter.
		channelType = arguments.getString("channelType");
		
		GetChannelList gcl = new GetChannelList();
		// Each view creation starts a fresh task on its own newly created executor, so recreating
		// the view requests the list again.
		gcl.executeOnExecutor(Executors.newSingleThreadExecutor());
	
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	private class GetChannelList extends AsyncTask<Void, Integer, Boolean>
	{
		/**
		 * Filled on the background thread and read in onPostExecute once the task finishes.
		 */
		ArrayList<ChannelInfo> channelInfoList = new ArrayList<ChannelInfo>();
		@Override
		protected void onPreExecute() {
			Log.i(TAG, "onPreExecute() called");
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			Log.i(TAG, "doInBackground(Params... params) called");
			try {
				// Cleared before parsing so the list only holds channels from this reply.
				channelInfoList.clear();
				
				String URLString = "http://" + ServerInfo.serviceIP + ServerInfo.showList;
				// Each run builds its own client with a 10 * 1000 ms connection timeout; failing
				// to connect within 10 seconds throws, which the catch turns into false.
				HttpClient httpClient = new DefaultHttpClient();
				//设置网络连接超时
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);
				HttpPost httpPost = new HttpPost(URLString);
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("channel_type",channelType));
				UrlEncodedFormEntity requestEntity = new UrlEncodedFormEntity(parameters,"UTF-8");
				httpPost.setEntity(requestEntity);
				
				HttpResponse httpResponse = httpClient.execute(httpPost);
				boolean res;
				// Only an HTTP 200 reply is parsed; any other status returns false and leaves the
				// list empty.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					byte[] result = EntityUtils.toByteArray(httpResponse.getEntity());
					String str = new String(result,"utf-8");
					
					JSONObject jsonObject = new JSONObject(str.trim());
					JSONArray channelArray = jsonObject.getJSONArray("list");
					
					for(int i = 0; i < channelArray.length(); i++)
					{
						ChannelInfo channelInfo = new ChannelInfo();
						JSONObject channelObject = channelArray.getJSONObject(i);
						// optJSONArray returns null when a channel has no column array, and the
						// loop guard then adds no columns; missing ids default to 0 and missing
						// strings to null.
						JSONArray columnArray = channelObject.optJSONArray("column");
						for(int index = 0; columnArray != null && index < columnArray.length(); index++)
						{
							ColumnInfo column = new ColumnInfo();
							JSONObject columnObject = columnArray.getJSONObject(index);
							column.setColumnID(columnObject.optInt("tvColumn_id", 0));
							column.setColumnName(columnObject.optString("tvColumn_name", null));
							column.setColumnLogo(columnObject.optString("tvColumn_logo", null));
							column.setColumnCreateTime(columnObject.optString("tvColumn_create_at", null));
							column.setColumnDescription(columnObject.optString("tvColumn_description", null));
							
							channelInfo.getColumns().add(column);
						}
						channelInfo.setChannelID(channelObject.optInt("channel_id", 0));
						channelInfo.setChannelLogo(channelObject.optString("channel_logo", null));
						channelInfo.setChannelName(channelObject.optString("channel_name", null));
						
						channelInfoList.add(channelInfo);
					}
					res = true;
				}
				else
				{
					res = false;
				}
				
				if(httpClient != null)
				{
					httpClient.getConnectionManager().shutdown();
					httpClient = null;
				}
				
				return res;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		
		@Override
		protected void onProgressUpdate(Integer... progresses) {
			Log.i(TAG, "onProgressUpdate(Progress... progresses) called");
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			Log.i(TAG, "onPostExecute(Result result) called");
			// a list that arrives after the fragment has left its activity is dropped
			if (getActivity() == null) {
				return;
			}
			if(!result.booleanValue())
			{
				Toast.makeText(getActivity(), "获取点播列表失败!", Toast.LENGTH_SHORT).show();
			}
			else
			{
				mAdapter = new DianboListAdapter(getActivity(), channelInfoList, channelType);
				mListView.setAdapter(mAdapter);
			}
		}
	}
}
