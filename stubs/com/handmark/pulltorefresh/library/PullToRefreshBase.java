// Stand-in for the PullToRefresh library's base view: wraps a scrollable view and
// calls the listener when the user pulls down from its top.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final TextView mHeader;
	private final T mRefreshableView;
	private final int mTouchSlop;
	private final float mThreshold;
	private OnRefreshListener<T> mListener;
	private boolean mRefreshing;
	private boolean mPulling;
	private float mStartY = -1;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = 60 * getResources().getDisplayMetrics().density;
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setPadding(0, mTouchSlop, 0, mTouchSlop);
		mHeader.setVisibility(GONE);
		mRefreshableView = createRefreshableView(context, mHeader);
		// 子类没有放置头部时放在内部视图上方
		if (mHeader.getParent() == null) {
			super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	// 创建内部视图，可把 header 放进去
	protected abstract T createRefreshableView(Context context, View header);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	// 内部视图停在用户看到的顶端时才可下拉
	protected boolean isReadyForPull() {
		return !mRefreshableView.canScrollVertically(-1);
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
	}

	public void onRefreshComplete() {
		// Here the header is hidden at once, unlike the library, whose reset scrolls the header
		// back out of view.
		mRefreshing = false;
		mHeader.setVisibility(GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mPulling = false;
				mStartY = mRefreshing || !isReadyForPull() ? -1 : ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (mStartY < 0) {
					break;
				}
				float dy = ev.getY() - mStartY;
				if (!mPulling && dy < -mTouchSlop) {
					mStartY = -1;
				} else if (!mPulling && dy > mTouchSlop) {
					// 开始下拉：取消子视图的触摸
					mPulling = true;
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
				if (mPulling) {
					// These labels are fixed strings on a plain TextView, unlike the library,
					// whose loading layout takes its pull, release and refreshing labels from
					// string resources.
					mHeader.setText(dy > mThreshold ? "松开刷新" : "下拉刷新");
					mHeader.setVisibility(VISIBLE);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mPulling) {
					mPulling = false;
					if (ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getY() - mStartY > mThreshold) {
						mRefreshing = true;
						mHeader.setText("刷新中…");
						if (mListener != null) {
							mListener.onRefresh(this);
						}
					} else {
						mHeader.setVisibility(GONE);
					}
					return true;
				}
				break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
