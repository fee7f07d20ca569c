/*
 * Fragment that shows the news of one category. onCreateView reads the NewsTypeInfo argument and
 * starts GetNewsList, which fetches the list over HTTP in the background and keeps the parsed JSON
 * in its jo field. onPostExecute then runs on the UI thread: it checks the code field, turns each
 * data element into a NewsInfo, binds them through NewsListAdapter, and opens NewsDetailsActivity
 * with the tapped item. mListView and mNewsType are both assigned before the task starts.
 */
package com.cylario.software.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.cylario.software.activity.NewsDetailsActivity;
import com.cylario.software.adapter.NewsListAdapter;
import com.cylario.software.entity.NewsInfo;
import com.cylario.software.entity.NewsTypeInfo;
import com.cylario.software.jx.R;
import com.cylario.software.utils.ServerInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个新闻分类的列表，参数 "NewsTypeInfo" 给出分类
 */
public class NewsListFragment extends Fragment {
	private ListView mListView;
	private NewsTypeInfo mNewsType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_news_list, container, false);
		mListView = (ListView) view.findViewById(R.id.listView);
		// This must run before the task starts, because doInBackground reads mNewsType to build
		// type_id. If no argument bundle was set, getArguments() returns null and this line
		// throws.
		mNewsType = (NewsTypeInfo) getArguments().getSerializable("NewsTypeInfo");
		// Each call uses its own new single-thread executor, so this task never waits behind other
		// AsyncTasks.
		new GetNewsList().executeOnExecutor(Executors.newSingleThreadExecutor());
		return view;
	}

	private class GetNewsList extends AsyncTask<Void, Integer, Boolean> {
		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask runs the two in that
		 * order, so onPostExecute sees the value the background thread set.
		 */
		private JSONObject jo;

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// String concatenation turns a null id into the text "null", giving type_id=null
				// in the query.
				String url = "http://" + ServerInfo.serviceIP + ServerInfo.getNewsList
						+ "?type_id=" + mNewsType.getNewsTypeID();
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse response = httpClient.execute(new HttpGet(url));
				// Stays false for any status other than 200, so a non-OK response ends the task
				// with no toast.
				boolean res = false;
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					byte[] result = EntityUtils.toByteArray(response.getEntity());
					// The bytes are decoded explicitly as UTF-8. Malformed JSON throws into the
					// catch below, and the task returns false.
					jo = new JSONObject(new String(result, "utf-8"));
					res = true;
				}
				// Releases the connections of this one-off client once the body has been read.
				httpClient.getConnectionManager().shutdown();
				return res;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Returns without a message on failure, and also when the fragment is no longer
			// attached: getActivity is then null, and both the Toast and the adapter need a
			// Context.
			if (!result || getActivity() == null) {
				return;
			}
			try {
				// A body whose code is anything other than "success" shows this toast. A body with
				// no code field throws JSONException and shows the parse-error toast instead.
				if (!jo.getString("code").equals("success")) {
					Toast.makeText(getActivity(), "数据获取失败", Toast.LENGTH_SHORT).show();
					return;
				}
				// Declared final so the click listener below can capture it; positions in this
				// list line up with the rows of the adapter built from it.
				final List<NewsInfo> newsInfos = new ArrayList<NewsInfo>();
				JSONArray ja = jo.getJSONArray("data");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject obj = ja.getJSONObject(i);
					NewsInfo news = new NewsInfo();
					// optString returns an empty string for a missing key, so these fields end up
					// as "" rather than null.
					news.setNewsID(obj.optString("news_id"));
					news.setNewsLogo(obj.optString("news_logo"));
					news.setNewsTitle(obj.optString("news_title"));
					news.setNewsDescription(obj.optString("news_description"));
					news.setNewsContent(obj.optString("news_content"));
					news.setNewsClickTimes(obj.optString("news_clicks"));
					// optInt gives 0 for a missing or non-numeric _total, so the stored string is,
					// for example, "0" or "12", never null.
					news.set_total("" + obj.optInt("_total"));
					newsInfos.add(news);
				}
				mListView.setAdapter(new NewsListAdapter(getActivity(), newsInfos));
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(getActivity(), NewsDetailsActivity.class);
						// position indexes newsInfos directly, which holds as long as the list
						// view has no header rows.
						intent.putExtra("news", newsInfos.get(position));
						startActivity(intent);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
				// Reached when code or data is missing or an element is not an object; the list is
				// then left without an adapter.
				Toast.makeText(getActivity(), "json解析异常", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
