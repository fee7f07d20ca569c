/*
 * Covers audio playback: live radio from the channel list, on-demand programs from a column's
 * list, a single program passed in directly, the sleep timer and the mobile-data prompt. setUp
 * starts a fresh stub server, has LiveTvTest seed stream data and report a Wi-Fi network, and
 * registers one MusicService binder for bindService. Every activity in a test therefore shares
 * that binder's MediaPlayer, which the assertions inspect through Robolectric's shadow data
 * source. Some tests reach private fields by reflection to find the progress runnable or to
 * shorten the sleep timer.
 */
package com.cylario.software.media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Set;

import com.cylario.software.TestServer;
import com.cylario.software.activity.DianboActivity;
import com.cylario.software.activity.DianboAudioListActivity;
import com.cylario.software.activity.FMLivingActivity;
import com.cylario.software.activity.FMLivingListActivity;
import com.cylario.software.entity.ProgramInfo;
import com.cylario.software.jx.R;
import com.cylario.software.service.MusicService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {
	private StubServer s;
	/**
	 * Binder from a MusicService created directly by the test, kept so assertions can read the
	 * player the activities drive.
	 */
	private MusicService.MyBinder binder;

	@Before public void setUp() {
		s = TestServer.start();
		LiveTvTest.streams(s);
		LiveTvTest.network(ConnectivityManager.TYPE_WIFI, "WIFI");
		Application app = RuntimeEnvironment.getApplication();
		binder = (MusicService.MyBinder) Robolectric.buildService(MusicService.class).create().get().onBind(null);
		// Without this registration Robolectric's bindService would not hand the activities this
		// binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), binder);
	}
	@After public void tearDown() { s.stop(); }

	private String title(FMLivingActivity fm) {
		return ((TextView) fm.findViewById(R.id.title)).getText().toString();
	}

	private void assertPlaying(String path) {
		TestServer.await(() -> binder.getMediaPlayer().isPlaying());
		// Comparing DataSource values built from the server base plus path means a differently
		// hosted or relative URL fails.
		assertEquals(DataSource.toDataSource(s.base() + path), LiveTvTest.source(binder.getMediaPlayer()));
	}

	// 本界面在 before 之后启动的进度线程数
	private static long pollers(FMLivingActivity fm, Set<Thread> before) {
		// Progress threads are recognised by the class of the activity's runnable field appearing
		// in a thread's stack.
		String r = ReflectionHelpers.getField(fm, "runnable").getClass().getName();
		// Threads already in before are skipped, so only threads started after the snapshot are
		// counted.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> !before.contains(t)
				&& Arrays.stream(t.getStackTrace()).anyMatch(e -> e.getClassName().equals(r))).count();
	}

	private FMLivingActivity openRadio() {
		FMLivingListActivity list = Robolectric.buildActivity(FMLivingListActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.channelList);
		// Both channel rows must be laid out before the first one is clicked.
		TestServer.await(() -> lv.getChildCount() == 2);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		return Robolectric.buildActivity(FMLivingActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	@Test public void radioRowPlaysTheChannel() {
		// 广告接口答 404：提示错误，频道照常播放
		s.route("/boot/show", r -> null);
		FMLivingActivity fm = openRadio();
		assertEquals("新闻广播 FM101.1", title(fm));
		assertPlaying("/media/live3.mp3");
		// The ad failure surfaces as a toast holding the error body, while the channel still
		// plays.
		TestServer.await(() -> ShadowToast.showedToast("error : {\"code\":\"error\",\"msg\":\"not found\"}"));
		// 再是连不上服务器：广告和列表都提示错误，不崩溃
		ShadowToast.reset();
		s.stop();
		Robolectric.buildActivity(FMLivingListActivity.class).setup();
		// Two toasts are expected with the server down, one from the ad request and one from the
		// channel list.
		TestServer.await(() -> ShadowToast.shownToastCount() == 2);
		assertTrue(ShadowToast.showedToast("获取直播列表失败!"));
	}

	@Test public void audioPlaylistFollowsThePlayOrder() {
		// Snapshot taken before any activity exists, so pollers counts only threads this test
		// starts.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		DianboActivity d = Robolectric.buildActivity(DianboActivity.class).setup().get();
		((ViewPager) d.findViewById(R.id.viewPager)).setCurrentItem(1);
		// The columns list lives in the second pager fragment, not in the activity layout.
		ExpandableListView ev = (ExpandableListView) d.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.expandablelistview);
		TestServer.await(() -> ev.getExpandableListAdapter() != null);
		ev.getExpandableListAdapter().getChildView(0, 0, false, null, ev).findViewById(R.id.column01).performClick();
		DianboAudioListActivity a = Robolectric.buildActivity(DianboAudioListActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		assertEquals("音乐栏目", ((TextView) a.findViewById(R.id.title)).getText().toString());
		ListView lv = (ListView) a.findViewById(R.id.list);
		TestServer.await(() -> lv.getChildCount() == 2);
		// Row 1 is the program played first; in sequential order, next moves to prog4 and previous
		// moves back to prog5.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		ActivityController<FMLivingActivity> fc = Robolectric.buildActivity(FMLivingActivity.class, shadowOf(a).getNextStartedActivity()).setup();
		FMLivingActivity fm = fc.get();
		assertEquals("怀旧金曲", title(fm));
		assertPlaying("/media/prog5.mp3");

		// 播放列表：单曲循环 ▸ 顺序播放（按点击数 8、12 排序）
		fm.findViewById(R.id.programList).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		// One click on the order icon moves it from single-loop to sequential, as the text check
		// confirms.
		dlg.findViewById(R.id.playOrderImg).performClick();
		assertEquals("顺序播放", ((TextView) dlg.findViewById(R.id.playOrderText)).getText().toString());
		fm.findViewById(R.id.next).performClick();
		TestServer.await(() -> title(fm).equals("清晨音乐会"));
		assertPlaying("/media/prog4.mp3");
		fm.findViewById(R.id.previous).performClick();
		TestServer.await(() -> title(fm).equals("怀旧金曲"));
		assertPlaying("/media/prog5.mp3");
		// 换了两次节目，进度线程仍只有一个；离开界面后它也结束（真机解绑不回调 onServiceDisconnected）
		assertEquals(1, pollers(fm, before));
		// Robolectric normally calls onServiceDisconnected on unbind; turning that off makes the
		// activity's own teardown responsible for ending the thread.
		shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
		fc.pause().stop().destroy();
		TestServer.await(() -> pollers(fm, before) == 0);
	}

	@Test public void sleepTimerStopsPlayback() throws Exception {
		FMLivingActivity fm = openRadio();
		assertPlaying("/media/live3.mp3");
		fm.findViewById(R.id.timer).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.min10).performClick();
		TextView timer = (TextView) fm.findViewById(R.id.timerText);
		// The countdown starts at 10:00 and may already read 09:5x when sampled.
		TestServer.await(() -> timer.getText().toString().matches("(10:00|09:5\\d)"));
		// 剩一小时出头时显示小时
		ReflectionHelpers.setField(MusicService.getInstance(), "remainTime", 3630);
		TestServer.await(() -> timer.getText().toString().startsWith("01:00:"));
		// 十分钟太长：把剩余时间拨到最后两秒
		ReflectionHelpers.setField(MusicService.getInstance(), "remainTime", 2);
		ShadowMediaPlayer shadow = shadowOf(binder.getMediaPlayer());
		TestServer.await(() -> shadow.getState() == ShadowMediaPlayer.State.STOPPED);
	}

	@Test public void singleProgramFromSearchOrCollectPlays() {
		ProgramInfo p = new ProgramInfo();
		p.setProgramID(6);
		p.setProgramName("故事会");
		p.setProgramUrl(s.base() + "/media/prog6.mp3");
		// A ProgramInfo extra bypasses the lists entirely; the activity must take title and stream
		// from it.
		FMLivingActivity fm = Robolectric.buildActivity(FMLivingActivity.class, new Intent().putExtra("ProgramInfo", p)).setup().get();
		assertEquals("故事会", title(fm));
		assertPlaying("/media/prog6.mp3");
	}

	@Test public void mobileDataAsksAndStopKeepsSilent() {
		LiveTvTest.network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
		// The "wifi" preference set to true, together with a mobile network, is what makes opening
		// the radio show the confirmation dialog.
		RuntimeEnvironment.getApplication().getSharedPreferences("myPreferences", 0).edit().putBoolean("wifi", true).commit();
		openRadio();
		ShadowDialog.getLatestDialog().findViewById(R.id.stop).performClick();
		// Pressing stop must dismiss the dialog and leave the player silent.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(binder.getMediaPlayer().isPlaying());
	}
}
