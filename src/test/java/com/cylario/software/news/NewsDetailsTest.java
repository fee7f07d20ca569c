/*
 * Robolectric tests for the article detail screen, run as logged-in user 1. open builds the screen
 * with a NewsInfo, the same way a news list row does. page downloads the URL the WebView was given
 * from the stub server so its HTML can be checked. The tests cover reading and closing, collecting
 * and then uncollecting across two screens, the system share chooser, and the web-only detail
 * screen for three kinds of content.
 */
package com.cylario.software.news;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cylario.software.TestServer;
import com.cylario.software.activity.NewsDetailsActivity;
import com.cylario.software.activity.NewsDetailsActivity01;
import com.cylario.software.entity.NewsInfo;
import com.cylario.software.entity.UserInfo;
import com.cylario.software.jx.R;

import java.io.IOException;
import java.net.URL;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailsTest {
	private StubServer s;

	@Before public void setUp() {
		s = TestServer.start();
		UserInfo.getInstance().setLoginState(true);
		UserInfo.getInstance().setUserID("1");
	}
	@After public void tearDown() { s.stop(); }

	// 与新闻列表点击行时一样传入 NewsInfo
	static NewsDetailsActivity open() {
		NewsInfo n = new NewsInfo();
		n.setNewsID("1");
		n.setNewsTitle("县城新建公园开放");
		// The comment total passed in is what the comment counter shows, so readArticle expects 3.
		n.set_total("3");
		return Robolectric.buildActivity(NewsDetailsActivity.class, new Intent().putExtra("news", n)).setup().get();
	}

	// WebView 载入的地址，以及后台对它的回答
	static String page(Activity a) throws IOException {
		String url = shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
		// A Scanner delimited by \A, the start of input, returns the whole response body in one
		// next() call.
		try (Scanner sc = new Scanner(new URL(url).openStream(), "UTF-8")) { return sc.useDelimiter("\\A").next(); }
	}

	static String prompt() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.prompt)).getText().toString();
	}

	@Test public void readArticle() throws IOException {
		NewsDetailsActivity a = open();
		assertTrue(shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/news/getNewsDetail?news_id=1"));
		assertTrue(page(a).contains("<h2>县城新建公园开放</h2>"));
		assertEquals("3", ((TextView) a.findViewById(R.id.commentNumber)).getText().toString());
		a.findViewById(R.id.back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test public void collectAndUncollect() {
		NewsDetailsActivity a = open();
		a.findViewById(R.id.collect).performClick();
		// The result prompt is a dialog that appears only after the server replies.
		TestServer.await(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("收藏成功", prompt());
		JSONObject c = s.find("collects", "user_id", "1");
		// The stored collect record holds module 5 and article 1 for user 1.
		assertEquals("5", c.getString("mod_id"));
		assertEquals("1", c.getString("content_id"));
		NewsDetailsActivity b = open();
		// A second screen learns from the server that the article is already collected and marks
		// the button selected.
		TestServer.await(() -> b.findViewById(R.id.collect).isSelected());
		Dialog first = ShadowDialog.getLatestDialog();
		b.findViewById(R.id.collect).performClick();
		// The test waits for a dialog other than the first, so that it reads the uncollect prompt.
		TestServer.await(() -> ShadowDialog.getLatestDialog() != first);
		assertEquals("取消收藏", prompt());
		assertTrue(s.list("collects").isEmpty());
	}

	@Test public void shareHandsTitleAndLinkToSystemShare() {
		NewsDetailsActivity a = open();
		a.findViewById(R.id.share).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("县城新建公园开放", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The shared text is the title, a newline, and the article's detail URL on the stub
		// server.
		assertEquals("县城新建公园开放\n" + s.base() + "/news/getNewsDetail?news_id=1", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test public void webOnlyDetailsOfNewsBaoliaoAndPictureStory() throws IOException {
		// Each case pairs an extra key and an id with the heading that the loaded page must
		// contain.
		String[][] cases = {{"newsID", "2", "春季农业生产有序推进"}, {"id", "1", "爆料详情"}, {"illstrationID", "1", "春日油菜花海"}};
		for (String[] c : cases) {
			Activity a = Robolectric.buildActivity(NewsDetailsActivity01.class, new Intent().putExtra(c[0], c[1])).setup().get();
			assertTrue(page(a).contains("<h2>" + c[2] + "</h2>"));
		}
	}
}
