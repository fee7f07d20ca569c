// Stand-in for the zxing scanner Activity: no camera decoding is rebuilt, it shows the code it is handed.
package com.karics.library.zxing.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String result = getIntent().getStringExtra("result");
		if (result == null) {
			result = getIntent().getDataString();
		}
		TextView view = new TextView(this);
		view.setPadding(32, 32, 32, 32);
		view.setText(result != null ? "扫描结果：" + result : "未扫描到二维码");
		setContentView(view);
	}
}
