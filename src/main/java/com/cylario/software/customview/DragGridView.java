/*
 * Lets the user pick up an item with a long press and drag it, drawing a bitmap copy of the item
 * under the finger. dispatchTouchEvent records each down point, and startDrag uses it to snapshot
 * and hide the pressed item. onTouchEvent then moves the bitmap and reports cell crossings. Up or
 * cancel drops the bitmap and shows every child again.
 */
package com.cylario.software.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * 长按item后拖动排序的GridView，全部展开以便放在ScrollView中。
 * 拖过其他item时通过OnChanageListener.onChange(from, to)通知调用者调整数据。
 */
public class DragGridView extends GridView {

	public interface OnChanageListener {
		void onChange(int from, int to);
	}

	private OnChanageListener mOnChangeListener;
	private int mDragPosition = INVALID_POSITION;
	private Bitmap mDragBitmap;
	private int mDownX, mDownY;
	private int mOffsetX, mOffsetY;
	private int mDragX, mDragY;

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				startDrag(view, position);
				return true;
			}
		});
	}

	public void setOnChangeListener(OnChanageListener listener) {
		mOnChangeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST height of Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold,
		// because its top two bits store the mode, so every row is measured at full height.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = (int) ev.getX();
			mDownY = (int) ev.getY();
		}
		return super.dispatchTouchEvent(ev);
	}

	private void startDrag(View view, int position) {
		mDragPosition = position;
		// The offsets keep the grab point under the finger. A press at (150, 220) on an item whose
		// left/top is (100, 200) gives an offset of (50, 20), and dispatchDraw places the bitmap
		// at the finger minus that offset.
		mOffsetX = mDownX - view.getLeft();
		mOffsetY = mDownY - view.getTop();
		mDragX = mDownX;
		mDragY = mDownY;
		// 被拖动item的影像跟随手指
		mDragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(mDragBitmap));
		view.setVisibility(INVISIBLE);
		// Stops the enclosing parent from taking over the gesture while the item is being dragged.
		getParent().requestDisallowInterceptTouchEvent(true);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragBitmap == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mDragX = (int) ev.getX();
			mDragY = (int) ev.getY();
			int position = pointToPosition(mDragX, mDragY);
			if (position != INVALID_POSITION && position != mDragPosition) {
				int from = mDragPosition;
				// mDragPosition follows the hovered cell, so each crossing reports consecutive
				// pairs: dragging item 2 over 3 and then 4 gives (2,3) and then (3,4).
				mDragPosition = position;
				if (mOnChangeListener != null) {
					mOnChangeListener.onChange(from, position);
				}
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragBitmap = null;
			mDragPosition = INVALID_POSITION;
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).setVisibility(VISIBLE);
			}
			invalidate();
			break;
		}
		return true;
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// 拖动中的位置留空
		for (int i = 0; i < getChildCount(); i++) {
			// Runs after every layout, so once the listener reorders the data, the cell now at
			// mDragPosition is hidden rather than the originally pressed view.
			getChildAt(i).setVisibility(getFirstVisiblePosition() + i == mDragPosition ? INVISIBLE : VISIBLE);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragBitmap != null) {
			canvas.drawBitmap(mDragBitmap, mDragX - mOffsetX, mDragY - mOffsetY, null);
		}
	}
}
