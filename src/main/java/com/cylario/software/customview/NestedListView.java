/*
 * Behaves as a plain ListView until setParentScrollView is called. On ACTION_DOWN it records Y and
 * bars the parent from intercepting. Each move is compared with the previous Y, and the parent
 * regains control when the list cannot scroll further that way, or on up or cancel.
 */
package com.cylario.software.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * 放在ScrollView中可自行滚动的ListView：触摸时外层不拦截，列表滚到顶或底时再交给外层。
 */
public class NestedListView extends ListView {
	private ScrollView mParentScrollView;
	private float mLastY;

	public NestedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParentScrollView(ScrollView parentScrollView) {
		mParentScrollView = parentScrollView;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mParentScrollView != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastY = ev.getY();
			mParentScrollView.requestDisallowInterceptTouchEvent(true);
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mParentScrollView != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - mLastY;
				mLastY = ev.getY();
				// dy > 0 is a downward drag, which moves the content toward its top, so
				// canScrollVertically(-1) is checked. At the top with dy = 12, the parent takes
				// over.
				if ((dy > 0 && !canScrollVertically(-1)) || (dy < 0 && !canScrollVertically(1))) {
					mParentScrollView.requestDisallowInterceptTouchEvent(false);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mParentScrollView.requestDisallowInterceptTouchEvent(false);
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
}
