/*
 * Shows the header of a community's topic list and lets the user follow or unfollow the community.
 * showDataInfo stores the detail model, fills in the icon, name, topic and follower counts and
 * description, and sets the follow button's text and tag from is_attention. A tap sends logged-out
 * users to LoginActivity. Otherwise it posts the community and user IDs to the attention endpoint
 * and, on an ok reply, flips the button and moves the shown count by one. showDataInfo must run
 * before the first tap, since the request reads the stored model.
 */
package com.cylario.software.customview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cylario.software.activity.LoginActivity;
import com.cylario.software.entity.TopicListModel;
import com.cylario.software.entity.UserInfo;
import com.cylario.software.jx.R;
import com.cylario.software.utils.ServerInfo;
import com.squareup.picasso.Picasso;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CommTopicListHeadview extends RelativeLayout {

    /**
     * Tag values for the follow button; the reply handler compares the tag by reference, which
     * matches because only these two constants are ever set as the tag.
     */
    static final String NoAttention = "0";
    static final String HasAttention = "1";

    private ImageView iconImageView;

    private TextView groupTV, topicNumTV, attenNumTV, contentTV;

    private Button attenBtn;

    Context mContext;

    TopicListModel.TopicListHeadDetailModel infoData;

    // 网络请求相关控件
    private AsyncHttpClient client;

    public CommTopicListHeadview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.comm_topic_list_headview,
                this, true);
        iconImageView = (ImageView) findViewById(R.id.topic_list_headview_icon);
        groupTV = (TextView) findViewById(R.id.topic_list_headview_name);
        topicNumTV = (TextView) findViewById(R.id.topic_list_headview_topic_num);
        attenNumTV = (TextView) findViewById(R.id.topic_list_headview_attention_num);
        attenBtn = (Button) findViewById(R.id.topic_list_headview_atten_btn);
        contentTV = (TextView) findViewById(R.id.topic_list_headview_content);

        attenBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a login the request is not sent, and the login screen opens instead.
                if (!UserInfo.getInstance().getLoginState()) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                } else {
                    String url = "http://" + ServerInfo.serviceIP
                            + "/cmtyapp/attention";
                    // Created on the first logged-in tap and reused for later ones.
                    if (client == null) {
                        client = new AsyncHttpClient();
                    }
                    String userId = UserInfo.getInstance().getUserID();
                    RequestParams params = new RequestParams();
                    params.add("cmtyId", infoData.getId());
                    params.add("userId", userId);
                    // The same request is sent for follow and unfollow; which way the button
                    // changes is decided from its tag, and only after an ok reply.
                    client.post(url, params, new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                                              byte[] responseBody) {
                            System.out.println("----------广告轮播json数据展示----------");
                            String jsonString = new String(responseBody);
                            Log.v("zh", jsonString);

                            // Stays null if the body is not JSON or has no code, so the button and
                            // count stay as they are.
                            String code = null;
                            try {
                                JSONObject jsonObject = new JSONObject(
                                        jsonString);
                                code = jsonObject.getString("code");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if ("ok".equals(code)) {
                                if (attenBtn.getTag() == NoAttention) {

                                    attenBtn.setText("取消\n关注");
                                    attenBtn.setTag(HasAttention);
                                    // The count is kept as a string in the model; "12" becomes 13
                                    // here and is stored back, so the next toggle starts from the
                                    // new value.
                                    int num = Integer.parseInt(infoData
                                            .getAttention_num()) + 1;
                                    infoData.setAttention_num(num + "");
                                    attenNumTV.setText("关注:"
                                            + infoData.getAttention_num());
                                } else {
                                    attenBtn.setText("关注");
                                    attenBtn.setTag(NoAttention);
                                    int num = Integer.parseInt(infoData
                                            .getAttention_num()) - 1;
                                    infoData.setAttention_num(num + "");
                                    attenNumTV.setText("关注:"
                                            + infoData.getAttention_num());
                                }
                            }

                        }

                        // A failed request leaves the button and count unchanged and shows no
                        // message.
                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                                              byte[] responseBody, Throwable error) {

                        }
                    });
                }
            }
        });
    }

    public void showDataInfo(TopicListModel.TopicListHeadDetailModel detailModel) {
        infoData = detailModel;
        // An empty logo URL skips the image load and leaves the icon view as it was.
        if (infoData.getLogo().length() > 0) {
            Picasso.with(mContext).load(infoData.getLogo())
                    .into(iconImageView);
        }
        groupTV.setText(infoData.getName());
        topicNumTV.setText("话题:" + infoData.getTopic());
        attenNumTV.setText("关注:" + infoData.getAttention_num());
        contentTV.setText(infoData.getDes());
        // An empty description is replaced by placeholder text.
        if (infoData.getDes().length() == 0) {
            contentTV.setText("暂无简介");
        }
        // Any value other than "0" is shown as already followed.
        if (infoData.getIs_attention().equals(NoAttention)) {
            attenBtn.setText("关注");
            attenBtn.setTag(NoAttention);
        } else {
            attenBtn.setText("取消\n关注");
            attenBtn.setTag(HasAttention);
        }
    }
}
