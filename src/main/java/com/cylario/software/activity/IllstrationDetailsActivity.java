/*
 * Shows one picture story's detail page in the shared web view, loading the server page for the id
 * of the IllstrationInfo passed as "illstrationInfo".
 */
package com.cylario.software.activity;

import com.cylario.software.entity.IllstrationInfo;
import com.cylario.software.utils.ServerInfo;

/**
 * 图说详情页，extra "illstrationInfo"
 */
public class IllstrationDetailsActivity extends WebViewActivity {

	@Override
	protected void initData() {
		IllstrationInfo info = (IllstrationInfo) getIntent().getSerializableExtra("illstrationInfo");
		mTitle.setText("图说");
		mWebView.loadUrl("http://" + ServerInfo.serviceIP + ServerInfo.getIllustrationDetailpage + "?id=" + info.getId());
	}
}
