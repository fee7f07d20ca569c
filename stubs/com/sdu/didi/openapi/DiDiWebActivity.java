// Stand-in for the DiDi ride-hailing web page Activity: the service is not rebuilt, the page only
// names the requested business and pickup point.
package com.sdu.didi.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.util.HashMap;

public class DiDiWebActivity extends Activity {
	private static String appId;
	private static String appSecret;

	public static void registerApp(Context context, String appId, String appSecret) {
		DiDiWebActivity.appId = appId;
		DiDiWebActivity.appSecret = appSecret;
	}

	public static void showDDPage(Context context, HashMap<String, String> params) {
		Intent intent = new Intent(context, DiDiWebActivity.class);
		intent.putExtra("params", params);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		@SuppressWarnings("unchecked")
		HashMap<String, String> params = (HashMap<String, String>) getIntent().getSerializableExtra("params");
		TextView page = new TextView(this);
		page.setPadding(32, 32, 32, 32);
		page.setText("滴滴出行（" + appId + "）\n业务：" + params.get("biz")
				+ "\n上车点：" + params.get("fromlat") + ", " + params.get("fromlng"));
		setContentView(page);
	}
}
