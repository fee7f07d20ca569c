/*
 * Robolectric tests for the personal centre, run as logged-in user 1. They cover my comments
 * across three pager tabs, recycled comment rows, the points list with its total, and the message
 * centre. Data is seeded into the stub server's comments and integral lists before each screen is
 * built. row waits until a list has more than i children before returning child i. openLink
 * switches the tab and taps the first row's link to capture the intent it starts.
 */
package com.cylario.software.personal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cylario.software.TestServer;
import com.cylario.software.activity.FMLivingActivity;
import com.cylario.software.activity.MessageCenterActivity;
import com.cylario.software.activity.MyCommentActivity;
import com.cylario.software.activity.MyIntegralActivity;
import com.cylario.software.activity.NewsDetailsActivity;
import com.cylario.software.activity.TVLivingActivity;
import com.cylario.software.adapter.MyCommentListAdapter;
import com.cylario.software.entity.MyCommentInfo;
import com.cylario.software.entity.NewsInfo;
import com.cylario.software.entity.ProgramInfo;
import com.cylario.software.entity.UserInfo;
import com.cylario.software.jx.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest {
	private StubServer s;

	@Before public void setUp() {
		s = TestServer.start();
		UserInfo.getInstance().setLoginState(true);
		UserInfo.getInstance().setUserID("1");
	}
	/**
	 * UserInfo is a singleton, so the logged-out state is restored for other tests.
	 */
	@After public void tearDown() { s.stop(); UserInfo.getInstance().setLoginState(false); }

	static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

	static View row(ListView lv, int i) {
		// Rows load asynchronously, and waiting for more than i children makes index i valid.
		TestServer.await(() -> lv.getChildCount() > i);
		return lv.getChildAt(i);
	}

	// 切到第 tab 页，点第一条评论的原文链接
	static Intent openLink(MyCommentActivity a, int tab) {
		((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(tab);
		// Pager fragments are found by the tag FragmentPagerAdapter gives them,
		// android:switcher:<pager id>:<position>, so the tab's fragment must already exist.
		row((ListView) a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + tab).getView().findViewById(R.id.list), 0)
				.findViewById(R.id.link).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test public void myCommentsListAndOpenTheArticle() {
		// Three comments by user 1, in modules 5, 2 and 1, each expected to head a different tab.
		s.list("comments").add(new JSONObject().fluentPut("id", "9").fluentPut("module_id", "5").fluentPut("list_id", "1").fluentPut("user_id", "1")
				.fluentPut("content", "公园真漂亮").fluentPut("comment_at", "2024-05-02 09:00:00").fluentPut("praises", new JSONArray()));
		s.list("comments").add(new JSONObject().fluentPut("id", "10").fluentPut("module_id", "2").fluentPut("list_id", "1").fluentPut("user_id", "1")
				.fluentPut("content", "好看").fluentPut("comment_at", "2024-05-01 09:00:00").fluentPut("praises", new JSONArray()));
		s.list("comments").add(new JSONObject().fluentPut("id", "11").fluentPut("module_id", "1").fluentPut("list_id", "4").fluentPut("user_id", "1")
				.fluentPut("content", "好听").fluentPut("comment_at", "2024-04-30 09:00:00").fluentPut("praises", new JSONArray()));
		MyCommentActivity a = Robolectric.buildActivity(MyCommentActivity.class).setup().get();
		View r = row((ListView) a.findViewById(R.id.viewPager).findViewById(R.id.list), 0);
		assertEquals("公园真漂亮", text(r, R.id.comments));
		assertEquals("县城新建公园开放", text(r, R.id.title));
		r.findViewById(R.id.link).performClick();
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(NewsDetailsActivity.class.getName(), it.getComponent().getClassName());
		// A news comment opens the news detail screen for article 1.
		assertEquals("1", ((NewsInfo) it.getSerializableExtra("news")).getNewsID());
		it = openLink(a, 1);
		// The second tab's link opens the TV player with the programme named in the stub data.
		assertEquals(TVLivingActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("晚间新闻", ((ProgramInfo) it.getSerializableExtra("ProgramInfo")).getProgramName());
		it = openLink(a, 2);
		assertEquals(FMLivingActivity.class.getName(), it.getComponent().getClassName());
		// The third tab's link opens the FM player with a list of programmes, and the first
		// entry's name is checked.
		assertEquals("清晨音乐会", ((ArrayList<ProgramInfo>) it.getSerializableExtra("ProgramInfos")).get(0).getProgramName());
	}

	// 复用的行换成没有头像的评论，不再显示上一位的头像
	@Test public void recycledCommentRowDropsTheEarlierLogo() {
		MyCommentInfo withLogo = new MyCommentInfo(), without = new MyCommentInfo();
		withLogo.setUser_logo(s.url("/img/u1.png"));
		MyCommentActivity a = Robolectric.buildActivity(MyCommentActivity.class).setup().get();
		// The pager is passed as the parent for the reused row; the second item has no logo, so
		// the default head_icon must replace the first item's picture.
		assertEquals(R.drawable.head_icon, shadowOf(TestServer.recycledRowPicture(new MyCommentListAdapter(a, Arrays.asList(withLogo, without)), a.findViewById(R.id.viewPager), R.id.uerLogo).getDrawable()).getCreatedFromResId());
	}

	@Test public void myPointsShowShakes() {
		// Two shake entries worth 5 and 3 points, with the second one timestamped later.
		s.list("integral").add(new JSONObject().fluentPut("user_id", "1").fluentPut("type", "摇一摇").fluentPut("points", 5).fluentPut("time", "2024-05-01 10:00:00"));
		s.list("integral").add(new JSONObject().fluentPut("user_id", "1").fluentPut("type", "摇一摇").fluentPut("points", 3).fluentPut("time", "2024-05-02 10:00:00"));
		MyIntegralActivity a = Robolectric.buildActivity(MyIntegralActivity.class).setup().get();
		// Waiting for index 1 ensures that both rows exist.
		View r = row((ListView) a.findViewById(R.id.listView), 1);
		// The later entry (3 points) comes first, so the list runs newest first and row 1 shows
		// the earlier entry's time.
		assertEquals("摇一摇获得3积分", text(row((ListView) a.findViewById(R.id.listView), 0), R.id.content));
		assertEquals("2024-05-01 10:00:00", text(r, R.id.time));
		// The total is the sum of both entries, 5 + 3 = 8.
		assertEquals("我的积分：8", text(a.getWindow().getDecorView(), R.id.total));
	}

	@Test public void pushMessagesAreListed() {
		MessageCenterActivity a = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
		// PullToRefreshListView wraps the real ListView, which getRefreshableView returns.
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.listView)).getRefreshableView();
		// Waits for at least four messages from the stub and reads the fourth.
		View r = row(lv, 3);
		assertEquals("摇一摇赚积分", text(r, R.id.title));
		assertEquals("2024-05-05 12:00:00", text(r, R.id.time));
	}
}
