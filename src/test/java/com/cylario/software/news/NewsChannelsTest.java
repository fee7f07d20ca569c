/*
 * Robolectric tests for news channel tabs. The tabs helper reads the channel names off the tab
 * indicator strip, and openFirstRow taps the first article in the pager's list and returns the
 * intent it starts. Both are checked from the main screen's news tab and from a module screen
 * opened with a title extra.
 */
package com.cylario.software.news;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cylario.software.TestServer;
import com.cylario.software.activity.MainActivity;
import com.cylario.software.activity.NewsActivity;
import com.cylario.software.activity.NewsDetailsActivity;
import com.cylario.software.entity.NewsInfo;
import com.cylario.software.fragment.NewsFragment;
import com.cylario.software.jx.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewsChannelsTest {
	private StubServer s;

	@Before public void setUp() { s = TestServer.start(); }
	@After public void tearDown() { s.stop(); }

	// 标签条上的频道名
	static List<String> tabs(View root) {
		// The indicator's first child is the strip that holds one TextView per tab.
		ViewGroup strip = (ViewGroup) ((ViewGroup) root.findViewById(R.id.tabPageIndicator)).getChildAt(0);
		List<String> l = new ArrayList<>();
		for (int i = 0; i < strip.getChildCount(); i++) l.add(((TextView) strip.getChildAt(i)).getText().toString());
		return l;
	}

	// 第一页列表的首行标题，点开后得到的 Intent
	static Intent openFirstRow(Activity a, View root) {
		ListView lv = (ListView) ((ViewGroup) root.findViewById(R.id.viewPager)).findViewById(R.id.listView);
		TestServer.await(() -> lv.getAdapter() != null && lv.getCount() > 0);
		// Building the row from the adapter does not depend on the list having laid out children;
		// position and id are both 0.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test public void newsTabShowsChannelsAndOpensArticle() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.news).performClick();
		// Idling the main looper lets the fragment switch triggered by the news click run before
		// the fragments are searched.
		shadowOf(Looper.getMainLooper()).idle();
		View root = null;
		for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f instanceof NewsFragment) root = f.getView();
		// The root is copied into an effectively final local so the lambdas can capture it.
		View r = root;
		TestServer.await(() -> tabs(r).size() == 2);
		assertEquals(Arrays.asList("新闻要闻", "新闻动态"), tabs(r));
		Intent it = openFirstRow(a, r);
		assertEquals(NewsDetailsActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("春季农业生产有序推进", ((NewsInfo) it.getSerializableExtra("news")).getNewsTitle());
	}

	@Test public void moduleTileShowsItsNewsTypes() {
		// The title extra is the app's travel string, and the tabs are then expected to be the two
		// travel news types.
		Intent in = new Intent().putExtra("title", RuntimeEnvironment.getApplication().getString(R.string.travel));
		NewsActivity a = Robolectric.buildActivity(NewsActivity.class, in).setup().get();
		View root = a.getWindow().getDecorView();
		TestServer.await(() -> tabs(root).size() == 2);
		assertEquals(Arrays.asList("旅游要闻", "旅游动态"), tabs(root));
		assertEquals("秋季旅游线路推荐", ((NewsInfo) openFirstRow(a, root).getSerializableExtra("news")).getNewsTitle());
	}
}
