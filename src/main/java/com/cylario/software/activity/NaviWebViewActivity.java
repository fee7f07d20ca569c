/*
 * Loads the "url" extra into the shared web view under the "title" extra. Pressing back opens
 * MainActivity and finishes this screen instead of going back to the previous one.
 */
package com.cylario.software.activity;

import android.content.Intent;

/**
 * 启动广告页面，extra "url"、"title"；返回时进入主界面
 */
public class NaviWebViewActivity extends WebViewActivity {

	@Override
	protected void initData() {
		mTitle.setText(getIntent().getStringExtra("title"));
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
