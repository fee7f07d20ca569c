// Stand-in for the album picker's preview: shows the selected images from index "ID" (tap for the
// next one) and can delete the shown one from Bimp.tempSelectBitmap.
package com.king.photo.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.king.photo.util.Bimp;

public class GalleryActivity extends Activity {
	private TextView count;
	private ImageView image;
	private int current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		current = getIntent().getIntExtra("ID", 0);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		count = new TextView(this);
		root.addView(count);
		image = new ImageView(this);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				current = (current + 1) % Bimp.tempSelectBitmap.size();
				show();
			}
		});
		root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		Button delete = new Button(this);
		delete.setText("删除");
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bimp.tempSelectBitmap.remove(current);
				show();
			}
		});
		root.addView(delete);
		setContentView(root);
		show();
	}

	// 显示当前图片，列表为空时返回
	private void show() {
		int size = Bimp.tempSelectBitmap.size();
		if (size == 0) {
			finish();
			return;
		}
		current = Math.min(current, size - 1);
		String path = Bimp.tempSelectBitmap.get(current).getImagePath();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1024);
		options.inJustDecodeBounds = false;
		image.setImageBitmap(BitmapFactory.decodeFile(path, options));
		count.setText((current + 1) + "/" + size);
	}
}
