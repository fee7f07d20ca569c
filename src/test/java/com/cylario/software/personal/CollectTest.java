/*
 * Robolectric tests for the favourites screen, with two collected articles for user 1 seeded into
 * the stub server before each test. newsList waits for both rows of the news list inside the
 * pager. The tests open an article, delete a checked one, press delete with nothing checked, and
 * press delete after the first query has failed.
 */
package com.cylario.software.personal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.cylario.software.TestServer;
import com.cylario.software.activity.CollectActivity;
import com.cylario.software.activity.NewsDetailsActivity01;
import com.cylario.software.adapter.CollectListAdapter;
import com.cylario.software.entity.UserInfo;
import com.cylario.software.jx.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CollectTest {
	private StubServer s;

	@Before public void setUp() {
		s = TestServer.start();
		UserInfo.getInstance().setLoginState(true);
		UserInfo.getInstance().setUserID("1");
		// main_id identifies the collect record and content_id the article, and both take the
		// values 1 and 2.
		for (String id : new String[] {"1", "2"})
			s.list("collects").add(new JSONObject().fluentPut("main_id", id).fluentPut("user_id", "1").fluentPut("mod_id", "5").fluentPut("content_id", id));
	}
	/**
	 * UserInfo is a singleton shared with other tests, so login is reset here.
	 */
	@After public void tearDown() { s.stop(); UserInfo.getInstance().setLoginState(false); }

	private ListView newsList(CollectActivity a) {
		ListView lv = (ListView) a.findViewById(R.id.viewpager).findViewById(R.id.list);
		TestServer.await(() -> lv.getChildCount() == 2);
		return lv;
	}

	@Test public void openCollectedArticle() {
		CollectActivity a = Robolectric.buildActivity(CollectActivity.class).setup().get();
		ListView lv = newsList(a);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		NewsDetailsActivity01 d = Robolectric.buildActivity(NewsDetailsActivity01.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertTrue(shadowOf((WebView) d.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("?news_id=1"));
	}

	@Test public void deleteSelectedCollection() {
		CollectActivity a = Robolectric.buildActivity(CollectActivity.class).setup().get();
		ListView lv = newsList(a);
		a.findViewById(R.id.edit).performClick();
		// Edit mode shows the check boxes once the rows rebind, so the test waits for the first
		// one to become visible.
		TestServer.await(() -> lv.getChildAt(0).findViewById(R.id.selectStatus).getVisibility() == View.VISIBLE);
		lv.getChildAt(0).findViewById(R.id.selectStatus).performClick();
		// 滚动时勾选的行被第 2 条复用，再滚回来
		CollectListAdapter ad = (CollectListAdapter) lv.getAdapter();
		// Binding position 1 into the checked row's view and then position 0 again must restore
		// the check, which shows that selection is kept per position, not per view.
		ad.getView(1, lv.getChildAt(0), lv);
		assertTrue(((CheckBox) ad.getView(0, lv.getChildAt(0), lv).findViewById(R.id.selectStatus)).isChecked());
		a.findViewById(R.id.delete).performClick();
		// Delete reaches the server asynchronously; afterwards only record 2 remains and one row
		// is left.
		TestServer.await(() -> s.find("collects", "main_id", "1") == null);
		assertEquals(1, lv.getCount());
		assertNotNull(s.find("collects", "main_id", "2"));
	}

	@Test public void deleteWithNothingSelectedKeepsAll() {
		CollectActivity a = Robolectric.buildActivity(CollectActivity.class).setup().get();
		ListView lv = newsList(a);
		a.findViewById(R.id.edit).performClick();
		a.findViewById(R.id.delete).performClick();
		assertEquals(2, lv.getCount());
		// A fresh screen still loads two rows, and the server still holds both records.
		newsList(Robolectric.buildActivity(CollectActivity.class).setup().get());
		assertEquals(2, s.list("collects").size());
	}

	// 列表的第一次查询失败，还没有适配器时点删除
	@Test public void deleteBeforeTheListLoads() {
		// With the server down the first query fails, so no adapter exists when delete is pressed;
		// the delete button must stay visible and nothing may throw.
		s.stop();
		CollectActivity a = Robolectric.buildActivity(CollectActivity.class).setup().get();
		a.findViewById(R.id.edit).performClick();
		a.findViewById(R.id.delete).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.delete).getVisibility());
	}
}
