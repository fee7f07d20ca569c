/*
 * Binds a list of CommentInfo records to rows of R.layout.comment_item and lets the user like a
 * comment from its row. getView fills each row from the comment at that position and stores the
 * CommentInfo on the row's praise area as its tag. onClick reads that tag back and, when the
 * comment can still be liked, starts a Praise task with the comment's ID. Praise posts the current
 * user's ID and the comment ID to the server off the main thread. Back on the main thread it
 * either shows a toast or calls the registered UpdateCommentsListener, since the adapter never
 * changes a comment's liked state itself.
 */
package com.cylario.software.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylario.software.entity.CommentInfo;
import com.cylario.software.entity.UserInfo;
import com.cylario.software.jx.R;
import com.cylario.software.utils.CommonUtils;
import com.cylario.software.utils.ServerInfo;
import com.squareup.picasso.Picasso;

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
import org.json.JSONObject;

public class CommentListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Held by reference, not copied: this is the same list the caller passed, so the caller's
     * later changes show up once the list view is notified.
     */
    private List<CommentInfo> mComments;
    public static final String TAG = null;
    private Context mContext;
    /**
     * Null until setUpdateCommentsListener is called; while it is null, a successful like produces
     * no refresh.
     */
    private UpdateCommentsListener mUpdateListener;

    public CommentListAdapter(Context context, List<CommentInfo> comments) {
        mComments = comments;
        mContext = context;
    }

    public void setUpdateCommentsListener(UpdateCommentsListener listener) {
        mUpdateListener = listener;
    }

    /**
     * Runs on the main thread after the server accepts a like. It is the only way a like reaches
     * the list, because the adapter never edits the CommentInfo.
     */
    public interface UpdateCommentsListener {
        void updateComments();
    }

    /**
     * Swaps the reference only; the list view redraws only after the caller invokes
     * notifyDataSetChanged.
     */
    public void setData(List<CommentInfo> comments) {
        mComments = comments;
    }

    @Override
    public int getCount() {
        return mComments.size();
    }

    @Override
    public CommentInfo getItem(int position) {
        return mComments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout contentView;
        ViewHolder viewHolder;

        // A recycled row carries its ViewHolder as its tag, which avoids repeating the
        // findViewById lookups. A new row is inflated and its holder filled only once.
        if (convertView != null) {
            contentView = (RelativeLayout) convertView;
            viewHolder = (ViewHolder) contentView.getTag();
        } else {
            viewHolder = new ViewHolder();
            contentView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.comment_item, parent, false);
            viewHolder.account = (TextView) contentView.findViewById(R.id.account);
            viewHolder.comments = (TextView) contentView.findViewById(R.id.comments);
            viewHolder.praise = (LinearLayout) contentView.findViewById(R.id.praise);
            viewHolder.praiseIcon = (ImageView) contentView.findViewById(R.id.praiseIcon);
            viewHolder.praiseSum = (TextView) contentView.findViewById(R.id.praiseSum);
            viewHolder.time = (TextView) contentView.findViewById(R.id.time);
            viewHolder.uerLogo = (ImageView) contentView.findViewById(R.id.uerLogo);
        }


        CommentInfo commentInfo = mComments.get(position);
        viewHolder.account.setText(commentInfo.getAccount());
        viewHolder.comments.setText(commentInfo.getContent());
        // Appending an empty string turns the like count into text before it reaches setText.
        viewHolder.praiseSum.setText(commentInfo.getPraiseSum() + "");
        viewHolder.time.setText(commentInfo.getTime());
        String logoUrl = commentInfo.getUserLogo();
        if(!TextUtils.isEmpty(logoUrl)){
            // The avatar is scaled to a 50 by 50 dp square and center-cropped, so every row's
            // image has the same size whatever the source aspect ratio.
            Picasso.with(mContext).load(logoUrl).resize(CommonUtils.dip2px(mContext,50),CommonUtils.dip2px(mContext,50)).centerCrop().into(viewHolder.uerLogo);
        } else {
            // a recycled row drops the earlier comment's avatar and its pending load
            Picasso.with(mContext).cancelRequest(viewHolder.uerLogo);
            viewHolder.uerLogo.setImageResource(R.drawable.head_icon);
        }
        // A comment that can still be liked shows the normal icon, and one that cannot shows the
        // selected icon. Setting it on every bind keeps a recycled row from showing the previous
        // comment's state.
        if (commentInfo.isCanPraise()) {
            viewHolder.praiseIcon.setBackgroundResource(R.drawable.myfavor_normal);
        } else {
            viewHolder.praiseIcon.setBackgroundResource(R.drawable.myfavor_select);
        }
        // The CommentInfo travels on the praise view, so onClick knows which comment was tapped
        // without needing the position.
        viewHolder.praise.setTag(commentInfo);
        viewHolder.praise.setOnClickListener(this);
        contentView.setTag(viewHolder);
        return contentView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.praise:
                CommentInfo commentInfo = (CommentInfo) v.getTag();
                // Tapping a comment that cannot be liked does nothing and sends no request.
                if (commentInfo.isCanPraise()) {
                    Praise praise = new Praise();
                    // Each tap runs its task on a new single-thread executor, so taps are not
                    // queued behind one another.
                    praise.executeOnExecutor(Executors.newSingleThreadExecutor(), commentInfo.getCommentID());
                }
                break;
            default:
                break;
        }
    }


    private class ViewHolder {
        TextView account;
        TextView comments;
        LinearLayout praise;
        ImageView praiseIcon;
        TextView praiseSum;
        TextView time;
        ImageView uerLogo;
    }


    /**
     * Sends one like request with the comment ID as its only parameter and keeps the parsed reply
     * in jo for onPostExecute.
     */
    private class Praise extends AsyncTask<String, Integer, Boolean> {
        /**
         * Written on the background thread and read in onPostExecute. It stays null when the
         * server answers with anything other than HTTP 200.
         */
        private JSONObject jo;


        @Override
        protected void onPreExecute() {
            Log.i(TAG, "onPreExecute() called");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Log.i(TAG, "doInBackground(Params... params) called");
            HttpClient httpClient = null;
            boolean result;
            try {
                String commentID = params[0];
                String url = "http://" + ServerInfo.serviceIP + ServerInfo.praise;
                httpClient = new DefaultHttpClient();
                // A connection attempt gives up after 10000 ms (10 seconds), and the resulting
                // exception is caught below and reported as a failure.
                httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
                HttpPost httpPost = new HttpPost(url);
                List<NameValuePair> parameters = new ArrayList<>();
                // The user ID is read from the UserInfo singleton when the task runs, not when the
                // row was bound.
                parameters.add(new BasicNameValuePair("user_id", UserInfo.getInstance().getUserID()));
                parameters.add(new BasicNameValuePair("comment_id", commentID));
                httpPost.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
                HttpResponse hp = httpClient.execute(httpPost);
                // The result becomes true only when the status is 200 and the body parses as JSON.
                // Any other status returns false, which onPostExecute reports as a network
                // problem.
                result = false;
                if (hp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    byte[] data = EntityUtils.toByteArray(hp.getEntity());
                    String jsonPraise = new String(data, "utf-8");
                    jo = new JSONObject(jsonPraise);
                    result = true;
                }
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... progresses) {
            Log.i(TAG, "onProgressUpdate(Progress... progresses) called");
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.i(TAG, "onPostExecute(Result result) called");
            // False covers both transport errors and non-200 replies, so both show the toast
            // asking the user to check the network connection.
            if (!result) {
                Toast.makeText(mContext, "请检查网络是否连接正常", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // Only a reply whose code field is exactly "success" triggers the refresh. Any
                    // other code shows the like-failed toast, and a missing code field throws here
                    // and shows the JSON-parsing toast instead.
                    if (jo != null && jo.getString("code").equals("success")) {
                        if (mUpdateListener != null) {
                            mUpdateListener.updateComments();
                        }
                    } else {
                        Toast.makeText(mContext, "点赞失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "JSON解析异常", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
