package com.cylario.software;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;

import com.cylario.software.utils.ServerInfo;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

// 测试用：在空闲端口启动后台替身，并让 ServerInfo 指向它
public class TestServer {
	public static StubServer start() {
		StubServer s = StubServer.start(0);
		ServerInfo.serviceIP = "127.0.0.1:" + s.port();
		return s;
	}

	// 推进主线程与假时钟，直到条件成立（网络回调在后台线程上到达）
	public static void await(BooleanSupplier done) {
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) throw new AssertionError("not met within 10 s");
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
		}
	}

	// 列表的一行先显示第 0 条（有图）的图片，再被复用给第 1 条（没有图）：不再显示下载的图片
	public static void assertRecycledRowDropsPicture(Adapter ad, ViewGroup parent, int imageId) {
		View row = ad.getView(0, null, parent);
		row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
		row.layout(0, 0, 480, 240);
		ad.getView(0, row, parent);
		ImageView iv = row.findViewById(imageId);
		await(() -> iv.getDrawable() != null && shadowOf(iv.getDrawable()).getCreatedFromResId() == -1);
		ad.getView(1, row, parent);
		assertTrue(iv.getDrawable() == null || shadowOf(iv.getDrawable()).getCreatedFromResId() != -1);
	}

	// 用户从顶端下拉并松手
	public static void pull(View pull) {
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}})
			pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
	}
}
