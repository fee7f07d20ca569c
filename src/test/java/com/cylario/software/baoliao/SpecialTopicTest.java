/*
 * Robolectric tests for the special-topic screens against a stub server. The first test adds a
 * topic and a second ad, pulls to refresh, and checks the new topic row and that the carousel
 * keeps paging. It then opens a topic's detail list and follows a news row to the intent that
 * carries the news item. The second test checks that reused topic and news rows for items without
 * images show no drawable.
 */
package com.cylario.software.baoliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cylario.software.TestServer;
import com.cylario.software.activity.SpecialTopicActivity01;
import com.cylario.software.activity.SpecialTopicDetailActivity;
import com.cylario.software.adapter.SpecialTopicListAdapter;
import com.cylario.software.adapter.SpecialTopicNewsListAdapter;
import com.cylario.software.entity.NewsInfo;
import com.cylario.software.entity.SpecialTopicInfo;
import com.cylario.software.jx.R;

import java.util.Arrays;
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
public class SpecialTopicTest {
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
	public void topicOpensItsNews() {
		SpecialTopicActivity01 a = Robolectric.buildActivity(SpecialTopicActivity01.class).setup().get();
		ListView topics = a.findViewById(R.id.listView);
		// The first load must finish before the topic is added, so it is the refresh that picks
		// the new topic up.
		TestServer.await(() -> topics.getAdapter() != null);
		// An empty news_ids array gives the new topic no news.
		s.list("themes").add(new JSONObject().fluentPut("id", "3").fluentPut("title", "防汛救灾").fluentPut("news_ids", new JSONArray()));
		// 刷新时广告由 1 条变 2 条，轮播接着翻页
		s.list("ads").add(new JSONObject().fluentPut("id", "10").fluentPut("locationId", "9").fluentPut("ad_name", "防汛专题").fluentPut("image", "/img/ad10.png"));
		ViewPager ads = a.findViewById(R.id.autoScrollViewPager);
		TestServer.pull(a.findViewById(R.id.pull_refresh_scrollview));
		// Three topics means the two from the first load plus the one just added.
		TestServer.await(() -> topics.getAdapter().getCount() == 3 && ads.getAdapter().getCount() == 2);
		// Three seconds of main-looper time let the carousel page on; both ad pages are then
		// attached as children.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(2, ads.getChildCount());
		assertEquals("防汛救灾", ((TextView) topics.getAdapter().getView(2, null, topics).findViewById(R.id.title)).getText().toString());
		// Position 1 opens the second topic, and the detail activity is built from the intent that
		// click started.
		topics.performItemClick(null, 1, 1);
		SpecialTopicDetailActivity d = Robolectric.buildActivity(SpecialTopicDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		ListView news = d.findViewById(R.id.listView);
		TestServer.await(() -> news.getAdapter() != null);
		assertEquals(4, news.getAdapter().getCount());
		// Position 3 is the fourth news row; its click starts an activity whose "news" extra is a
		// serialized NewsInfo.
		news.performItemClick(null, 3, 3);
		NewsInfo n = (NewsInfo) shadowOf(d).getNextStartedActivity().getSerializableExtra("news");
		assertEquals("社区义诊活动举行", n.getNewsTitle());
	}

	// 复用的行换成没有图片的专题或新闻，不再显示上一条的图片
	@Test
	public void recycledRowsDropTheEarlierLogo() {
		SpecialTopicActivity01 a = Robolectric.buildActivity(SpecialTopicActivity01.class).setup().get();
		ListView lv = a.findViewById(R.id.listView);
		SpecialTopicInfo t = new SpecialTopicInfo();
		t.setLogo(s.url("/img/t1.png"));
		NewsInfo n = new NewsInfo();
		n.setNewsLogo(s.url("/img/n1.png"));
		// Each adapter gets an item with an image and then one without; a null drawable means the
		// reused row was cleared rather than left showing the first image.
		assertNull(TestServer.recycledRowPicture(new SpecialTopicListAdapter(a, Arrays.asList(t, new SpecialTopicInfo())), lv, R.id.logo).getDrawable());
		assertNull(TestServer.recycledRowPicture(new SpecialTopicNewsListAdapter(a, Arrays.asList(n, new NewsInfo())), lv, R.id.logo).getDrawable());
	}
}
