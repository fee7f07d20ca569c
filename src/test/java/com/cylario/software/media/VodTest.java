/*
 * Robolectric tests for on-demand video that reuse LiveTvTest's stream registration, Wi-Fi faking,
 * surface firing and data-source lookup. One test goes from a column through the programme grid to
 * playback. It checks that the stub server counts the click and that the grid shows the new count
 * after the list resumes. Another test opens an advert page and closes it, and the last leaves the
 * column screen before the replies arrive.
 */
package com.cylario.software.media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cylario.software.TestServer;
import com.cylario.software.activity.AdDetailsActivity;
import com.cylario.software.activity.DianboActivity;
import com.cylario.software.activity.DianboVideoListActivity;
import com.cylario.software.activity.TVLivingActivity;
import com.cylario.software.customview.MyGridView;
import com.cylario.software.entity.ColumnInfo;
import com.cylario.software.jx.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VodTest {
	private StubServer s;

	@Before public void setUp() {
		s = TestServer.start();
		LiveTvTest.streams(s);
		LiveTvTest.network(ConnectivityManager.TYPE_WIFI, "WIFI");
	}
	@After public void tearDown() {
		// The static player outlives each activity, so it is cleared to keep it out of the next
		// test.
		TVLivingActivity.mediaPlayer = null;
		s.stop();
	}

	private String clicks(MyGridView g) {
		// Reads the click-count label of the first grid cell, so the grid must already have
		// children.
		return ((TextView) g.getChildAt(0).findViewById(R.id.programClickTimes)).getText().toString();
	}

	@Test public void columnOpensProgrammesAndAClickIsCounted() {
		DianboActivity d = Robolectric.buildActivity(DianboActivity.class).setup().get();
		ExpandableListView ev = (ExpandableListView) d.findViewById(R.id.expandablelistview);
		TestServer.await(() -> ev.getExpandableListAdapter() != null);
		// The child view for group 0, child 0 is built straight from the adapter, and its column01
		// button is clicked to start the programme list.
		ev.getExpandableListAdapter().getChildView(0, 0, false, null, ev).findViewById(R.id.column01).performClick();
		ActivityController<DianboVideoListActivity> vc = Robolectric.buildActivity(DianboVideoListActivity.class, shadowOf(d).getNextStartedActivity()).setup();
		MyGridView g = (MyGridView) vc.get().findViewById(R.id.gridView);
		// The stub returns three programme cells, and the first one starts at a count of 5.
		TestServer.await(() -> g.getChildCount() == 3);
		assertEquals("点击5次", clicks(g));
		g.getChildAt(0).findViewById(R.id.programLogo).performClick();
		// The click reaches the server asynchronously, so the test waits until programme 1's
		// stored click_traffic becomes 6.
		TestServer.await(() -> "6".equals(s.find("programs", "programesHistory_id", "1").getString("programesHistory_click_traffic")));

		// The started intent carries the clicked programme, whose title and prog1 stream are
		// checked once the surface is faked.
		TVLivingActivity tv = Robolectric.buildActivity(TVLivingActivity.class, shadowOf(vc.get()).getNextStartedActivity()).setup().get();
		assertEquals("晚间新闻", ((TextView) tv.findViewById(R.id.title)).getText().toString());
		LiveTvTest.surfaceCreated((SurfaceView) tv.findViewById(R.id.surface));
		assertEquals(DataSource.toDataSource(s.base() + "/media/prog1.mp4"), LiveTvTest.source(TVLivingActivity.mediaPlayer));
		// 回到列表时重新读取，显示新的点击数
		vc.pause().resume();
		TestServer.await(() -> clicks(g).equals("点击6次"));
	}

	@Test public void adOpensItsPage() {
		ColumnInfo c = new ColumnInfo();
		c.setColumnID(1);
		DianboVideoListActivity v = Robolectric.buildActivity(DianboVideoListActivity.class, new Intent().putExtra("ColumnInfo", c)).setup().get();
		ViewGroup pager = (ViewGroup) v.findViewById(R.id.autoScrollViewPager);
		// Pages appear in the pager only after the advert reply arrives.
		TestServer.await(() -> pager.getChildCount() > 0);
		pager.getChildAt(0).findViewById(R.id.logo).performClick();
		AdDetailsActivity ad = Robolectric.buildActivity(AdDetailsActivity.class, shadowOf(v).getNextStartedActivity()).setup().get();
		// The detail screen loads the advert's page URL on the stub server, and the close button
		// finishes the activity.
		assertEquals(s.base() + "/page/ad?id=2", shadowOf((WebView) ad.findViewById(R.id.webView)).getLastLoadedUrl());
		ad.findViewById(R.id.close).performClick();
		assertTrue(ad.isFinishing());
	}

	// 用户在点播列表到达前离开，随后请求失败
	@Test public void leavingBeforeTheListArrives() throws InterruptedException {
		TestServer.leaveBeforeTheReplies(s, DianboActivity.class);
	}
}
