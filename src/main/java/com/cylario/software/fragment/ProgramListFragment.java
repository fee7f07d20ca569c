/*
 * Loads the program schedule of one channel and shows it in a plain ListView. onCreateView reads
 * the ChannelInfo from the arguments, builds the list, and starts GetProgramList on the executor
 * of the hosting ProgramListActivity. The task sends an HTTP GET and parses the JSON reply into
 * ProgramInfo objects on a background thread. onPostExecute, on the UI thread, then either binds
 * them through ProgramListAdapter or shows a failure toast. The host must be a ProgramListActivity
 * and the arguments must hold "ChannelInfo", or view creation throws.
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

import com.cylario.software.activity.ProgramListActivity;
import com.cylario.software.adapter.ProgramListAdapter;
import com.cylario.software.entity.ChannelInfo;
import com.cylario.software.entity.ProgramInfo;
import com.cylario.software.utils.ServerInfo;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProgramListFragment extends Fragment implements View.OnClickListener {

    private ListView mListView;
    private ChannelInfo channelInfo;
    private ProgramListAdapter mProgramListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The list is created in code and fills its parent, so this fragment has no layout file.
        ListView listView = new ListView(getActivity());
        listView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Bundle args=getArguments();
        // Read before the task starts, because doInBackground builds its URL from
        // channelInfo.getChannelID(); the arguments must be non-null and hold a Serializable
        // ChannelInfo under this key.
        channelInfo=(ChannelInfo)args.getSerializable("ChannelInfo");
        mListView=listView;
        GetProgramList gpl = new GetProgramList();
        // Runs on the executor supplied by the activity rather than on AsyncTask's default; the
        // cast fails for any other host activity.
        gpl.executeOnExecutor(((ProgramListActivity)getActivity()).getExecutorService());
        return listView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private class GetProgramList extends
            AsyncTask<Void, Integer, Boolean> {
        /**
         * Filled on the worker thread and read in onPostExecute on the UI thread; AsyncTask makes
         * the background writes visible there.
         */
        ArrayList<ProgramInfo> programInfoList = new ArrayList<ProgramInfo>();

        @Override
        protected void onPreExecute() {
            Log.i(TAG, "onPreExecute() called");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Log.i(TAG, "doInBackground(Params... params) called");
            boolean flag = false;
            try {
                programInfoList.clear();
                String url = "http://" + ServerInfo.serviceIP
                        + ServerInfo.getProgramInfo + "?channel_id="
                        + channelInfo.getChannelID();
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(url);
                HttpResponse response = httpClient.execute(httpGet);
                // Any status other than 200 leaves flag false; the client is still shut down and
                // the task returns false.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    byte[] result = EntityUtils.toByteArray(response.getEntity());
                    JSONObject jo = new JSONObject(new String(result,
                            HTTP.UTF_8));
                    // getString throws if "code" is missing; the catch below then turns that into
                    // a false result.
                    if (jo.getString("code").equals("success")) {
                        JSONArray ja = jo.getJSONArray("data");
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject j0 = ja.getJSONObject(i);
                            ProgramInfo pi = new ProgramInfo();
                            // Missing fields do not fail the parse: the id becomes 0 and the times
                            // and name become null.
                            pi.setProgramID(j0.optInt("playList_id", 0));
                            pi.setProgramStartTime(j0.optString("playList_start_time", null));
                            pi.setProgramEndTime(j0.optString("playList_end_time", null));
                            pi.setProgramName(j0.optString("programesLive_name", null));
                            programInfoList.add(pi);
                        }
                        flag = true;
                    } else {
                        flag = false;
                    }
                }
                // Releases the client's connections; an exception thrown earlier jumps to the
                // catch, which skips this step.
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }
                return flag;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onProgressUpdate(Integer... progresses) {
            Log.i(TAG, "onProgressUpdate(Progress... progresses) called");
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.i(TAG, "onPostExecute(Result result) called");
            // On failure only a toast is shown and no adapter is set, so the list stays empty.
            if (result == false) {
                Toast.makeText(getActivity(), "获取直播列表失败!",
                        Toast.LENGTH_SHORT).show();
            }
            else
            {
                mProgramListAdapter=new ProgramListAdapter(getActivity(),programInfoList);
                mListView.setAdapter(mProgramListAdapter);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    }
                });
            }
        }

    }

    public static final String TAG = ProgramListFragment.class.getName();
}
