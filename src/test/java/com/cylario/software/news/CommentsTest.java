/*
 * Robolectric tests for article comments, run as logged-in user 1 set on the UserInfo singleton.
 * tapInArticle opens a news detail screen and returns the intent started by a tapped control. The
 * tests build that intent into the comment list or the write screen. Comments are seeded straight
 * into the stub server's comments list and checked there afterwards. The tests cover reading,
 * posting, refusing empty text, the logged-out redirect, row recycling and a like that counts only
 * once.
 */
package com.cylario.software.news;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cylario.software.TestServer;
import com.cylario.software.activity.CommentListActivity;
import com.cylario.software.activity.LoginActivity;
import com.cylario.software.activity.NewsDetailsActivity;
import com.cylario.software.activity.WriteCommentActivity;
import com.cylario.software.adapter.CommentListAdapter;
import com.cylario.software.entity.CommentInfo;
import com.cylario.software.entity.NewsInfo;
import com.cylario.software.entity.UserInfo;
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
public class CommentsTest {
	private StubServer s;

	@Before public void setUp() {
		s = TestServer.start();
		// Login state lives in a singleton, so it is set before any activity reads it.
		UserInfo.getInstance().setLoginState(true);
		UserInfo.getInstance().setUserID("1");
	}
	@After public void tearDown() { s.stop(); }

	// 新闻详情页上点某个控件后打开的界面
	static Intent tapInArticle(int id) {
		// A comment total of zero is enough here, because only the started intent matters.
		NewsInfo n = new NewsInfo();
		n.setNewsID("1");
		n.set_total("0");
		NewsDetailsActivity a = Robolectric.buildActivity(NewsDetailsActivity.class, new Intent().putExtra("news", n)).setup().get();
		a.findViewById(id).performClick();
		// Robolectric returns null here if the click started no activity.
		return shadowOf(a).getNextStartedActivity();
	}

	static View firstRow(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.listView);
		// Rows come from an asynchronous request, so the first row is read only once the list has
		// children.
		TestServer.await(() -> lv.getChildCount() > 0);
		return lv.getChildAt(0);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	void addComment() {
		// Comment 1 belongs to article 1 in module 5 and was written by user 2, not the logged-in
		// user; praises starts empty, so the like count begins at 0.
		s.list("comments").add(new JSONObject().fluentPut("id", "1").fluentPut("module_id", "5").fluentPut("list_id", "1")
				.fluentPut("user_id", "2").fluentPut("content", "写得好").fluentPut("comment_at", "2024-05-01 10:00:00").fluentPut("praises", new JSONArray()));
	}

	@Test public void readCommentList() {
		addComment();
		Intent it = tapInArticle(R.id.commentNumber);
		// The list screen receives module 5, the module of the seeded comment.
		assertEquals("5", it.getStringExtra("module_id"));
		View row = firstRow(Robolectric.buildActivity(CommentListActivity.class, it).setup().get());
		assertEquals("小红", text(row, R.id.account));
		assertEquals("写得好", text(row, R.id.comments));
	}

	// 复用的行换成没有头像的评论，不再显示上一位的头像
	@Test public void recycledCommentRowDropsTheEarlierLogo() {
		CommentInfo withLogo = new CommentInfo();
		withLogo.setUserLogo(s.url("/img/u1.png"));
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// The first item has a logo and the second has none, so once the row is reused for the
		// second item its picture must come from the default head_icon resource.
		assertEquals(R.drawable.head_icon, shadowOf(TestServer.recycledRowPicture(new CommentListAdapter(a, Arrays.asList(withLogo, new CommentInfo())), new ListView(a), R.id.uerLogo).getDrawable()).getCreatedFromResId());
	}

	@Test public void postComment() {
		Intent it = tapInArticle(R.id.writeComment);
		WriteCommentActivity w = Robolectric.buildActivity(WriteCommentActivity.class, it).setup().get();
		((EditText) w.findViewById(R.id.comments)).setText("支持新公园");
		w.findViewById(R.id.send).performClick();
		// Posting is asynchronous, so the test waits for the screen to finish and then checks that
		// it reported RESULT_OK.
		TestServer.await(w::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
		// A fresh list for article 1 in module 5 shows the posted comment in its first row.
		Intent list = new Intent().putExtra("list_id", "1").putExtra("module_id", "5");
		assertEquals("支持新公园", text(firstRow(Robolectric.buildActivity(CommentListActivity.class, list).setup().get()), R.id.comments));
	}

	@Test public void emptyCommentIsRefused() {
		WriteCommentActivity w = Robolectric.buildActivity(WriteCommentActivity.class, tapInArticle(R.id.writeComment)).setup().get();
		w.findViewById(R.id.send).performClick();
		assertEquals("请输入您的评论", ShadowToast.getTextOfLatestToast());
		// Empty text is refused on the spot: a toast appears and the screen stays open.
		assertFalse(w.isFinishing());
	}

	@Test public void loggedOutCommentGoesToLogin() {
		UserInfo.getInstance().setLoginState(false);
		// When logged out, the write button starts the login screen instead of the comment editor.
		assertEquals(LoginActivity.class.getName(), tapInArticle(R.id.writeComment).getComponent().getClassName());
	}

	@Test public void likeCountsOnce() {
		addComment();
		CommentListActivity a = Robolectric.buildActivity(CommentListActivity.class, tapInArticle(R.id.commentIcon)).setup().get();
		firstRow(a).findViewById(R.id.praise).performClick();
		// The row is looked up again after each wait, because the list may rebind its rows when
		// the count refreshes.
		TestServer.await(() -> text(firstRow(a), R.id.praiseSum).equals("1"));
		firstRow(a).findViewById(R.id.praise).performClick();
		// A second tap leaves the count at 1, both on screen and in the server's praises array.
		assertEquals("1", text(firstRow(a), R.id.praiseSum));
		assertEquals(1, s.find("comments", "id", "1").getJSONArray("praises").size());
	}
}
