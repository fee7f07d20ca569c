/*
 * Changes only onMeasure, passing an AT_MOST height of Integer.MAX_VALUE >> 2, the largest size a
 * MeasureSpec can carry, so all rows are measured.
 */
package com.cylario.software.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

// 不滚动、按内容全部展开的GridView，用于ScrollView中
public class MyGridView extends GridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
