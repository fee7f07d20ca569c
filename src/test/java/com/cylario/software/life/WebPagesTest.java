/*
 * Checks two screens that show server-hosted pages: the coach-ticket page, opened through
 * WebViewActivity with a WebInfo extra built from ServerInfo's address and path, and the
 * violation-locations page. Both fetch the loaded page through LifeListsTest.page and look for a
 * seeded phrase.
 */
package com.cylario.software.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.cylario.software.TestServer;
import com.cylario.software.activity.PeccancyLocationActivity;
import com.cylario.software.activity.WebViewActivity;
import com.cylario.software.entity.WebInfo;
import com.cylario.software.jx.R;
import com.cylario.software.utils.ServerInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
	private StubServer s;

	@Before public void setUp() { s = TestServer.start(); }
	@After public void tearDown() { s.stop(); }

	@Test public void coachTicketsPage() throws Exception {
		WebInfo web = new WebInfo();
		web.setTitle("客运");
		// page() fetches this URL, so the test relies on ServerInfo.serviceIP pointing at the stub
		// server.
		web.setUrl("http://" + ServerInfo.serviceIP + ServerInfo.transport);
		Intent in = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("WebInfo", web);
		WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, in).setup().get();
		assertEquals("客运", ((TextView) a.findViewById(R.id.title)).getText().toString());
		assertTrue(LifeListsTest.page(a).contains("县汽车客运站"));
	}

	@Test public void violationSpotsPage() throws Exception {
		// Needs no extra: the activity chooses its own URL, and only the loaded page content is
		// checked.
		PeccancyLocationActivity a = Robolectric.buildActivity(PeccancyLocationActivity.class).setup().get();
		assertTrue(LifeListsTest.page(a).contains("人民路与建设路交叉口"));
	}
}
