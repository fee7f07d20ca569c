/*
 * Test helpers around a stub backend. They start it and point ServerInfo at it, pump Robolectric's
 * main looper until an asynchronous condition holds, and drive particular scenarios: a recycled
 * list row, leaving a screen before replies arrive, and a pull-down gesture.
 */
package com.cylario.software;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;

import com.cylario.software.utils.ServerInfo;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

// 测试用：在空闲端口启动后台替身，并让 ServerInfo 指向它
public class TestServer {
	public static StubServer start() {
		StubServer s = StubServer.start(0);
		// Later requests build their URLs from this field, so they reach the stub on whatever port
		// it took.
		ServerInfo.serviceIP = "127.0.0.1:" + s.port();
		return s;
	}

	// 推进主线程与假时钟，直到条件成立（网络回调在后台线程上到达）
	public static void await(BooleanSupplier done) {
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) throw new AssertionError("not met within 10 s");
			// Each pass runs 10 ms of main-looper work and then sleeps 10 ms in real time, so
			// background network threads can deliver. The loop fails after 10 s.
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
		}
	}

	// 列表的一行先显示第 0 条（有图）下载到的图片，再被复用给第 1 条（没有图）；返回这一行的图片，由调用者检查
	public static ImageView recycledRowPicture(Adapter ad, ViewGroup parent, int imageId) {
		return recycledRowPicture(ad, 0, parent, imageId);
	}

	// 同上，从第 first 条（有图）换到第 first+1 条（没有图）
	public static ImageView recycledRowPicture(Adapter ad, int first, ViewGroup parent, int imageId) {
		View row = ad.getView(first, null, parent);
		// Measures and lays out the row at a fixed 480×240, so it has a real size before it is
		// bound again.
		row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
		row.layout(0, 0, 480, 240);
		ad.getView(first, row, parent);
		ImageView iv = row.findViewById(imageId);
		// -1 means the drawable was not created from a resource id, so it is a downloaded picture
		// rather than a placeholder.
		await(() -> iv.getDrawable() != null && shadowOf(iv.getDrawable()).getCreatedFromResId() == -1);
		// Rebinds the same row to an item without a picture; the caller then checks whether the
		// old picture is still shown.
		ad.getView(first + 1, row, parent);
		return iv;
	}

	// 用户离开页面时请求还没有回信，随后请求失败：失败的回信在页面关闭之后才处理
	public static void leaveBeforeTheReplies(StubServer s, Class<? extends Activity> screen) throws InterruptedException {
		// The screen runs its whole lifecycle and the server stops while this thread holds the
		// lock on s.db.
		synchronized (s.db) {
			Robolectric.buildActivity(screen).setup().pause().stop().destroy();
			s.stop();
		}
		// Waits up to 10 s for a failure callback to queue work on the main looper. It then
		// asserts that work is pending and runs it after the screen is already destroyed.
		for (long end = System.currentTimeMillis() + 10000; shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end;)
			Thread.sleep(10);
		assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
		shadowOf(Looper.getMainLooper()).idle();
	}

	// 用户从顶端下拉并松手
	public static void pull(View pull) {
		// Down at y 0, moves to 100 and then 400, and lifts at 400, all at x 10 with event time 0:
		// a 400-pixel downward drag.
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}})
			pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
	}
}
