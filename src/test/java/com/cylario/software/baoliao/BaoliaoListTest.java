/*
 * Robolectric tests that drive the public tip-off list against a stub HTTP server, started in
 * setUp and stopped in tearDown. The first test seeds an extra ad and checks the list row and the
 * ad carousel. It then follows a row click into the detail web page and refreshes after the ad is
 * removed. Last, it checks the toasts shown when the server answers 404 and when it cannot be
 * reached. The second test checks that a reused row showing a tip-off without a logo falls back to
 * the default head icon.
 */
package com.cylario.software.baoliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cylario.software.TestServer;
import com.cylario.software.activity.BaoliaoActivity;
import com.cylario.software.activity.NewsDetailsActivity01;
import com.cylario.software.adapter.BaoliaoListAdapter;
import com.cylario.software.entity.BaoliaoInfo;
import com.cylario.software.entity.AdInfo;
import com.cylario.software.jx.R;

import java.util.Arrays;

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
		// The extra ad is added before the activity is built, so the first load sees two ads: this
		// one plus the "爆料广告" one the later assertion finds.
		JSONObject extra = new JSONObject().fluentPut("id", "20").fluentPut("locationId", "6").fluentPut("ad_name", "爆料新广告").fluentPut("image", "/img/ad20.png");
		s.list("ads").add(extra);
		BaoliaoActivity a = Robolectric.buildActivity(BaoliaoActivity.class).setup().get();
		ListView list = a.findViewById(R.id.listView);
		ViewPager ads = a.findViewById(R.id.autoScrollViewPager);
		// Both adapters are set only after the server replies, so the test waits for them instead
		// of asserting right after setup.
		TestServer.await(() -> list.getAdapter() != null && ads.getAdapter() != null);
		assertEquals(2, ads.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("小区门口路面塌陷，请尽快修复。", ((TextView) row.findViewById(R.id.content)).getText().toString());
		list.performItemClick(row, 1, 1);
		// The row click only records the started intent; the detail activity is built from it so
		// the URL its WebView loads can be checked, here the details page for id 1.
		NewsDetailsActivity01 d = Robolectric.buildActivity(NewsDetailsActivity01.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("http://127.0.0.1:" + s.port() + "/baoliao/baoliaoDetails?id=1",
				shadowOf((WebView) d.findViewById(R.id.webView)).getLastLoadedUrl());
		// 下拉刷新后少了一条广告，轮播换成新的一页
		s.list("ads").remove(extra);
		TestServer.pull(a.findViewById(R.id.pull_refresh_scrollview));
		// Waiting on the child count as well as the adapter count makes sure the carousel has
		// rebuilt its page, not just received new data.
		TestServer.await(() -> ads.getChildCount() == 1 && ads.getAdapter().getCount() == 1);
		assertEquals("爆料广告", ((AdInfo) ads.getChildAt(0).getTag()).getAd_name());
		// 列表和广告都答 404，再是连不上服务器：每个失败都提示，不崩溃
		s.route("/baoliao/getBaoliaoList", r -> null);
		s.route("/boot/show", r -> null);
		// Counting starts from zero, so the list and the ad request failing give exactly two
		// toasts, and the run after the server stops adds two more, reaching four.
		ShadowToast.reset();
		Robolectric.buildActivity(BaoliaoActivity.class).setup();
		TestServer.await(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("error : {\"code\":\"error\",\"msg\":\"not found\"}", ShadowToast.getTextOfLatestToast());
		// Once the server is stopped, the next activity's requests cannot connect, which yields a
		// ConnectException message in the toast.
		s.stop();
		Robolectric.buildActivity(BaoliaoActivity.class).setup();
		TestServer.await(() -> ShadowToast.shownToastCount() == 4);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("error : java.net.ConnectException"));
	}

	// 复用的行换成没有头像的爆料
	@Test
	public void recycledRowDropsTheEarlierLogo() {
		BaoliaoActivity a = Robolectric.buildActivity(BaoliaoActivity.class).setup().get();
		BaoliaoInfo withLogo = new BaoliaoInfo(), without = new BaoliaoInfo();
		withLogo.setUserLogo(s.url("/img/u1.png"));
		// The adapter's first item has a logo and the second has none; the reused row's picture
		// must show the head_icon resource rather than the first item's logo.
		assertEquals(R.drawable.head_icon, shadowOf(TestServer.recycledRowPicture(new BaoliaoListAdapter(a, Arrays.asList(withLogo, without)), a.findViewById(R.id.listView), R.id.userLogo).getDrawable()).getCreatedFromResId());
	}
}
