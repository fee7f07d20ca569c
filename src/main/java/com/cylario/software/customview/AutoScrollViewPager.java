/*
 * Turns pages automatically every 3000 ms once startAutoScroll has been called. One Runnable posts
 * itself again after each step, and schedule removes any pending copy before posting, so at most
 * one is queued. Touch-down cancels it. Touch-up, touch-cancel and reattaching to the window
 * schedule it again, and detaching removes it.
 */
package com.cylario.software.customview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

// 自动轮播的ViewPager，手指按住时暂停
public class AutoScrollViewPager extends ViewPager {
	private static final long INTERVAL = 3000;
	private boolean mAutoScroll = false;

	private final Runnable mScrollTask = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			if (adapter != null && adapter.getCount() > 1) {
				// Wraps after the last page: with 4 pages the order is 0, 1, 2, 3, 0. With no
				// adapter or only one page nothing moves, but the task keeps reposting.
				setCurrentItem((getCurrentItem() + 1) % adapter.getCount());
			}
			postDelayed(this, INTERVAL);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAutoScroll() {
		mAutoScroll = true;
		schedule();
	}

	private void schedule() {
		removeCallbacks(mScrollTask);
		if (mAutoScroll) {
			postDelayed(mScrollTask, INTERVAL);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			removeCallbacks(mScrollTask);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			schedule();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		schedule();
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mScrollTask);
		super.onDetachedFromWindow();
	}
}
