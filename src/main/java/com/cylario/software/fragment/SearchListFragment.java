/*
 * Runs one keyword search each time its view is created and lists the results. The type label and
 * keyword come from the arguments. The Search task maps the label to a type value, sends an HTTP
 * GET on a new single-thread executor, and keeps the whole JSON reply in jo. onPostExecute, on the
 * UI thread, turns the "data" array into SearchResultInfo items and binds them through
 * SearchListAdapter. Tapping an item opens the news detail screen, or FMLivingActivity or
 * TVLivingActivity for on-demand audio or video, chosen by the item's type and from fields.
 */
package com.cylario.software.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.cylario.software.activity.FMLivingActivity;
import com.cylario.software.activity.NewsDetailsActivity01;
import com.cylario.software.activity.TVLivingActivity;
import com.cylario.software.adapter.SearchListAdapter;
import com.cylario.software.entity.ProgramInfo;
import com.cylario.software.entity.SearchResultInfo;
import com.cylario.software.jx.R;
import com.cylario.software.utils.ServerInfo;

import java.net.URLEncoder;
import java.util.ArrayList;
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

public class SearchListFragment extends Fragment{


    private String mType;
    private String mKeyword;
    private ListView mList;
    private SearchListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_list,container, false);
        // The arguments must hold "type" and "keyword"; they are read before the task starts
        // because doInBackground uses both.
        mType = getArguments().getString("type");
        mKeyword = getArguments().getString("keyword");
        mList = (ListView) view.findViewById(R.id.list);
        Search search=new Search();
        // Each view creation starts its own single-thread executor, so every search runs apart
        // from AsyncTask's shared default executor.
        search.executeOnExecutor(Executors.newSingleThreadExecutor());
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private class Search  extends
            AsyncTask<Void, Integer, Boolean> {
        /**
         * Written on the worker thread only after a 200 response and read in onPostExecute; it
         * stays null if the request or the parse failed.
         */
        private JSONObject jo;

        @Override
        protected void onPreExecute() {
            Log.i(TAG, "onPreExecute() called");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Log.i(TAG, "doInBackground(Params... params) called");
            boolean flag = false;
            try {
                String type;
                // The four display labels map to "all", "news", "video" and "audio"; any other
                // label falls through to "picscol". A null mType throws here, the catch takes it,
                // and the task returns false.
                if(mType.equals("全部"))
                {
                    type="all";
                }
                else if(mType.equals("文章"))
                {
                    type="news";
                }
                else if(mType.equals("视频"))
                {
                    type="video";
                }
                else if(mType.equals("音频"))
                {
                    type="audio";
                }
                else
                {
                    type="picscol";
                }
                // String.valueOf turns a null keyword into the text "null" before encoding;
                // URLEncoder encodes in UTF-8 and turns spaces into "+", so "a b" is sent as
                // keyWord=a+b.
                String url="http://" + ServerInfo.serviceIP+ServerInfo.search+"?type="+type+"&keyWord="+URLEncoder.encode(String.valueOf(mKeyword),"utf-8");
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(url);
                HttpResponse response = httpClient.execute(httpGet);
                // flag turns true only for a 200 reply whose body parses as JSON; the "code" field
                // is checked later, on the UI thread.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    byte[] data= EntityUtils.toByteArray(response.getEntity());
                    jo=new JSONObject(new String(data,"utf-8"));
                    flag=true;
                }
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return flag;
        }

        @Override
        protected void onProgressUpdate(Integer... progresses) {
            Log.i(TAG, "onProgressUpdate(Progress... progresses) called");
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.i(TAG, "onPostExecute(Result result) called");
            ArrayList<SearchResultInfo> tmp=new ArrayList<SearchResultInfo>();
            // A false result shows nothing at all: no toast appears and no adapter is set.
            if (result == true) {
                try {
                    // A reply whose code is not "success" gets a toast instead of a list.
                    if(jo!=null&&jo.getString("code").equals("success")) {
                        JSONArray ja=jo.getJSONArray("data");

                        for(int i=0;i<ja.length();i++)
                        {
                            JSONObject j=ja.getJSONObject(i);
                            SearchResultInfo s=new SearchResultInfo();
                            // optString returns an empty string for a missing key, so the
                            // comparisons below cannot fail on absent fields. Click counts come
                            // from different keys per kind, and only on-demand audio and video get
                            // a URL.
                            String type=j.optString("type");
                            String from=j.optString("from");
                            if(type.equals("audio")&&from.equals("音频点播"))
                            {
                                s.setClick_traffic(j.optString("programesHistory_click_traffic"));
                                s.setUrl(j.optString("programesHistory_url"));
                            }
                            else if(type.equals("news"))
                            {
                                s.setClick_traffic(j.optString("news_clicks"));
                            }
                            else if(type.equals("video")&&from.equals("视频点播"))
                            {
                                s.setClick_traffic(j.optString("programesHistory_click_traffic"));
                                s.setUrl(j.optString("programesHistory_url"));
                            }
                            s.setType(type);
                            s.setFrom(from);
                            s.setId(j.optString("id"));
                            s.setLogo(j.optString("logo"));
                            s.setTitle(j.optString("title"));
                            s.setPublishTime(j.optString("publish_at"));
                            tmp.add(s);
                        }
                        // The adapter is set only after the whole array has parsed, so a
                        // JSONException part-way through leaves the list unbound.
                        mAdapter=new SearchListAdapter(getActivity(),tmp);
                        mList.setAdapter(mAdapter);
                        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                SearchResultInfo s=mAdapter.getItem(i);
                                // Each item has only one type, so at most one of these three
                                // blocks starts an activity; other types do nothing on tap.
                                if(s.getType().equals("news"))
                                {
                                    Intent intent=new Intent(getActivity(), NewsDetailsActivity01.class);
                                    intent.putExtra("newsID",s.getId());
                                    startActivity(intent);
                                }
                                if(s.getType().equals("audio")&&s.getFrom().equals("音频点播"))
                                {
                                    ProgramInfo programInfo=new ProgramInfo();
                                    // The id arrives as a string and must parse as an int here,
                                    // because ProgramInfo stores the program id as a number.
                                    programInfo.setProgramID(Integer.parseInt(s.getId()));
                                    programInfo.setProgramLogo(s.getLogo());
                                    programInfo.setProgramUrl(s.getUrl());
                                    programInfo.setProgramName(s.getTitle());
                                    Intent intent=new Intent(getActivity(),FMLivingActivity.class);
                                    intent.putExtra("ProgramInfo",programInfo);
                                    startActivity(intent);
                                }
                                if(s.getType().equals("video")&&s.getFrom().equals("视频点播"))
                                {
                                    ProgramInfo programInfo=new ProgramInfo();
                                    programInfo.setProgramID(Integer.parseInt(s.getId()));
                                    programInfo.setProgramLogo(s.getLogo());
                                    programInfo.setProgramUrl(s.getUrl());
                                    programInfo.setProgramName(s.getTitle());
                                    Intent intent=new Intent(getActivity(),TVLivingActivity.class);
                                    intent.putExtra("ProgramInfo",programInfo);
                                    startActivity(intent);
                                }

                            }
                        });
                    } else {
                        Toast.makeText(getActivity(), "数据获取失败",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Raised by getString or getJSONArray when "code" or "data" is missing or has
                    // the wrong JSON type.
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "json解析异常",Toast.LENGTH_SHORT).show();
                }
            }
        }

    }
    public static final String TAG = null;

}
