/*
 * Shows an ad's web page in a WebView for an AdInfo passed in the launching Intent under the key
 * "AdInfo". onCreate keeps the screen on, drops the title bar, inflates the layout, binds the
 * views and only then configures and loads the page. The close button finishes the activity, and
 * onDestroy tears down the WebView before the base class runs.
 */
package com.cylario.software.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.cylario.software.entity.AdInfo;
import com.cylario.software.jx.R;

public class AdDetailsActivity extends Activity {

    private WebView mWebView;
    private ImageButton mBack;
    private AdInfo mAdInfo;
    public static final String TAG = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature has to be called before setContentView, or Android throws when the
        // content already exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //设置无标题
        setContentView(R.layout.activity_ad_details);
        // initView must come first because initData uses mWebView and mBack.
        initView();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        // The Intent has to carry this extra, since its getText value is dereferenced below as the
        // page URL.
        mAdInfo = (AdInfo) intent.getSerializableExtra("AdInfo");

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放。
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webSettings.setJavaScriptEnabled(true);// 设置支持javascript脚本
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // The AdInfo text field is used as the URL; the settings above must be applied before this
        // load to affect it.
        mWebView.loadUrl(mAdInfo.getText());

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the activity leads to onDestroy, which releases the WebView.
                finish();
            }
        });
    }

    private void initView() {
        mWebView = (WebView) findViewById(R.id.webView);
        mBack = (ImageButton) findViewById(R.id.close);
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed while the activity is still alive, before the base class tears
        // the window down.
        mWebView.destroy();
        super.onDestroy();
    }
}
