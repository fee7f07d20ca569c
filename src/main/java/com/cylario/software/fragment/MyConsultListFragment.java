/*
 * Lists the signed-in user's consultations filtered by a status taken from the fragment's "type"
 * label, and opens a consultation's detail screen when its row is tapped. onCreateView reads the
 * label and calls getConsult, which sends a GET with user_id and the mapped status. The callback
 * turns the outcome into a Message for MyHandler, which runs on the handler's thread. A successful
 * reply becomes ConsultInfo rows behind a new ConsultListAdapter, and any failure text is shown as
 * a toast.
 */
package com.cylario.software.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.cylario.software.activity.ConsultDetailsActivity;
import com.cylario.software.adapter.ConsultListAdapter;
import com.cylario.software.entity.ConsultInfo;
import com.cylario.software.entity.UserInfo;
import com.cylario.software.jx.R;
import com.cylario.software.network.OkHttpUtils;
import com.cylario.software.utils.ServerInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyConsultListFragment extends Fragment {
	public static final String TAG = null;
	private String mType;
	private ConsultListAdapter mListAdapter;
	private ListView mListView;
	/**
	 * Bound to the looper of the thread that constructs the fragment. UI work triggered by the
	 * HTTP callback happens in handleMessage on that thread.
	 */
	private Handler mHandler = new MyHandler();
	public static final int MSG_UPDATE_LIST = 0;
	public static final int MSG_ERROR = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_search_list,
				container, false);

		Bundle bundle = getArguments();
		// Requires an arguments Bundle with a "type" string. A null Bundle fails here, and a
		// missing label fails at mType.equals in getConsult.
		mType = bundle.getString("type");
		mListView = (ListView) view.findViewById(R.id.list);
		getConsult();
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void getConsult() {
		String url = "http://" + ServerInfo.serviceIP + ServerInfo.myConsult;
		Map<String, String> params = new HashMap<String, String>();
		// The four recognised labels map in order to status "0" through "3". An unrecognised label
		// sends the request with only user_id.
		if (mType.equals("代转派")) {
			params.put("status", "0");
		}else if (mType.equals("待回复")) {
			params.put("status", "1");
		}else if (mType.equals("待评分")) {
			params.put("status", "2");
		}else if (mType.equals("已评分")) {
			params.put("status", "3");
		}
		// This endpoint takes the key user_id, while the comment list sends userId.
		params.put("user_id", UserInfo.getInstance().getUserID());

		OkHttpUtils.get(url, params, new Callback() {
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				boolean ok = response.isSuccessful();
				if (ok) {
					Message msg = Message.obtain();
					msg.what = MSG_UPDATE_LIST;
					// The whole body is read to a String here, before it is handed across threads.
					msg.obj = response.body().string();
					mHandler.sendMessage(msg);
				} else {
					Message msg = Message.obtain();
					msg.what = MSG_ERROR;
					// For a non-success status the body is still read, and it becomes the toast
					// text in the MSG_ERROR case.
					msg.obj = response.body().string();
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public void onFailure(Call call, IOException exception) {
				Message msg = Message.obtain();
				msg.what = MSG_ERROR;
				// A transport failure has no body, so the exception's toString() is shown instead.
				msg.obj = exception.toString();
				mHandler.sendMessage(msg);
			}
		});
	}

	class MyHandler extends Handler {
		public MyHandler() {

		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// a reply that arrives after the fragment has left its activity is dropped
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case MSG_UPDATE_LIST:
				// Only a reply whose "code" is "success" builds rows. Invalid JSON, or a missing
				// "code" or "data", throws JSONException, which is printed, and the list keeps its
				// previous contents.
				String result = (String) msg.obj;
				try {
					JSONObject jo = new JSONObject(result);
					if (jo != null) {
						if (jo.getString("code").equals("success")) {
							ArrayList<ConsultInfo> consultInfos = new ArrayList<ConsultInfo>();
							JSONArray jsonArray = jo.getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject obj = jsonArray.getJSONObject(i);
								
								ConsultInfo ci = new ConsultInfo();
								// optString returns an empty string for absent keys, so an
								// incomplete record still produces a ConsultInfo with blank
								// fields.
								ci.setAttach(obj.optString("attach"));
								ci.setComments(obj.optString("comments"));
								ci.setContent(obj.optString("content"));
								ci.setCreate_at(obj.optString("create_at"));
								ci.setFrom_id(obj.optString("from_id"));
								ci.setFrom_logo(obj.optString("from_logo"));
								ci.setFrom_name(obj.optString("from_name"));
								ci.setId(obj.optString("id"));
								ci.setRes_attach(obj.optString("res_attach"));
								ci.setRes_content(obj.optString("res_content"));
								ci.setRes_time(obj.optString("res_time"));
								ci.setScore(obj.optString("score"));
								ci.setSort(obj.optString("sort"));
								ci.setStatus(obj.optString("status"));
								ci.setTitle(obj.optString("title"));
								ci.setTo_id(obj.optString("to_id"));
								ci.setTo_logo(obj.optString("to_logo"));
								ci.setTo_name(obj.optString("to_name"));
								consultInfos.add(ci);
							}
							// A fresh adapter per reply means the rows always match the latest
							// response. The click listener is reattached together with it, so it
							// reads from that same adapter.
							mListAdapter = new ConsultListAdapter(
									getActivity(), consultInfos);
							mListView.setAdapter(mListAdapter);

							mListView
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> adapterView,
												View view, int position, long id) {
											// The tapped row's ConsultInfo is passed whole as the
											// "ConsultInfo" extra, so ConsultDetailsActivity gets
											// the full record and does not need to refetch it.
											ConsultInfo consultInfo = mListAdapter
													.getItem(position);
											Intent it = new Intent(getActivity(),ConsultDetailsActivity.class);
											it.putExtra("ConsultInfo", consultInfo);
											
											startActivity(it);
										}
									});
						} else {
							// The reply parsed, but its "code" was not "success".
							Toast.makeText(getActivity(), "获取列表失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case MSG_ERROR:
				// The text is either the server's error body or the exception description, shown
				// unchanged; an empty body gives an empty toast.
				String res = (String) msg.obj;
                 Toast.makeText(getActivity(), res, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
}
