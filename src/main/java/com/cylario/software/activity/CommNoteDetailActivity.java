/*
 * Shows one community note as a web page loaded from the server and offers a button for commenting
 * on it. onCreate builds the views first so that initData can load the note URL into the WebView,
 * and the noteId stored there is later read by the comment button handler.
 */
package com.cylario.software.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import com.cylario.software.entity.UserInfo;
import com.cylario.software.jx.R;
import com.cylario.software.utils.ServerInfo;

public class CommNoteDetailActivity extends Activity {

    private WebView detailWebView;
    private Button commentBtn;
    private String noteId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //隐藏标题的代码 一定要出现在setContentView前
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_comm_note_detail);
        initView();
        initData();
    }

    private void initView() {
        detailWebView = (WebView) findViewById(R.id.note_detail_web);
        commentBtn = (Button) findViewById(R.id.note_detail_comment);
        commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked on each tap. Logged-in users go to the comment editor with module id "9"
                // and this note's id as listID, while anyone else is sent to the login screen.
                if (UserInfo.getInstance().getLoginState()) {
                    //跳转到写评论页面
                    Intent intent = new Intent(CommNoteDetailActivity.this, WriteCommentActivity.class);
                    intent.putExtra("moduleID", "9");
                    intent.putExtra("listID", noteId);
                    CommNoteDetailActivity.this.startActivity(intent);
                } else {
                    // 跳转到登录页面
                    Intent intent = new Intent(CommNoteDetailActivity.this, LoginActivity.class);
                    CommNoteDetailActivity.this.startActivity(intent);
                }
            }
        });
    }


    /**
     * 初始化数据
     */
    private void initData() {
        // noteId comes from the intent that opened this screen; if the extra is absent,
        // getStringExtra returns null and the URL below will contain the text "null".
        noteId = this.getIntent().getStringExtra("noteId");

        // user_id is always left empty here, so the same page is requested whether or not the user
        // is logged in.
        String detailUrl = "http://" + ServerInfo.serviceIP + "/cmtyapp/details?id=" + noteId + "&user_id=";

        detailWebView.loadUrl(detailUrl);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //释放webview
        detailWebView.destroy();
    }
}
