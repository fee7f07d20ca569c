package com.cylario.software.baoliao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cylario.software.TestServer;
import com.cylario.software.activity.SpecialTopicActivity01;
import com.cylario.software.activity.SpecialTopicDetailActivity;
import com.cylario.software.entity.NewsInfo;
import com.cylario.software.jx.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
		TestServer.await(() -> topics.getAdapter() != null);
		s.list("themes").add(new JSONObject().fluentPut("id", "3").fluentPut("title", "防汛救灾").fluentPut("news_ids", new JSONArray()));
		TestServer.pull(a.findViewById(R.id.pull_refresh_scrollview));
		TestServer.await(() -> topics.getAdapter().getCount() == 3);
		assertEquals("防汛救灾", ((TextView) topics.getAdapter().getView(2, null, topics).findViewById(R.id.title)).getText().toString());
		topics.performItemClick(null, 1, 1);
		SpecialTopicDetailActivity d = Robolectric.buildActivity(SpecialTopicDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		ListView news = d.findViewById(R.id.listView);
		TestServer.await(() -> news.getAdapter() != null);
		assertEquals(4, news.getAdapter().getCount());
		news.performItemClick(null, 3, 3);
		NewsInfo n = (NewsInfo) shadowOf(d).getNextStartedActivity().getSerializableExtra("news");
		assertEquals("社区义诊活动举行", n.getNewsTitle());
	}
}
