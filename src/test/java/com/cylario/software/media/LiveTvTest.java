/*
 * Robolectric tests for live TV. Before each test the stub server is started, every channel and
 * programme stream is registered with the shadow media player, and an active Wi-Fi network is
 * faked. Each screen is built by hand from the intent the previous screen started. No real surface
 * exists, so the surface callbacks are fired by hand before the player's data source is checked.
 * The static TVLivingActivity.mediaPlayer is shared across tests, so tearDown clears it and stops
 * the server. VodTest reuses the static helpers streams, network, source and surfaceCreated.
 */
package com.cylario.software.media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.TimeZone;

import com.alibaba.fastjson.JSONObject;
import com.cylario.software.TestServer;
import com.cylario.software.activity.FullScreenPlayerActivity;
import com.cylario.software.activity.ProgramListActivity;
import com.cylario.software.activity.TVLivingActivity;
import com.cylario.software.activity.TVLivingListActivity;
import com.cylario.software.entity.ChannelInfo;
import com.cylario.software.entity.ProgramInfo;
import com.cylario.software.jx.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LiveTvTest {
	/**
	 * Stub backend for the current test; it is started fresh in setUp and stopped in tearDown.
	 */
	private StubServer s;

	@Before public void setUp() {
		s = TestServer.start();
		streams(s);
		network(ConnectivityManager.TYPE_WIFI, "WIFI");
	}
	@After public void tearDown() {
		// The player is a static field, so clearing it keeps one test's player from satisfying
		// assertNull in a later test.
		TVLivingActivity.mediaPlayer = null;
		s.stop();
	}

	// 让影子播放器认识后台给出的所有流
	static void streams(StubServer s) {
		// Stream URLs in the stub data are paths, so each is prefixed with the server base to
		// register it as an absolute URL on this server.
		for (Object o : s.list("channels")) add(s.base() + ((JSONObject) o).getString("channel_url"));
		for (Object o : s.list("programs")) add(s.base() + ((JSONObject) o).getString("programesHistory_url"));
	}
	private static void add(String url) {
		// MediaInfo(60000, 0) gives each source a 60-second duration and no preparation delay; the
		// shadow player does not know a source that has no registered info.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	// name 为 null 表示无网络
	static void network(int type, String name) {
		// Type and subtype are set here, but the type name is a private field, so it is written
		// reflectively to make getTypeName return name.
		NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(ni, "mTypeName", name);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null name leaves no active network at all, and the type argument is then ignored.
		shadowOf(cm).setActiveNetworkInfo(name == null ? null : ni);
	}

	static DataSource source(MediaPlayer mp) {
		// Reads back the source the shadow player was given, so tests compare it with
		// DataSource.toDataSource of the expected URL.
		return ((ShadowMediaPlayer) Shadow.extract(mp)).getDataSource();
	}

	// 系统建好画面后播放器才开始
	static void surfaceCreated(SurfaceView sv) {
		ShadowSurfaceView.FakeSurfaceHolder h = shadowOf(sv).getFakeSurfaceHolder();
		// Robolectric never creates a real surface, so each callback registered on the fake holder
		// is invoked by hand.
		for (SurfaceHolder.Callback c : h.getCallbacks()) c.surfaceCreated(h);
	}

	private TVLivingActivity openChannel1() {
		ChannelInfo c = new ChannelInfo();
		c.setChannelID(1);
		c.setChannelName("综合频道");
		c.setChannelUrl(s.base() + "/media/live1.mp4");
		// setup() takes the activity through create, start and resume before the surface is faked.
		TVLivingActivity tv = Robolectric.buildActivity(TVLivingActivity.class, new Intent().putExtra("ChannelInfo", c)).setup().get();
		surfaceCreated((SurfaceView) tv.findViewById(R.id.surface));
		return tv;
	}

	@Test public void channelRowPlaysItsStreamAlsoFullScreen() {
		TVLivingListActivity list = Robolectric.buildActivity(TVLivingListActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.channelList);
		// Rows arrive from the stub server asynchronously, so the test waits for both rows before
		// reading them.
		TestServer.await(() -> lv.getChildCount() == 2);
		assertEquals("公共频道", ((TextView) lv.getChildAt(1).findViewById(R.id.channelName)).getText().toString());
		// Clicks the second row (position 1), whose channel is expected to play the live2 stream.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		TVLivingActivity tv = Robolectric.buildActivity(TVLivingActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		surfaceCreated((SurfaceView) tv.findViewById(R.id.surface));
		assertEquals(DataSource.toDataSource(s.base() + "/media/live2.mp4"), source(TVLivingActivity.mediaPlayer));

		tv.findViewById(R.id.fullScreen).performClick();
		FullScreenPlayerActivity fs = Robolectric.buildActivity(FullScreenPlayerActivity.class, shadowOf(tv).getNextStartedActivity()).setup().get();
		surfaceCreated((SurfaceView) fs.findViewById(R.id.surface));
		// The full-screen player is a private field, so it is read reflectively.
		MediaPlayer mp = ReflectionHelpers.getField(fs, "mMediaPlayer");
		TestServer.await(mp::isPlaying);
		assertEquals(DataSource.toDataSource(s.base() + "/media/live2.mp4"), source(mp));
		assertEquals("公共频道", ((TextView) fs.findViewById(R.id.title)).getText().toString());
	}

	@Test public void scheduleShowsTheChannelsProgrammes() {
		TVLivingActivity tv = openChannel1();
		tv.findViewById(R.id.programList).performClick();
		ProgramListActivity pl = Robolectric.buildActivity(ProgramListActivity.class, shadowOf(tv).getNextStartedActivity()).setup().get();
		// The schedule list is the root view of the first fragment, and its adapter is set only
		// after the reply arrives.
		ListView lv = (ListView) pl.getSupportFragmentManager().getFragments().get(0).getView();
		TestServer.await(() -> lv.getAdapter() != null);
		assertEquals(4, lv.getCount());
		assertEquals("早间新闻", ((ProgramInfo) lv.getItemAtPosition(1)).getProgramName());
	}

	@Test public void unreachableServerToastsWithoutCrashing() {
		// 广告接口答 404
		s.route("/boot/show", r -> null);
		Robolectric.buildActivity(TVLivingListActivity.class).setup();
		// The error body of the 404 reply appears verbatim in the toast.
		TestServer.await(() -> ShadowToast.showedToast("error : {\"code\":\"error\",\"msg\":\"not found\"}"));
		// Stopping the server makes every request from the second launch fail.
		s.stop();
		Robolectric.buildActivity(TVLivingListActivity.class).setup();
		// The toast count is cumulative within a test, so 3 includes the 404 toast from the first
		// launch.
		TestServer.await(() -> ShadowToast.shownToastCount() == 3);
		assertTrue(ShadowToast.showedToast("获取直播列表失败!"));
	}

	// 东八区的设备上，两小时多和刚过一小时的节目时长
	@Test public void longProgrammesShowTheirHours() {
		TimeZone tz = TimeZone.getDefault();
		// The expected strings are checked under UTC+8, and the old zone is restored in finally so
		// later tests in the same JVM keep their zone.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			TVLivingActivity tv = openChannel1();
			// 7505000 ms is 7505 s, which is 2 h (7200 s) + 5 min (300 s) + 5 s.
			assertEquals("02:05:05", tv.getShowTime(7505000));
			// 3630000 ms is 1 h + 0 min + 30 s, so the zero minutes must show as 00.
			assertEquals("01:00:30", tv.getShowTime(3630000));
		} finally {
			TimeZone.setDefault(tz);
		}
	}

	@Test public void noNetworkToasts() {
		network(0, null);
		openChannel1();
		assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
		// With no network the screen shows the toast and never creates a player.
		assertNull(TVLivingActivity.mediaPlayer);
	}

	@Test public void mobileDataAsksBeforePlaying() {
		network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
		// commit() writes synchronously, so the wifi flag is stored before the activity reads it;
		// with mobile data and this flag, playback waits for the dialog.
		RuntimeEnvironment.getApplication().getSharedPreferences("myPreferences", 0).edit().putBoolean("wifi", true).commit();
		openChannel1();
		assertNull(TVLivingActivity.mediaPlayer);
		// Only after goOn is tapped is the live1 stream handed to a player.
		ShadowDialog.getLatestDialog().findViewById(R.id.goOn).performClick();
		assertEquals(DataSource.toDataSource(s.base() + "/media/live1.mp4"), source(TVLivingActivity.mediaPlayer));
	}
}
