/*
 * Loads the server's fixed traffic-violation location page into the shared web view under a fixed
 * title.
 */
package com.cylario.software.activity;

import com.cylario.software.utils.ServerInfo;

/**
 * 违章地点：后台页面
 */
public class PeccancyLocationActivity extends WebViewActivity {

	@Override
	protected void initData() {
		mTitle.setText("违章地点");
		mWebView.loadUrl("http://" + ServerInfo.serviceIP + ServerInfo.peccancyLocation);
	}
}
