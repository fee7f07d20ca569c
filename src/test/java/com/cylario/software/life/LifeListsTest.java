/*
 * Exercises the vote, live-scene, picture-story and data-package list screens against a fresh stub
 * server for each test. Each test waits for the list adapter, checks the row count against the
 * matching server list, reads one row and follows a click to the next screen. Web-backed detail
 * screens are checked by fetching the URL the WebView last loaded and searching the page body. Two
 * tests also give an adapter a two-item list, one with a logo and one without, and expect
 * TestServer.recycledRowPicture to return a row picture with no drawable.
 */
package com.cylario.software.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TextView;

import com.cylario.software.TestServer;
import com.cylario.software.activity.FlowRechargeActivity;
import com.cylario.software.activity.IllstrationDetailsActivity;
import com.cylario.software.activity.IllustrationActivity;
import com.cylario.software.activity.SceneActivity;
import com.cylario.software.activity.TVLivingActivity;
import com.cylario.software.activity.VoteActivity;
import com.cylario.software.activity.WebViewActivity;
import com.cylario.software.adapter.IllstrationListAdapter;
import com.cylario.software.adapter.SceneLivingListAdapter;
import com.cylario.software.entity.ChannelInfo;
import com.cylario.software.entity.IllstrationInfo;
import com.cylario.software.entity.SceneLivingInfo;
import com.cylario.software.jx.R;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LifeListsTest {
	private StubServer s;

	@Before public void setUp() { s = TestServer.start(); }
	@After public void tearDown() { s.stop(); }

	// 等列表从后台载入
	static AbsListView list(Activity a, int id) {
		// AbsListView covers both ListView and GridView, so the package grid uses the same helper.
		AbsListView lv = (AbsListView) a.findViewById(id);
		TestServer.await(() -> lv.getAdapter() != null);
		return lv;
	}

	static String row(AbsListView lv, int pos, int id) {
		return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(id)).getText().toString();
	}

	// 网页界面载入的地址及其内容
	static String page(Activity a) throws Exception {
		// The WebView shadow records the last loaded URL, and page() opens that URL itself with
		// java.net.URL against the stub server.
		String url = shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
		// The delimiter \A (start of input) makes next() return the whole stream as one token; an
		// empty body would throw NoSuchElementException.
		try (InputStream in = new URL(url).openStream()) { return new Scanner(in, "UTF-8").useDelimiter("\\A").next(); }
	}

	@Test public void votesListAndRowOpensVotePage() throws Exception {
		VoteActivity a = Robolectric.buildActivity(VoteActivity.class).setup().get();
		AbsListView lv = list(a, R.id.listView);
		assertEquals(s.list("votes").size(), lv.getAdapter().getCount());
		assertEquals("最美乡村评选", row(lv, 0, R.id.title));
		assertEquals("已完成", row(lv, 1, R.id.status));
		lv.performItemClick(null, 0, 0);
		// The title shown on the web screen comes from the clicked vote, and the fetched page must
		// mention seeded content.
		WebViewActivity w = Robolectric.buildActivity(WebViewActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("最美乡村评选", ((TextView) w.findViewById(R.id.title)).getText().toString());
		assertTrue(page(w).contains("桃花村"));
	}

	@Test public void scenesListAndRowPlaysStream() {
		SceneActivity a = Robolectric.buildActivity(SceneActivity.class).setup().get();
		AbsListView lv = list(a, R.id.listView);
		assertEquals(s.list("scenes").size(), lv.getAdapter().getCount());
		assertEquals("端午龙舟赛", row(lv, 1, R.id.name));
		lv.performItemClick(null, 1, 1);
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(TVLivingActivity.class.getName(), play.getComponent().getClassName());
		// The intent to TVLivingActivity carries a ChannelInfo whose URL is the second scene's
		// stream on the stub server.
		assertEquals(s.url("/media/scene2.mp4"), ((ChannelInfo) play.getSerializableExtra("ChannelInfo")).getChannelUrl());
		// 复用的行换成没有图的现场
		SceneLivingInfo withLogo = new SceneLivingInfo(), without = new SceneLivingInfo();
		withLogo.setLogo(s.url("/img/scene.png"));
		// withLogo is bound first and without second, so a null drawable shows the picture from
		// the earlier item was not carried over.
		assertNull(TestServer.recycledRowPicture(new SceneLivingListAdapter(a, Arrays.asList(withLogo, without)), lv, R.id.logo).getDrawable());
	}

	@Test public void pictureStoriesListAndRowOpensStory() throws Exception {
		IllustrationActivity a = Robolectric.buildActivity(IllustrationActivity.class).setup().get();
		AbsListView lv = list(a, R.id.listView);
		assertEquals(s.list("illustrations").size(), lv.getAdapter().getCount());
		// Row 2's total shows its picture count with a suffix.
		assertEquals("4张图", row(lv, 2, R.id.total));
		lv.performItemClick(null, 2, 2);
		IllstrationDetailsActivity d = Robolectric.buildActivity(IllstrationDetailsActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertTrue(page(d).contains("夜色中的县城"));
		// 复用的行换成没有图的图说
		IllstrationInfo withLogo = new IllstrationInfo(), without = new IllstrationInfo();
		withLogo.setLogo(s.url("/img/story.png"));
		// Same recycled-row check as for scenes, using the picture-story adapter.
		assertNull(TestServer.recycledRowPicture(new IllstrationListAdapter(a, Arrays.asList(withLogo, without)), lv, R.id.logo).getDrawable());
	}

	@Test public void dataPackagesOneSelectable() {
		FlowRechargeActivity a = Robolectric.buildActivity(FlowRechargeActivity.class).setup().get();
		AbsListView grid = list(a, R.id.gridView);
		assertEquals(s.list("flows").size(), grid.getAdapter().getCount());
		// The price is shown with two decimals.
		assertEquals("售价:9.50", row(grid, 2, R.id.inprice));
		grid.performItemClick(null, 2, 2);
		// Selecting cell 4 after cell 2 must deselect 2, so exactly one cell, cell 4, ends up with
		// the selected background.
		grid.performItemClick(null, 4, 4);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			// getCreatedFromResId compares the resource each background was built from, since
			// drawable objects themselves cannot be compared directly.
			assertEquals(i == 4 ? R.drawable.flow_selected : R.drawable.flow_unselected, shadowOf(cell.getBackground()).getCreatedFromResId());
		}
	}
}
