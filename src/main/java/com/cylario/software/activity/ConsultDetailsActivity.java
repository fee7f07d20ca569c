/*
 * Shows the details of one consultation passed in as a serialized ConsultInfo extra: its progress
 * stage, rating, the asker's post with images, and the reply with images. onCreate must call
 * initView before initData, since initData writes into the views that initView looks up. initData
 * maps the status string onto the step icons and adds one ImageView per attachment URL.
 * consultFirstPage queues a GET on the shared Volley queue and logs what comes back, and onClick
 * reacts to the back and query view ids, sending logged-out users to login.
 */
package com.cylario.software.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cylario.software.application.MyApplication;
import com.cylario.software.entity.ConsultInfo;
import com.cylario.software.entity.UserInfo;
import com.cylario.software.jx.R;
import com.cylario.software.utils.CommonUtils;
import com.cylario.software.utils.ServerInfo;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsultDetailsActivity extends Activity implements View.OnClickListener {

    public static final String TAG = ConsultDetailsActivity.class.getName();

    private ImageButton mBack;
    /**
     * The four status icons and three progress icons are toggled together by initData: reaching
     * stage n selects status0 through statusN and progress0 through progress(n-1).
     */
    private ImageView status0;
    private ImageView status1;
    private ImageView status2;
    private ImageView status3;
    private ImageView progress0;
    private ImageView progress1;
    private ImageView progress2;
    private RatingBar ratingBar;
    private TextView handleTime;
    private ImageView userLogo;
    private TextView userNickname;
    private TextView consultTime;
    private TextView consultTitle;
    private TextView consultContent;
    private LinearLayout consultImages;
    private ImageView replyLogo;
    private TextView replyName;
    private TextView replyTime;
    private TextView replyContent;
    private LinearLayout replyImages;

    /**
     * Read once from the launching intent in initData; every value shown on screen comes from it.
     */
    private ConsultInfo mConsultInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_consult_details);

        initView();
        initData();
    }

    private void initData() {
        // The launching intent has to carry a ConsultInfo under the key "ConsultInfo"; without it
        // mConsultInfo is null and the getStatus call below throws.
        mConsultInfo = (ConsultInfo) getIntent().getSerializableExtra("ConsultInfo");

        String status = mConsultInfo.getStatus();
        // Each branch sets all seven icons explicitly. Example: status "1" selects status0,
        // status1 and progress0 and clears the rest; any value other than "0", "1" or "2" falls to
        // the last branch and selects everything.
        if(status.equals("0")){
            status0.setSelected(true);
            status1.setSelected(false);
            status2.setSelected(false);
            status3.setSelected(false);

            progress0.setSelected(false);
            progress1.setSelected(false);
            progress2.setSelected(false);
        }else if(status.equals("1")){
            status0.setSelected(true);
            status1.setSelected(true);
            status2.setSelected(false);
            status3.setSelected(false);

            progress0.setSelected(true);
            progress1.setSelected(false);
            progress2.setSelected(false);
        }else if(status.equals("2")){
            status0.setSelected(true);
            status1.setSelected(true);
            status2.setSelected(true);
            status3.setSelected(false);

            progress0.setSelected(true);
            progress1.setSelected(true);
            progress2.setSelected(false);
        }else{
            status0.setSelected(true);
            status1.setSelected(true);
            status2.setSelected(true);
            status3.setSelected(true);

            progress0.setSelected(true);
            progress1.setSelected(true);
            progress2.setSelected(true);
        }

        // The score has to be a numeric string such as "4.5"; Float.parseFloat throws
        // NumberFormatException otherwise.
        float rating = Float.parseFloat(mConsultInfo.getScore());
        ratingBar.setRating(rating);

        // Picasso is only called for a non-empty logo URL; otherwise the view keeps whatever image
        // the layout gives it.
        if(!TextUtils.isEmpty(mConsultInfo.getFrom_logo()))
            Picasso.with(this).load(mConsultInfo.getFrom_logo()).into(userLogo);
        userNickname.setText(mConsultInfo.getFrom_name());
        consultTime.setText(mConsultInfo.getCreate_at());

        consultTitle.setText(mConsultInfo.getTitle());
        consultContent.setText(mConsultInfo.getContent());

        // Attachments arrive as one comma-separated string of image URLs. "a.jpg,b.jpg" yields two
        // thumbnails, while an empty string splits into one empty entry, so the row is still shown
        // with a single ImageView that never receives an image.
        String[] attachs = mConsultInfo.getAttach().split(",");
        if(attachs.length > 0){
            consultImages.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < attachs.length; i++) {
            ImageView image = new ImageView(this);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Each thumbnail gets an 80 by 60 size and 10-unit margins on top, left and bottom,
            // all passed through CommonUtils.dip2px before use.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(CommonUtils.dip2px(this,80),CommonUtils.dip2px(this,60));
            lp.setMargins(CommonUtils.dip2px(this,10),CommonUtils.dip2px(this,10),0,CommonUtils.dip2px(this,10));
            image.setLayoutParams(lp);
            // Empty entries, as from "a.jpg,,b.jpg", still add a blank ImageView, so the number of
            // views matches the split array.
            if(!TextUtils.isEmpty(attachs[i]))
                Picasso.with(this).load(attachs[i]).into(image);
            consultImages.addView(image);
        }

        if(!TextUtils.isEmpty(mConsultInfo.getTo_logo()))
            Picasso.with(this).load(mConsultInfo.getTo_logo()).into(replyLogo);
        replyName.setText(mConsultInfo.getTo_name());
        replyTime.setText(mConsultInfo.getRes_time());
        replyContent.setText(mConsultInfo.getRes_content());

        String[] reply_attachs = mConsultInfo.getRes_attach().split(",");
        if(reply_attachs.length > 0){
            replyImages.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < reply_attachs.length; i++) {
            ImageView image = new ImageView(this);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(CommonUtils.dip2px(this,80),CommonUtils.dip2px(this,60));
            // Reply attachments go through the same steps as the consult attachments above but are
            // laid out with only a 20-unit left margin.
            lp.setMargins(CommonUtils.dip2px(this,20),0,0,0);
            image.setLayoutParams(lp);
            if(!TextUtils.isEmpty(reply_attachs[i]))
                Picasso.with(this).load(reply_attachs[i]).into(image);
            replyImages.addView(image);
        }
    }

    /**
     * Builds a GET for the path in ServerInfo.governmentQueryFirstPage and adds it to
     * MyApplication's shared request queue; the response is logged and its "code" field compared,
     * with nothing written to the screen.
     */
    private void consultFirstPage() {
        try{
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                    "http://" + ServerInfo.serviceIP + ServerInfo.governmentQueryFirstPage,
                    null,
                    new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("TAG", response.toString());
                            try {
                                if(response.getString("code").equals("success")){
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("TAG", error.toString());
                        }
                    });
            // Volley delivers onResponse or onErrorResponse later, after the request completes;
            // the surrounding try only covers building and queuing the request.
            MyApplication.getRequestQueue().add(jsonObjectRequest);
        }catch (Exception e){

        }
    }

    private void initView() {
        mBack = (ImageButton) findViewById(R.id.back);
        status0 = (ImageView) findViewById(R.id.status0);
        status1 = (ImageView) findViewById(R.id.status1);
        status2 = (ImageView) findViewById(R.id.status2);
        status3 = (ImageView) findViewById(R.id.status3);
        progress0 = (ImageView) findViewById(R.id.progress0);
        progress1 = (ImageView) findViewById(R.id.progress1);
        progress2 = (ImageView) findViewById(R.id.progress2);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        handleTime = (TextView) findViewById(R.id.handleTime);
        userLogo = (ImageView) findViewById(R.id.userLogo);
        userNickname = (TextView) findViewById(R.id.userNickname);
        consultTime = (TextView) findViewById(R.id.consultTime);
        consultTitle = (TextView) findViewById(R.id.consultTitle);
        consultContent = (TextView) findViewById(R.id.consultContent);
        consultImages = (LinearLayout) findViewById(R.id.consultImages);
        replyLogo = (ImageView) findViewById(R.id.replyLogo);
        replyName = (TextView) findViewById(R.id.replyName);
        replyTime = (TextView) findViewById(R.id.replyTime);
        replyContent = (TextView) findViewById(R.id.replyContent);
        replyImages = (LinearLayout) findViewById(R.id.replyImages);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id: back closes this screen, and query opens the
        // publish screen for logged-in users or the login screen otherwise.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.query:
                // The login state is read at click time, so a login completed elsewhere takes
                // effect on the next tap.
                if (UserInfo.getInstance().getLoginState()) {
                    Intent intent = new Intent(ConsultDetailsActivity.this, PublishBaoliaoActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ConsultDetailsActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }
}
