/*
 * Shows one of three server pages in a WebView, chosen by whichever intent extra is present. It
 * checks "newsID" first, then "id", then "illstrationID".
 */
package com.cylario.software.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.cylario.software.jx.R;
import com.cylario.software.utils.ServerInfo;

/**
 * 新闻详情页
 */
public class NewsDetailsActivity01 extends Activity {
	private WebView mWebView;

	
	private String mNewsID;
	private String mBaoliaoID;
	private String mIllstrationID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		setContentView(R.layout.activity_news_details);
		initView();
		initData();
	}

	@SuppressWarnings("deprecation")
	private void initData() {
		mNewsID=getIntent().getStringExtra("newsID");
		mBaoliaoID = getIntent().getStringExtra("id");
		mIllstrationID=getIntent().getStringExtra("illstrationID");
		// 设置加载URL
		if(!TextUtils.isEmpty(mNewsID)){
			String url = "http://" + ServerInfo.serviceIP
					+ ServerInfo.getNewsDetail + "?news_id="
					+ mNewsID;
			mWebView.loadUrl(url);
		}else if(!TextUtils.isEmpty(mBaoliaoID)) {
			String url = "http://" + ServerInfo.serviceIP
					+ ServerInfo.baoliaoDetails + "?id="
					+ mBaoliaoID;
			mWebView.loadUrl(url);
		}else if(!TextUtils.isEmpty(mIllstrationID)){
			String url = "http://" + ServerInfo.serviceIP
					+ ServerInfo.getIllustrationDetailpage + "?id="
					+ mIllstrationID;
			mWebView.loadUrl(url);
		}
		
	}

	private void initView() {
		mWebView = (WebView) findViewById(R.id.webView);
	}

	

	@Override
	protected void onDestroy() {
		// 回收webview资源
		mWebView.destroy();
		// The WebView is destroyed before super.onDestroy.
		super.onDestroy();
	}

	
}
