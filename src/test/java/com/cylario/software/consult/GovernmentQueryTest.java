/*
 * Drives the consult screens under Robolectric against a stub server that is started fresh for
 * each test. The screens covered are the board, the full list, the detail page, asking a question
 * and the per-user list. setUp marks the shared UserInfo singleton as logged in as user "1" and
 * tearDown logs it out, so login changes made inside a test do not reach the next one. The helpers
 * build each activity through setup(), wait for a list adapter before reading rows, and follow a
 * click by building the next activity from the intent the shadow recorded. Expected titles and
 * counts come from the stub server's seed data or from edits the test makes to it.
 */
package com.cylario.software.consult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cylario.software.TestServer;
import com.cylario.software.activity.ConsultDetailsActivity;
import com.cylario.software.activity.ConsultListActivity;
import com.cylario.software.activity.GovernmentQueryActivity;
import com.cylario.software.activity.LoginActivity;
import com.cylario.software.activity.MyConsultActivity;
import com.cylario.software.activity.WriteGovernmentQueryActivity;
import com.cylario.software.entity.AdInfo;
import com.cylario.software.entity.ConsultInfo;
import com.cylario.software.entity.UserInfo;
import com.cylario.software.jx.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GovernmentQueryTest {
	/**
	 * Stub server for the current test; its named lists ("ads", "consults") can be edited mid-test
	 * and the app sees the change on its next request.
	 */
	private StubServer s;

	@Before
	public void setUp() {
		s = TestServer.start();
		// Login state lives in a process-wide singleton, so it must be set before any activity is
		// built; askingLoggedOutGoesToLogin shows the ask screen reads it on send.
		UserInfo.getInstance().setLoginState(true);
		UserInfo.getInstance().setUserID("1");
	}

	@After
	public void tearDown() {
		s.stop();
		// UserInfo outlives the test, so leaving it logged in would change the behaviour of later
		// test classes.
		UserInfo.getInstance().setLoginState(false);
	}

	/**
	 * Returns only once the consult list has an adapter; reading rows earlier would hit a null
	 * adapter because the data arrives asynchronously.
	 */
	private GovernmentQueryActivity board() {
		GovernmentQueryActivity a = Robolectric.buildActivity(GovernmentQueryActivity.class).setup().get();
		ListView list = a.findViewById(R.id.consultListView);
		TestServer.await(() -> list.getAdapter() != null);
		return a;
	}

	private static String text(ListView list, int pos, int id) {
		// getView with a null convertView binds a fresh row for pos, so the text reflects the
		// adapter's data and not whatever row happens to be laid out.
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
	}

	private static Activity open(Class<? extends Activity> c, Intent it) {
		// Runs create, start and resume; passing the intent from getNextStartedActivity is how
		// these tests follow a navigation.
		return Robolectric.buildActivity(c, it).setup().get();
	}

	private WriteGovernmentQueryActivity write(String title, String content) {
		GovernmentQueryActivity a = board();
		a.findViewById(R.id.query).performClick();
		// The query button only records a started intent under Robolectric, so the ask screen is
		// built by hand from that intent.
		WriteGovernmentQueryActivity w = (WriteGovernmentQueryActivity) open(WriteGovernmentQueryActivity.class, shadowOf(a).getNextStartedActivity());
		((EditText) w.findViewById(R.id.title)).setText(title);
		((EditText) w.findViewById(R.id.content)).setText(content);
		// Returns right after send without waiting, leaving callers to wait for finishing or to
		// check a toast.
		w.findViewById(R.id.send).performClick();
		return w;
	}

	@Test
	public void boardShowsLatestAndTop5AndPullRefreshes() {
		// An extra ad makes the first load show two pager pages; removing it later checks that a
		// refresh drops a page.
		JSONObject extra = new JSONObject().fluentPut("id", "20").fluentPut("locationId", "7").fluentPut("ad_name", "问政新广告").fluentPut("image", "/img/ad20.png");
		s.list("ads").add(extra);
		GovernmentQueryActivity a = board();
		ListView list = a.findViewById(R.id.consultListView);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("学校周边交通安全", text(list, 0, R.id.title));
		assertEquals("已评分", text(list, 0, R.id.status));
		// The grade and reply lists each render their first row with a label prefix before the
		// value.
		assertEquals("综合评分:5.0", text(a.findViewById(R.id.gradeListView), 0, R.id.value));
		assertEquals("回复率:100%", text(a.findViewById(R.id.replyListView), 0, R.id.value));
		ViewPager ads = a.findViewById(R.id.autoScrollViewPager);
		// Ad pages are added asynchronously after the list loads, so the child count is polled.
		TestServer.await(() -> ads.getChildCount() == 2);
		assertEquals("问政广告", ((AdInfo) ads.getChildAt(0).getTag()).getAd_name());
		// A far-future create_at is used because the test expects this consult at row 0 after
		// refresh, ahead of the seeded ones.
		s.list("consults").add(new JSONObject().fluentPut("id", "9").fluentPut("from_id", "2").fluentPut("title", "新问题")
				.fluentPut("status", "0").fluentPut("create_at", "2030-01-01 00:00:00"));
		// 刷新后少了一条广告，轮播换成新的一页
		s.list("ads").remove(extra);
		// Pull-to-refresh on the scroll view reloads both the consult list and the ads in one
		// gesture.
		TestServer.pull(a.findViewById(R.id.pull_refresh_scrollview));
		TestServer.await(() -> text(list, 0, R.id.title).equals("新问题"));
		// Both counts are checked, since a stale page view could remain in the pager even after
		// the adapter shrinks to one.
		TestServer.await(() -> ads.getChildCount() == 1 && ads.getAdapter().getCount() == 1);
		a.findViewById(R.id.more).performClick();
		Activity more = open(ConsultListActivity.class, shadowOf(a).getNextStartedActivity());
		ListView all = more.findViewById(R.id.listView);
		assertEquals(6, all.getAdapter().getCount());
		// Position 5 is the last of the six rows; its ConsultInfo travels to the detail screen as
		// a serializable extra.
		all.performItemClick(null, 5, 5);
		assertEquals("小区路灯不亮", ((ConsultInfo) shadowOf(more).getNextStartedActivity().getSerializableExtra("ConsultInfo")).getTitle());
	}

	@Test
	public void boardRowOpensDetail() {
		GovernmentQueryActivity a = board();
		ListView list = a.findViewById(R.id.consultListView);
		// Row 0 is the rated consult, so the detail page is expected to select the third status
		// step, show a rating of 5 and show the reply and its replier.
		list.performItemClick(null, 0, 0);
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(ConsultDetailsActivity.class.getName(), it.getComponent().getClassName());
		Activity d = open(ConsultDetailsActivity.class, it);
		assertTrue(d.findViewById(R.id.status3).isSelected());
		assertEquals(5f, ((RatingBar) d.findViewById(R.id.ratingBar)).getRating(), 0);
		assertEquals("已安排交警和志愿者值守。", ((TextView) d.findViewById(R.id.replyContent)).getText().toString());
		assertEquals("教育局", ((TextView) d.findViewById(R.id.replyName)).getText().toString());
	}

	@Test
	public void askShowsOnBoardAndInMyConsult() {
		WriteGovernmentQueryActivity w = write("路面坑洼", "建设路有个大坑。");
		// The ask screen finishes itself after a successful send; waiting for that makes the toast
		// check below deterministic.
		TestServer.await(w::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// A fresh board issues a new request, so the submitted question must now be on the server
		// and show first with the pending status.
		ListView list = board().findViewById(R.id.consultListView);
		assertEquals("路面坑洼", text(list, 0, R.id.title));
		assertEquals("待转派", text(list, 0, R.id.status));
		assertEquals("小明", text(list, 0, R.id.account));
		Activity my = open(MyConsultActivity.class, new Intent());
		// MyConsultActivity's list can appear later than the activity, so both the view and its
		// adapter are polled.
		TestServer.await(() -> my.findViewById(R.id.list) != null && ((ListView) my.findViewById(R.id.list)).getAdapter() != null);
		ListView mine = my.findViewById(R.id.list);
		assertEquals(2, mine.getAdapter().getCount());
		assertEquals("路面坑洼", text(mine, 0, R.id.title));
	}

	@Test
	public void myConsultTabsByStatus() {
		FragmentActivity my = (FragmentActivity) open(MyConsultActivity.class, new Intent());
		((ViewPager) my.findViewById(R.id.viewPager)).setCurrentItem(3);
		ListView[] mine = new ListView[1];
		// Several pager fragments stay alive at once; the one with the user-visible hint set and
		// an inflated view is the selected tab, and a one-element array lets the lambda hand its
		// list out.
		TestServer.await(() -> {
			for (Fragment f : my.getSupportFragmentManager().getFragments())
				if (f.getUserVisibleHint() && f.getView() != null) mine[0] = f.getView().findViewById(R.id.list);
			return mine[0] != null && mine[0].getAdapter() != null;
		});
		// The tab at index 3 is expected to hold only the user's rated consult.
		assertEquals(1, mine[0].getAdapter().getCount());
		assertEquals("已评分", text(mine[0], 0, R.id.status));
		mine[0].performItemClick(null, 0, 0);
		assertEquals("学校周边交通安全", ((ConsultInfo) shadowOf(my).getNextStartedActivity().getSerializableExtra("ConsultInfo")).getTitle());
	}

	// 用户离开页面时请求还没有回信，随后请求失败
	@Test
	public void leavingMyConsultBeforeTheReply() throws InterruptedException {
		TestServer.leaveBeforeTheReplies(s, MyConsultActivity.class);
	}

	@Test
	public void emptyQuestionIsRefused() {
		// Size is captured first so the last assertion shows a blank content posts nothing.
		int n = s.list("consults").size();
		write("路面坑洼", "");
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertEquals(n, s.list("consults").size());
	}

	@Test
	public void askingLoggedOutGoesToLogin() {
		// Overrides setUp's login for this test only; tearDown resets it regardless.
		UserInfo.getInstance().setLoginState(false);
		WriteGovernmentQueryActivity w = write("路面坑洼", "建设路有个大坑。");
		assertEquals(LoginActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
	}
}
