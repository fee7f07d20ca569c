/*
 * Displays a single web page in a full-screen activity with no title bar. onCreate enables
 * JavaScript and DOM storage and installs a plain WebViewClient, then calls initData. initData
 * reads the WebInfo extra, sets the header text and loads the URL. It is protected, so a subclass
 * can supply the title and page another way.
 */
package com.cylario.software.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cylario.software.entity.WebInfo;
import com.cylario.software.jx.R;

/**
 * 通用网页：标题与地址来自 "WebInfo"
 */
public class WebViewActivity extends Activity implements View.OnClickListener {
	protected WebView mWebView;
	protected TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_webview);
		findViewById(R.id.back).setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title);
		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		// 页面内跳转留在本页
		mWebView.setWebViewClient(new WebViewClient());
		initData();
	}

	protected void initData() {
		WebInfo web = (WebInfo) getIntent().getSerializableExtra("WebInfo");
		mTitle.setText(web.getTitle());
		mWebView.loadUrl(web.getUrl());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Goes through onBackPressed rather than finish, so the on-screen button acts like the
			// system back key.
			onBackPressed();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before the activity's own teardown, so its resources go with
		// the screen.
		mWebView.destroy();
		super.onDestroy();
	}
}
