/*
 * Drives MainActivity's home page against a StubServer started for each test. tearDown also
 * deletes the saved home module menu file, so a rearranged layout does not carry over into the
 * next test. Helpers read a row's title through the adapter, collect the first page of module
 * tiles, and pull to refresh, waiting for the refresh header to hide. The tests change server data
 * between loads, swap a route for an error and stop the server. They also hold the server's data
 * lock while the activity is destroyed, and rebuild the activity to read the saved module order.
 */
package com.cylario.software.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cylario.software.TestServer;
import com.cylario.software.activity.CustomModuleActivity;
import com.cylario.software.activity.MainActivity;
import com.cylario.software.activity.NewsDetailsActivity;
import com.cylario.software.activity.NewsDetailsActivity01;
import com.cylario.software.activity.TVLivingActivity;
import com.cylario.software.adapter.RecommendHeadLineListAdapter;
import com.cylario.software.adapter.RecommendVideoListAdapter;
import com.cylario.software.entity.ModuleInfo;
import com.cylario.software.entity.NewsInfo;
import com.cylario.software.entity.ProgramInfo;
import com.cylario.software.jx.R;
import com.cylario.software.utils.CommonUtils;
import com.karics.library.zxing.android.CaptureActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private StubServer s;

	@Before
	public void setUp() {
		s = TestServer.start();
	}

	@After
	public void tearDown() {
		s.stop();
		new File(CommonUtils.getDataDir(), "HomepageModuleMenu.xml").delete();
	}

	/**
	 * Builds the row view from the adapter instead of reading child views, so it also works for
	 * rows that are not laid out.
	 */
	static String title(ListView l, int i) {
		return ((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.title)).getText().toString();
	}

	static List<String> homeTiles(MainActivity a) {
		// The first module page is found by its tag, 0, and only that page's grid is read.
		GridView g = ((ViewPager) a.findViewById(R.id.moduleViewPager)).findViewWithTag(0).findViewById(R.id.gridView);
		List<String> t = new ArrayList<>();
		for (int i = 0; i < g.getCount(); i++) t.add(((ModuleInfo) g.getItemAtPosition(i)).getModuleTitle());
		return t;
	}

	static void pull(MainActivity a) {
		View p = a.findViewById(R.id.pull_refresh_scrollview);
		// The header must be showing right after the pull. The helper then waits until it is
		// hidden, which marks the refresh as finished.
		TestServer.pull(p);
		View header = ((ViewGroup) p).getChildAt(0);
		assertEquals(View.VISIBLE, header.getVisibility());
		TestServer.await(() -> header.getVisibility() == View.GONE);
	}

	@Test
	public void homeShowsCarouselNewsVideosAndModules() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView news = a.findViewById(R.id.newsList), videos = a.findViewById(R.id.videoList);
		ViewPager ads = a.findViewById(R.id.autoScrollViewPager);
		TextView temp = a.findViewById(R.id.temperature);
		// The news, carousel and weather loads finish independently, so the wait covers all three:
		// four news rows, an ad adapter and a temperature.
		TestServer.await(() -> news.getCount() == 4 && ads.getAdapter() != null && temp.getText().length() > 0);
		assertEquals("25℃", temp.getText().toString());
		assertEquals("社区义诊活动举行", title(news, 0));
		assertEquals("晚间新闻", title(videos, 0));
		assertEquals(3, ads.getAdapter().getCount());
		assertEquals(10, homeTiles(a).size());
		assertEquals("电视直播", homeTiles(a).get(0));
		// The first carousel page opens NewsDetailsActivity with the whole article as a
		// serializable extra. News list rows pass only the id to NewsDetailsActivity01.
		ads.getChildAt(0).findViewById(R.id.logo).performClick();
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(NewsDetailsActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("县城新建公园开放", ((NewsInfo) it.getSerializableExtra("news")).getNewsTitle());
		// Position 1 of the news list holds the article with id "5".
		news.performItemClick(null, 1, 1);
		it = shadowOf(a).getNextStartedActivity();
		assertEquals(NewsDetailsActivity01.class.getName(), it.getComponent().getClassName());
		assertEquals("5", it.getStringExtra("newsID"));
		videos.performItemClick(null, 0, 0);
		it = shadowOf(a).getNextStartedActivity();
		assertEquals(TVLivingActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("晚间新闻", ((ProgramInfo) it.getSerializableExtra("ProgramInfo")).getProgramName());
		// Before the pull the server gains a fourth recommended article and a temperature of 18.
		// Article 6 gets a new title, which must then head the news list.
		s.find("news", "news_id", "4").put("recommend", "1");
		s.db.getJSONObject("weather").put("temperature", "18");
		s.find("news", "news_id", "6").put("news_title", "义诊改期");
		pull(a);
		TestServer.await(() -> ads.getAdapter().getCount() == 4 && temp.getText().toString().equals("18℃") && title(news, 0).equals("义诊改期"));
		// Advancing the main looper by one second lets the carousel settle. With four pages the
		// pager then holds 2 child views.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(2, ads.getChildCount());
		// 轮播停在最后一页时推荐减为 1 条
		ads.setCurrentItem(3, false);
		// Clearing the recommend flag on articles 1, 2 and 3 leaves one recommended article. The
		// pager, sitting on index 3, must drop to a single page.
		for (String id : new String[] {"1", "2", "3"}) s.find("news", "news_id", id).put("recommend", "0");
		pull(a);
		TestServer.await(() -> ads.getAdapter().getCount() == 1);
		assertEquals(1, ads.getChildCount());
	}

	// 复用的行换成没有图片的新闻或节目，不再显示上一条的图片
	@Test
	public void recycledRowsDropTheEarlierLogo() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.newsList);
		NewsInfo n = new NewsInfo();
		n.setNewsLogo(s.url("/img/n1.png"));
		ProgramInfo p = new ProgramInfo();
		p.setProgramLogo(s.url("/img/p1.png"));
		// 第 0 行是大图样式，从第 1 行换到第 2 行
		assertNull(TestServer.recycledRowPicture(new RecommendHeadLineListAdapter(a, Arrays.asList(n, n, new NewsInfo())), 1, lv, R.id.icon).getDrawable());
		// The same swap is checked on the video adapter, where rows 1 and 2 hold a program with a
		// logo and one without.
		assertNull(TestServer.recycledRowPicture(new RecommendVideoListAdapter(a, Arrays.asList(p, p, new ProgramInfo())), 1, lv, R.id.icon).getDrawable());
	}

	// 首页的请求还没有回信时用户离开
	@Test
	public void leavingHomeBeforeTheReplies() {
		Throwable[] crash = new Throwable[1];
		Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		TextView temp;
		// The lock on s.db is held from setup until destroy, so replies that need the server's
		// data can only come after the activity is gone.
		synchronized (s.db) {
			ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
			temp = c.get().findViewById(R.id.temperature);
			c.pause().stop().destroy();
		}
		try {
			// Waits until either a late reply fills the temperature or a thread reports a crash.
			// The old handler is restored before crash[0] is checked.
			TestServer.await(() -> temp.length() > 0 || crash[0] != null);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(h);
		}
		assertNull(crash[0]);
	}

	@Test
	public void movedModuleShowsOnHomeAfterRestart() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Opening the module page and then its edit button launches CustomModuleActivity.
		a.findViewById(R.id.module).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.editModule).performClick();
		CustomModuleActivity c = Robolectric.buildActivity(CustomModuleActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		GridView home = c.findViewById(R.id.dragGridView), rest = c.findViewById(R.id.gridView);
		// Tapping the first home tile moves it to the other grid, where it must end up last. The
		// tile titled 投票 is then tapped in the other grid to move it onto the home grid.
		home.performItemClick(null, 0, 0);
		for (int i = 0; i < rest.getCount(); i++)
			if (((ModuleInfo) rest.getItemAtPosition(i)).getModuleTitle().equals("投票")) rest.performItemClick(null, i, i);
		assertEquals("电视直播", ((ModuleInfo) rest.getItemAtPosition(rest.getCount() - 1)).getModuleTitle());
		c.findViewById(R.id.finish).performClick();
		assertTrue(c.isFinishing());
		// A new MainActivity reads the saved menu. Its first tile changes, the added tile is
		// tenth, and the removed tile is gone.
		MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
		List<String> tiles = homeTiles(b);
		assertEquals("电台直播", tiles.get(0));
		assertEquals("投票", tiles.get(9));
		assertFalse(tiles.contains("电视直播"));
	}

	@Test
	public void popupScanOpensScanner() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.more).performClick();
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(p.isShowing());
		// Tapping scan in the popup must close the popup and start CaptureActivity.
		p.getContentView().findViewById(R.id.scanCode).performClick();
		assertFalse(p.isShowing());
		assertEquals(CaptureActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backendErrorShowsToast() {
		// Replacing the /index/showLast route with an error code must bring up the failure toast
		// and leave the news list empty.
		s.route("/index/showLast", r -> new JSONObject().fluentPut("code", "error"));
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestServer.await(() -> "数据获取失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((ListView) a.findViewById(R.id.newsList)).getCount());
	}

	@Test
	public void backendDownKeepsHomeUp() {
		// With the server stopped before launch, the refresh must still finish. The news list
		// stays empty, all ten module tiles still show and the activity keeps running.
		s.stop();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		pull(a);
		assertEquals(0, ((ListView) a.findViewById(R.id.newsList)).getCount());
		assertEquals(10, homeTiles(a).size());
		assertFalse(a.isFinishing());
	}
}
