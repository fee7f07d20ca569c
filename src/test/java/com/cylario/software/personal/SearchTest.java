/*
 * Drives SearchActivity under Robolectric against a StubServer that is started before each test
 * and stopped after it. searchFor builds the screen, types a keyword and clicks search. The tests
 * then wait for the reply, check the result row and the activity its click starts, and read the
 * saved history through a second activity. Other tests cover the toast for an empty keyword and
 * feed SearchListAdapter directly to check the image on a reused row.
 */
package com.cylario.software.personal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cylario.software.TestServer;
import com.cylario.software.activity.NewsDetailsActivity01;
import com.cylario.software.activity.SearchActivity;
import com.cylario.software.adapter.SearchListAdapter;
import com.cylario.software.entity.SearchResultInfo;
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
public class SearchTest {
	private StubServer s;

	@Before public void setUp() { s = TestServer.start(); }
	@After public void tearDown() { s.stop(); }

	/**
	 * Builds a fully set-up activity so the keyword field and button exist. The click only starts
	 * the request and the reply arrives later, so callers must wait before reading results.
	 */
	private SearchActivity searchFor(String word) {
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		((EditText) a.findViewById(R.id.keyword)).setText(word);
		a.findViewById(R.id.searchButton).performClick();
		return a;
	}

	@Test public void findsArticleByTitleWordAndKeepsKeyword() {
		SearchActivity a = searchFor("公园");
		// The list is filled only when the server reply comes back, so polling until it has child
		// views keeps the assertions off an empty list.
		TestServer.await(() -> a.findViewById(R.id.list) != null && ((ListView) a.findViewById(R.id.list)).getChildCount() > 0);
		ListView lv = (ListView) a.findViewById(R.id.viewPager).findViewById(R.id.list);
		assertEquals(1, lv.getCount());
		View row = lv.getChildAt(0);
		assertEquals("县城新建公园开放", ((TextView) row.findViewById(R.id.title)).getText().toString());
		// Clicking row 0 must start NewsDetailsActivity01 with the article id as a string extra,
		// here "1" for the single match.
		lv.performItemClick(row, 0, 0);
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(NewsDetailsActivity01.class.getName(), it.getComponent().getClassName());
		assertEquals("1", it.getStringExtra("newsID"));
		// A new activity instance builds its history list from storage, so finding the keyword
		// first there shows it was saved and not just held in memory.
		ListView history = (ListView) Robolectric.buildActivity(SearchActivity.class).setup().get().findViewById(R.id.historyList);
		assertEquals("公园", history.getAdapter().getItem(0));
	}

	// 复用的行换成没有图片的结果，不再显示上一条的图片
	@Test public void recycledResultRowDropsTheEarlierLogo() {
		SearchResultInfo withLogo = new SearchResultInfo();
		withLogo.setLogo(s.url("/img/news1.png"));
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// The adapter gets an item with a logo followed by one without; the picture view reused
		// for the second must end up with no drawable.
		assertNull(TestServer.recycledRowPicture(new SearchListAdapter(a, Arrays.asList(withLogo, new SearchResultInfo())), new ListView(a), R.id.logo).getDrawable());
	}

	@Test public void emptyKeywordIsRefused() {
		// A keyword of only spaces is treated as empty: the toast asks for input and the result
		// area stays hidden.
		SearchActivity a = searchFor("  ");
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, a.findViewById(R.id.result).getVisibility());
	}
}
