/*
 * Shows an ad's page by loading the "adUrl" extra from the starting intent into a title-less
 * WebView.
 */
package com.cylario.software.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.cylario.software.jx.R;

public class CommAdDetailActivity extends Activity {

    private WebView adWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_comm_ad_detail);
        adWebView = (WebView) findViewById(R.id.ad_detail_web);
        String adUrl = getIntent().getStringExtra("adUrl");
        adWebView.loadUrl(adUrl);
    }
}
