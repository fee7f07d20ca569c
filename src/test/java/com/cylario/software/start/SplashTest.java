/*
 * Robolectric tests for the NavigationActivity splash screen: the countdown into MainActivity, the
 * skip button, the ad image that opens a web page, and what happens when the ad request fails.
 * Time is advanced with ShadowLooper.idleMainLooper, and outcomes are read from the started
 * Intents. The splash sets MyApplication.sAppIsRuning, and a launch with it already set goes
 * straight to MainActivity. The flag is therefore cleared before and after each test.
 */
package com.cylario.software.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylario.software.TestServer;
import com.cylario.software.activity.MainActivity;
import com.cylario.software.activity.NaviWebViewActivity;
import com.cylario.software.activity.NavigationActivity;
import com.cylario.software.application.MyApplication;
import com.cylario.software.jx.R;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	private StubServer s;

	@Before
	public void setUp() {
		s = TestServer.start();
		MyApplication.sAppIsRuning = false;
	}

	@After
	public void tearDown() {
		s.stop();
		MyApplication.sAppIsRuning = false;
	}

	private NavigationActivity splash() {
		NavigationActivity a = Robolectric.buildActivity(NavigationActivity.class).setup().get();
		// The flag must be set by start-up itself, since setUp cleared it.
		assertTrue(MyApplication.sAppIsRuning);
		return a;
	}

	@Test
	public void countdownGoesOnToMain() {
		NavigationActivity a = splash();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// After 3 s of looper time the counter shows "2" and nothing has been started yet.
		assertEquals("2", ((TextView) a.findViewById(R.id.time)).getText().toString());
		assertNull(shadowOf(a).getNextStartedActivity());
		// Another 3 s, 6 s in total, ends the countdown: MainActivity starts and the splash
		// finishes.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		// 本次运行已显示过启动页：再次进入直接到主界面
		NavigationActivity again = Robolectric.buildActivity(NavigationActivity.class).setup().get();
		// The flag is still set from the first launch, so this launch skips the splash.
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void skipGoesOnAtOnce() {
		NavigationActivity a = splash();
		a.findViewById(R.id.countDownView).performClick();
		// Checked with no looper idle, so the click starts MainActivity at once.
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		// Running past the countdown must not start MainActivity a second time.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void adOpensItsPageAndBackGoesToMain() {
		NavigationActivity a = splash();
		// The ad image gets its click listener only once the stub server's answer has arrived.
		TestServer.await(() -> a.findViewById(R.id.background).hasOnClickListeners());
		a.findViewById(R.id.background).performClick();
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(s.base() + "/page/ad?id=1", page.getStringExtra("url"));
		// Built from the very Intent the splash started, as the system would.
		NaviWebViewActivity web = Robolectric.buildActivity(NaviWebViewActivity.class, page).setup().get();
		assertEquals(s.base() + "/page/ad?id=1", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		// While the ad page is open, the splash countdown does not go on to MainActivity.
		assertNull(shadowOf(a).getNextStartedActivity());
		web.findViewById(R.id.back).performClick();
		// Back from the ad page leads into MainActivity rather than back to the splash.
		assertEquals(MainActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bootShowFailsKeepsDefaultBackground() throws InterruptedException {
		// Stopped before the splash starts, so its ad request fails.
		s.stop();
		NavigationActivity a = splash();
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		// The sleep and the second idle give a request finishing off the main looper time to
		// report its failure before the checks.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		ImageView bg = a.findViewById(R.id.background);
		assertFalse(bg.hasOnClickListeners());
		assertNull(bg.getDrawable());
		// With no ad, the countdown still reaches MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
