/*
 * Checks the air-quality, water-quality and city-pollution screens against a fresh stub server for
 * each test. Each test builds the activity, waits for its list adapter, then reads text from plain
 * views or from rows and groups rendered by the adapter. Expected counts are taken from the
 * server's own data, so they follow whatever the stub holds.
 */
package com.cylario.software.life;

import static org.junit.Assert.assertEquals;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylario.software.TestServer;
import com.cylario.software.activity.AirQualityActivity;
import com.cylario.software.activity.CityPollutionActivity;
import com.cylario.software.activity.WaterQualityActivity;
import com.cylario.software.jx.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EnvironmentTest {
	private StubServer s;

	@Before public void setUp() { s = TestServer.start(); }
	@After public void tearDown() { s.stop(); }

	/**
	 * Throws NullPointerException for an id not in v and ClassCastException for one that is not a
	 * TextView, failing the test either way.
	 */
	static String text(android.view.View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

	@Test public void airQualityShowsCityAndSites() {
		AirQualityActivity a = Robolectric.buildActivity(AirQualityActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.list);
		TestServer.await(() -> list.getAdapter() != null);
		// City, index and site fields sit outside the list, so they are looked up from the
		// window's decor view.
		android.view.View v = a.getWindow().getDecorView();
		assertEquals("长沙", text(v, R.id.city));
		assertEquals("68", text(v, R.id.qualityIndex));
		assertEquals("天心区", text(v, R.id.monitorSite02));
		// One list row is expected for each entry in the lastTwoWeeks array of the server's
		// airQuality object.
		assertEquals(s.db.getJSONObject("airQuality").getJSONArray("lastTwoWeeks").size(), list.getAdapter().getCount());
	}

	@Test public void basinPageListsItsSections() {
		WaterQualityActivity a = Robolectric.buildActivity(WaterQualityActivity.class).setup().get();
		// The expandable list lives in the first pager fragment, not in the activity layout, so it
		// is found through that fragment's view.
		android.view.View page = a.getSupportFragmentManager().getFragments().get(0).getView();
		ExpandableListView lv = (ExpandableListView) page.findViewById(R.id.expandablelistview);
		TestServer.await(() -> lv.getExpandableListAdapter() != null);
		ExpandableListAdapter ad = lv.getExpandableListAdapter();
		assertEquals("淮河流域", text(page, R.id.title));
		// Groups are the rivers whose basin field equals the page title; group 1 is the second
		// such river and child 0 its first section.
		assertEquals(s.filter("rivers", "basin", "淮河流域").size(), ad.getGroupCount());
		assertEquals("沙颍河", text(ad.getGroupView(1, false, null, lv), R.id.name));
		assertEquals("断面属性:安徽界首", text(ad.getChildView(1, 0, true, null, lv), R.id.section));
	}

	// 用户离开流域页时请求还没有回信，随后请求失败
	@Test public void leavingBasinPageBeforeTheReply() throws InterruptedException {
		TestServer.leaveBeforeTheReplies(s, WaterQualityActivity.class);
	}

	@Test public void cityPollutionListsEnterprisesAndSites() {
		CityPollutionActivity a = Robolectric.buildActivity(CityPollutionActivity.class).setup().get();
		ExpandableListView lv = (ExpandableListView) a.findViewById(R.id.expandablelistview);
		TestServer.await(() -> lv.getExpandableListAdapter() != null);
		ExpandableListAdapter ad = lv.getExpandableListAdapter();
		// One group is expected for each entry in the server's pollution list; group 1's number
		// field reads "2", and its second child carries the checked cod value.
		assertEquals(s.list("pollution").size(), ad.getGroupCount());
		android.view.View g = ad.getGroupView(1, false, null, lv);
		assertEquals("河西造纸有限公司", text(g, R.id.name));
		assertEquals("2", text(g, R.id.number));
		assertEquals("74.3", text(ad.getChildView(1, 1, true, null, lv), R.id.cod));
	}
}
