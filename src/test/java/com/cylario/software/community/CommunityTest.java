/*
 * Robolectric tests for the community pages, each against a stub server with user 1 logged in.
 * Three helpers serve the tests: one reads a list row's title, one opens a group page and waits
 * for its follower count, and one reads a TextView's text. The tests cover browsing groups, ads
 * and posts with pull-to-refresh, and a refresh where ads and modules shrink. They also cover the
 * post adapter with no hot posts, following and unfollowing a group, following while logged out,
 * and reading and commenting on a post.
 */
package com.cylario.software.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cylario.software.TestServer;
import com.cylario.software.activity.CommAdDetailActivity;
import com.cylario.software.activity.CommNoteDetailActivity;
import com.cylario.software.activity.CommTopicListActivity;
import com.cylario.software.activity.LoginActivity;
import com.cylario.software.activity.MainActivity;
import com.cylario.software.activity.WriteCommentActivity;
import com.cylario.software.adapter.CommListAdapter;
import com.cylario.software.entity.CommListModel;
import com.cylario.software.entity.UserInfo;
import com.cylario.software.jx.R;
import com.cylario.software.utils.ServerInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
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
public class CommunityTest {
	private StubServer s;

	@Before
	public void setUp() {
		s = TestServer.start();
		UserInfo.getInstance().setLoginState(true);
		UserInfo.getInstance().setUserID("1");
	}

	@After
	public void tearDown() {
		s.stop();
		UserInfo.getInstance().setLoginState(false);
	}

	/**
	 * getView gets no convertView, so a fresh row is built on each call.
	 */
	private static String title(ListView list, int pos) {
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(R.id.comm_item_title)).getText().toString();
	}

	private static CommTopicListActivity group(String id) {
		CommTopicListActivity a = Robolectric.buildActivity(CommTopicListActivity.class, new Intent().putExtra("moduleId", id)).setup().get();
		// The header's follower count is filled only after the server replies, so non-empty text
		// marks the group page as loaded.
		TestServer.await(() -> ((TextView) a.findViewById(R.id.topic_list_headview_attention_num)).length() > 0);
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void browseGroupsPostsAndPullToRefresh() {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.findViewById(R.id.community).performClick();
		// The community list appears only some time after the tab click, so the test waits for it.
		TestServer.await(() -> m.findViewById(R.id.pull_refresh_list) != null);
		PullToRefreshListView pull = m.findViewById(R.id.pull_refresh_list);
		ListView list = pull.getRefreshableView();
		// Waiting on children, not just adapters, makes sure the module pager and the ad carousel
		// have built their pages.
		TestServer.await(() -> list.getAdapter() != null && ((ViewPager) pull.findViewById(R.id.moduleViewPager)).getChildCount() > 0
				&& ((ViewPager) m.findViewById(R.id.comm_autoScrollViewPager)).getChildCount() > 0);
		assertEquals("老街米粉店推荐", title(list, 3));
		assertEquals("周末带娃去哪儿", title(list, 7));
		ViewGroup grid = ((ViewGroup) ((ViewPager) pull.findViewById(R.id.moduleViewPager)).getChildAt(0)).findViewById(R.id.gridView);
		// The first module page holds three modules; clicking the second opens group 2.
		assertEquals(3, grid.getChildCount());
		grid.getChildAt(1).performClick();
		assertEquals("2", shadowOf(m).getNextStartedActivity().getStringExtra("moduleId"));
		((ViewPager) m.findViewById(R.id.comm_autoScrollViewPager)).getChildAt(0).performClick();
		Intent ad = shadowOf(m).getNextStartedActivity();
		assertEquals(CommAdDetailActivity.class.getName(), ad.getComponent().getClassName());
		WebView web = Robolectric.buildActivity(CommAdDetailActivity.class, ad).setup().get().findViewById(R.id.ad_detail_web);
		assertEquals("http://" + ServerInfo.serviceIP + "/page/ad?id=8", shadowOf(web).getLastLoadedUrl());
		list.performItemClick(null, 3, 3);
		// Position 3 opens the note with id 3.
		assertEquals("3", shadowOf(m).getNextStartedActivity().getStringExtra("noteId"));
		s.list("notes").add(new JSONObject().fluentPut("id", "6").fluentPut("cmty_id", "1").fluentPut("user_id", "1").fluentPut("title", "新帖")
				.fluentPut("create_at", "2030-01-01 00:00:00").fluentPut("read_num", "0"));
		// 列表停在隐藏的头部行之下，用户看到的仍是顶端
		list.setSelection(1);
		// The wait confirms the list sits at position 1 with its first child's top at 0, the state
		// the comment above describes, before pulling.
		TestServer.await(() -> list.getFirstVisiblePosition() == 1 && list.getChildAt(0).getTop() == 0);
		TestServer.pull(pull);
		// After the refresh, the note with the latest create_at appears at position 7.
		TestServer.await(() -> title(list, 7).equals("新帖"));
	}

	// 轮播和模块停在后面的页时，刷新后广告和模块变少
	@Test
	public void refreshWithFewerAdsAndModules() {
		// Ids 10 to 12 add three ads and three modules, so each pager gets later pages it can be
		// parked on.
		for (int i = 10; i < 13; i++) {
			s.list("ads").add(new JSONObject().fluentPut("id", "" + i).fluentPut("locationId", "8").fluentPut("ad_name", "广告" + i).fluentPut("image", "/img/ad" + i + ".png"));
			s.list("cmtyMods").add(new JSONObject().fluentPut("id", "" + i).fluentPut("name", "模块" + i).fluentPut("logo", "/img/m" + i + ".png"));
		}
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.findViewById(R.id.community).performClick();
		TestServer.await(() -> m.findViewById(R.id.pull_refresh_list) != null);
		PullToRefreshListView pull = m.findViewById(R.id.pull_refresh_list);
		ViewPager ads = pull.findViewById(R.id.comm_autoScrollViewPager), mods = pull.findViewById(R.id.moduleViewPager);
		TestServer.await(() -> ads.getChildCount() > 0 && mods.getChildCount() > 0);
		ads.setCurrentItem(3, false);
		mods.setCurrentItem(1, false);
		// Removing every id of 10 or more shrinks both pagers to the one page the final wait
		// expects, while each still sits past that new end.
		s.list("ads").removeIf(o -> ((JSONObject) o).getIntValue("id") >= 10);
		s.list("cmtyMods").removeIf(o -> ((JSONObject) o).getIntValue("id") >= 10);
		TestServer.pull(pull);
		TestServer.await(() -> ads.getAdapter().getCount() == 1 && mods.getAdapter().getCount() == 1);
	}

	// 没有热帖时首行是"最新"，最后一条新帖也在；复用的行换成没有头像的帖子，载入中的头像不再落到它上面
	@Test
	public void newNotesWithoutHotOnes() {
		// x and y share one logo URL; z has an empty logo and the title "丙".
		CommListModel.NoteModel x = new CommListModel.NoteModel(), y = new CommListModel.NoteModel(), z = new CommListModel.NoteModel();
		x.setUser_logo(s.url("/img/u9.png"));
		y.setUser_logo(s.url("/img/u9.png"));
		z.setUser_logo("");
		z.setTitle("丙");
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ListView lv = new ListView(a);
		// The empty first list is the hot notes; with none, position 0 is the "最新" heading and the
		// notes follow from position 1, so z lands at position 3.
		lv.setAdapter(new CommListAdapter(a, new ArrayList<>(), Arrays.asList(x, y, z)));
		assertEquals("最新", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.comm_item_titleTextView)).getText().toString());
		assertEquals("丙", title(lv, 3));
		// r and o are two separately built rows for z.
		View r = lv.getAdapter().getView(3, null, lv), o = lv.getAdapter().getView(3, null, lv);
		// r is first bound to x, which starts a logo load, and then rebound to z, which has no
		// logo.
		lv.getAdapter().getView(1, r, lv);
		lv.getAdapter().getView(3, r, lv);
		// 同一头像的另一行载完时，r 上的那次载入也已送达
		ImageView other = lv.getAdapter().getView(2, o, lv).findViewById(R.id.comm_item_icon);
		// Once o, bound to y with the same URL, shows its image, r must still show the default
		// person icon.
		TestServer.await(() -> other.getDrawable() != null);
		assertEquals(R.drawable.personicon, shadowOf(((ImageView) r.findViewById(R.id.comm_item_icon)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void followGroupRaisesCountOnNextOpen() {
		CommTopicListActivity a = group("2");
		// Group 2 starts with one follower.
		assertEquals("关注:1", text(a, R.id.topic_list_headview_attention_num));
		a.findViewById(R.id.topic_list_headview_atten_btn).performClick();
		// The button label changes only after the follow is accepted by the server.
		TestServer.await(() -> text(a, R.id.topic_list_headview_atten_btn).equals("取消\n关注"));
		// Reopening the group reads the raised count and the unfollow label back from the server.
		CommTopicListActivity b = group("2");
		assertEquals("关注:2", text(b, R.id.topic_list_headview_attention_num));
		assertEquals("取消\n关注", text(b, R.id.topic_list_headview_atten_btn));
		b.findViewById(R.id.topic_list_headview_atten_btn).performClick();
		TestServer.await(() -> text(b, R.id.topic_list_headview_attention_num).equals("关注:1"));
		// After unfollowing, a newly opened group page shows the follow label again.
		assertEquals("关注", text(group("2"), R.id.topic_list_headview_atten_btn));
	}

	@Test
	public void followWhileLoggedOutGoesToLogin() {
		UserInfo.getInstance().setLoginState(false);
		CommTopicListActivity a = group("2");
		a.findViewById(R.id.topic_list_headview_atten_btn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The follow records for group 2 stay at one, so nothing was sent while logged out.
		assertEquals(1, s.filter("cmtyFollows", "cmty_id", "2").size());
	}

	@Test
	public void readPostAndComment() throws Exception {
		CommTopicListActivity g = group("2");
		ListView topics = ((PullToRefreshListView) g.findViewById(R.id.comm_topic_refreshlist)).getRefreshableView();
		// Position 2 opens note 4, whose id appears in the details URL.
		topics.performItemClick(null, 2, 2);
		CommNoteDetailActivity a = Robolectric.buildActivity(CommNoteDetailActivity.class, shadowOf(g).getNextStartedActivity()).setup().get();
		assertEquals("http://" + ServerInfo.serviceIP + "/cmtyapp/details?id=4&user_id=", shadowOf((WebView) a.findViewById(R.id.note_detail_web)).getLastLoadedUrl());
		a.findViewById(R.id.note_detail_comment).performClick();
		WriteCommentActivity w = Robolectric.buildActivity(WriteCommentActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		((EditText) w.findViewById(R.id.comments)).setText("学会了");
		w.findViewById(R.id.send).performClick();
		TestServer.await(w::isFinishing);
		// The comment is read back from the comments endpoint for note 4; the "\\A" delimiter
		// reads the whole response as one token.
		try (InputStream in = new URL("http://" + ServerInfo.serviceIP + "/comment/getComments?module_id=9&list_id=4").openStream()) {
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("学会了"));
		}
	}
}
