/*
 * Follows the app from its launcher the way a user would. follow() runs looper time and rebuilds
 * whichever activity was last started, so screen always names the front screen. find() and click()
 * turn the -Dopen text into a tap on the nearest clickable ancestor or list row. print() walks the
 * shown view tree for texts before the window is drawn into a bitmap.
 */
package com.cylario.software.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cylario.software.TestServer;
import com.cylario.software.activity.NavigationActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * The start (README): runs stubs/server and the app from its launcher in Robolectric, as the host does,
 * opens the tab or module tile named by -Dopen=..., prints what the screen shows and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		// The server stays up until the picture is saved, so late loads can still reach it.
		StubServer s = TestServer.start();
		Activity screen = Robolectric.buildActivity(NavigationActivity.class).setup().get();
		screen = follow(screen);
		String open = System.getProperty("open");
		if (open != null && !open.isEmpty()) {
			// Depth-first search for a shown TextView whose text equals the property exactly. The
			// first match wins.
			View v = find(screen.getWindow().getDecorView(), open);
			if (v == null) {
				System.out.println("no tab or tile named " + open);
			} else {
				click(v);
				screen = follow(screen);
			}
		}
		System.out.println("== " + screen.getClass().getSimpleName() + " ==");
		print(screen.getWindow().getDecorView());
		View root = screen.getWindow().getDecorView();
		// createBitmap throws if the decor view has a zero width or height, so the window must be
		// laid out by now.
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		// FileOutputStream does not create folders, so target/ must already exist.
		try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: target/screen.png");
		s.stop();
	}

	// 让界面运行约 6 秒（启动页倒计时、网络应答），跟随它打开的界面
	private static Activity follow(Activity a) throws Exception {
		// Up to 60 rounds of 100 ms looper time (6 s) with 20 ms real sleeps for background
		// threads. When a new activity starts, i = 40 leaves it about 19 more rounds. For example,
		// a start at round 55 resets to 40, adding time rather than cutting it.
		for (int i = 0; i < 60; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
			Intent next = shadowOf(a).getNextStartedActivity();
			if (next != null) {
				a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get();
				i = 40;
			}
		}
		return a;
	}

	private static View find(View v, String text) {
		// isShown() is false when the view or any ancestor is hidden, so texts on hidden tabs
		// never match.
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	// 点击文字所在的可点控件，或列表中的那一行
	private static void click(View v) {
		// Walks up from the text. A listener on a view wins before its row check, and the walk
		// stops at the window root, which is not a View. With no match, nothing happens.
		for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
			if (p.hasOnClickListeners()) { p.performClick(); return; }
			if (p.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) p.getParent();
				// The position counts header rows. performItemClick fires the list's item listener
				// as a tap would.
				int pos = list.getPositionForView(p);
				list.performItemClick(p, pos, list.getItemIdAtPosition(pos));
				return;
			}
		}
	}

	private static void print(View v) {
		// Hidden subtrees are skipped whole. Texts print depth-first and empty ones are omitted.
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
		}
	}
}
