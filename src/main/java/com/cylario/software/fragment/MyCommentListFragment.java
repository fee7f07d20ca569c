/*
 * Shows the signed-in user's comments of one kind as a list. onCreateView reads a "type" label
 * from the arguments and calls getComment, which posts the user id and a module id derived from
 * that label. The OkHttp callback wraps the outcome in a Message for MyHandler. The handler parses
 * a successful JSON reply into MyCommentInfo items and puts a new adapter on the ListView.
 */
package com.cylario.software.fragment;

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

import com.cylario.software.adapter.MyCommentListAdapter;
import com.cylario.software.entity.MyCommentInfo;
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

public class MyCommentListFragment extends Fragment {
	public static final String TAG = null;
	private String mType;
	private MyCommentListAdapter mListAdapter;
	private ListView mListView;
	/**
	 * Created with the fragment, so it is bound to the looper of the thread that constructs the
	 * fragment. Messages sent from the network callback are handled on that thread, not the
	 * callback's.
	 */
	private Handler mHandler = new MyHandler();
	/**
	 * Values for Message.what. MSG_UPDATE_LIST carries the raw body of a successful response;
	 * MSG_ERROR carries an unsuccessful response's body or an exception's text.
	 */
	public static final int MSG_UPDATE_LIST = 0;
	public static final int MSG_ERROR = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_search_list,
				container, false);

		// The fragment must be created with an arguments Bundle holding a "type" string. A null
		// Bundle fails here, and a missing "type" fails at mType.equals in getComment.
		Bundle bundle = getArguments();
		mType = bundle.getString("type");
		mListView = (ListView) view.findViewById(R.id.list);
		// The request starts on every onCreateView, so the list is fetched again each time the
		// view is recreated.
		getComment();
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void getComment() {
		String url = "http://" + ServerInfo.serviceIP + ServerInfo.mycomments;
		Map<String, String> params = new HashMap<String, String>();
		// Each of the four known labels maps to one fixed modId. Any other label sends the request
		// with only userId.
		if (mType.equals("文章")) {
			params.put("modId", "5");
		}else if (mType.equals("视频")) {
			params.put("modId", "2");
		}else if (mType.equals("音频")) {
			params.put("modId", "1");
		}else if (mType.equals("图说")) {
			params.put("modId", "4");
		}
		// The user id is read when the request is built, so the list belongs to whichever user the
		// UserInfo singleton holds at that moment.
		params.put("userId", UserInfo.getInstance().getUserID());

		OkHttpUtils.post(url, params, new Callback() {
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				boolean ok = response.isSuccessful();
				if (ok) {
					Message msg = Message.obtain();
					msg.what = MSG_UPDATE_LIST;
					// The body is read to a String inside the callback, so the handler only has to
					// parse text.
					msg.obj = response.body().string();
					mHandler.sendMessage(msg);
				} else {
					Message msg = Message.obtain();
					msg.what = MSG_ERROR;
					// A non-success status still reads the body, so the error message carries the
					// server's text rather than the status code.
					msg.obj = response.body().string();
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public void onFailure(Call call, IOException exception) {
				Message msg = Message.obtain();
				msg.what = MSG_ERROR;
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
				// A body that is not JSON, or that lacks "code" or a "data" array, throws
				// JSONException. That exception is only logged, and the list keeps whatever it
				// showed before.
				String result = (String) msg.obj;
				try {
					JSONObject jo = new JSONObject(result);
					if (jo != null) {
						if (jo.getString("code").equals("success")) {
							ArrayList<MyCommentInfo> comments = new ArrayList<MyCommentInfo>();
							JSONArray jsonArray = jo.getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jobj = jsonArray.getJSONObject(i);

								MyCommentInfo comment = new MyCommentInfo();
								// optString yields an empty string for a missing key, so an
								// incomplete item still becomes a row with blank fields.
								comment.setAssort_id(jobj.optString("assort_id"));
								comment.setComment_at(jobj
										.optString("comment_at"));
								comment.setContent(jobj.optString("content"));
								comment.setContent_id(jobj
										.optString("content_id"));
								comment.setContent_type(jobj
										.optString("content_type"));
								comment.setCount(jobj.optString("count"));
								comment.setId(jobj.optString("id"));
								comment.setList_id(jobj.optString("list_id"));
								comment.setLogo(jobj.optString("logo"));
								comment.setName1(jobj.optString("name1"));
								comment.setName2(jobj.optString("name2"));
								comment.setPublish_at(jobj
										.optString("publish_at"));
								comment.setTitle(jobj.optString("title"));
								comment.setType(jobj.optString("type"));
								comment.setUser_id(jobj.optString("user_id"));
								comment.setUser_logo(jobj
										.optString("user_logo"));
								comment.setModule_id(jobj
										.optString("module_id"));
								comment.setProgramesHistory_url(jobj
										.optString("programesHistory_url"));
								comments.add(comment);
							}
							// Each successful reply replaces the previous adapter, so the list
							// shows exactly the latest response's items. An empty "data" array
							// gives an empty list.
							mListAdapter = new MyCommentListAdapter(
									getActivity(), comments);
							mListView.setAdapter(mListAdapter);

							mListView
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> adapterView,
												View view, int position, long id) {
											mListAdapter.getItem(position);
										}
									});
						} else {
							// The reply parsed, but its "code" was something other than "success".
							Toast.makeText(getActivity(), "获取列表失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case MSG_ERROR:
				break;
			}
		}
	}
}
