/*
 * Draws a translucent dark disc with a white ring whose arc shrinks as a countdown runs.
 * setInitMillisecond must come first, because start builds a CountDownTimer from that total,
 * ticking every 100 ms. Each tick stores the remaining time, redraws the view and forwards the
 * value to the listener. Detaching from the window cancels the timer.
 */
package com.cylario.software.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

/**
 * 倒计时圆环：start()后按剩余时间缩短圆弧，并回调CountDownTimerListener。
 */
public class CountDownView extends View {

	public interface CountDownTimerListener {
		void onStartCount();

		void onFinishCount();

		void onTick(long millisUntilFinished);
	}

	private long mInitMillisecond;
	private long mRemainMillisecond;
	private CountDownTimer mTimer;
	private CountDownTimerListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public CountDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInitMillisecond(long millisecond) {
		mInitMillisecond = millisecond;
		mRemainMillisecond = millisecond;
	}

	public void setCountDownTimerListener(CountDownTimerListener listener) {
		mListener = listener;
	}

	public void start() {
		if (mListener != null) {
			mListener.onStartCount();
		}
		mTimer = new CountDownTimer(mInitMillisecond, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				mRemainMillisecond = millisUntilFinished;
				invalidate();
				if (mListener != null) {
					mListener.onTick(millisUntilFinished);
				}
			}

			@Override
			public void onFinish() {
				// Forcing the remainder to 0 makes the final frame show no arc, whatever value the
				// last tick reported.
				mRemainMillisecond = 0;
				invalidate();
				if (mListener != null) {
					mListener.onFinishCount();
				}
			}
		}.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is 3 dp converted to pixels, e.g. 9 px at density 3.
		float stroke = 3 * getResources().getDisplayMetrics().density;
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(0x80000000);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(Color.WHITE);
		// Insetting the rectangle by half the stroke on each side keeps the ring's outer edge on
		// the disc's edge instead of past the view bounds.
		mRect.set(getWidth() / 2f - radius + stroke / 2, getHeight() / 2f - radius + stroke / 2,
				getWidth() / 2f + radius - stroke / 2, getHeight() / 2f + radius - stroke / 2);
		// The arc starts at 12 o'clock (-90°) and covers the remaining fraction of 360°. With 1500
		// ms left of 3000 it sweeps 180°, a half ring. A zero total draws no arc, which also
		// avoids dividing by zero.
		float sweep = mInitMillisecond > 0 ? 360f * mRemainMillisecond / mInitMillisecond : 0;
		canvas.drawArc(mRect, -90, sweep, false, mPaint);
	}
}
