package com.cylario.software.baoliao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylario.software.TestServer;
import com.cylario.software.activity.BaoliaoActivity;
import com.cylario.software.activity.NewsDetailsActivity01;
import com.cylario.software.jx.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BaoliaoListTest {
	private StubServer s;

	@Before
	public void setUp() {
		s = TestServer.start();
	}

	@After
	public void tearDown() {
		s.stop();
	}

	@Test
	public void publicListOpensTipOffPage() {
		BaoliaoActivity a = Robolectric.buildActivity(BaoliaoActivity.class).setup().get();
		ListView list = a.findViewById(R.id.listView);
		ViewPager ads = a.findViewById(R.id.autoScrollViewPager);
		TestServer.await(() -> list.getAdapter() != null && ads.getAdapter() != null);
		assertEquals(1, ads.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("小区门口路面塌陷，请尽快修复。", ((TextView) row.findViewById(R.id.content)).getText().toString());
		list.performItemClick(row, 1, 1);
		NewsDetailsActivity01 d = Robolectric.buildActivity(NewsDetailsActivity01.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("http://127.0.0.1:" + s.port() + "/baoliao/baoliaoDetails?id=1",
				shadowOf((WebView) d.findViewById(R.id.webView)).getLastLoadedUrl());
		s.route("/baoliao/getBaoliaoList", r -> null);
		Robolectric.buildActivity(BaoliaoActivity.class).setup();
		TestServer.await(() -> "error : {\"code\":\"error\",\"msg\":\"not found\"}".equals(ShadowToast.getTextOfLatestToast()));
	}
}
