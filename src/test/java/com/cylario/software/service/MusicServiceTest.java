/*
 * Tests MusicService through its binder. Each program URL is registered with ShadowMediaPlayer as
 * 60 seconds of media, so the player can prepare it without a network. The tests switch between
 * play orders, let the sleep timer stop playback, restart the service with a null intent, and
 * destroy the service while its timer thread is still running.
 */
package com.cylario.software.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;

import com.cylario.software.entity.ProgramInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

	/**
	 * Registers a 60000 ms media entry for the program's URL. ShadowMediaPlayer needs this entry
	 * before a player using that URL as its data source can be prepared.
	 */
	static ProgramInfo program(String name, String clicks, boolean playing) {
		ProgramInfo p = new ProgramInfo();
		p.setProgramName(name);
		p.setProgramUrl("http://127.0.0.1/media/" + name + ".mp3");
		p.setProgramClickTimes(clicks);
		p.setPlaying(playing);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(p.getProgramUrl()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		return p;
	}

	/**
	 * Creates the service and runs one start command, then takes the binder from onBind on that
	 * same instance.
	 */
	static MusicService.MyBinder startAndBind() {
		MusicService service = Robolectric.buildService(MusicService.class).create().startCommand(0, 1).get();
		return (MusicService.MyBinder) service.onBind(new Intent());
	}

	/**
	 * Reads the data source the shadow player was last given, to check which program the service
	 * loaded.
	 */
	static DataSource source(MediaPlayer mp) {
		return ((ShadowMediaPlayer) Shadow.extract(mp)).getDataSource();
	}

	@Test
	public void playOrdersMoveThroughThePlaylist() throws Exception {
		MusicService.MyBinder binder = startAndBind();
		ArrayList<ProgramInfo> list = new ArrayList<>();
		list.add(program("a", "30", true));
		list.add(program("b", "10", false));
		list.add(program("c", "20", false));
		binder.setProgramList(list);
		// The program flagged as playing, "a", is loaded as soon as the list is handed over.
		assertEquals(DataSource.toDataSource(list.get(0).getProgramUrl()), source(binder.getMediaPlayer()));

		// 顺序播放：按点击数升序排列 b(10) c(20) a(30)，a 之后回到 b
		binder.setPlayOrder(MusicService.PLAY_ORDER);
		// The sort rearranges the caller's own list, which is why index 0 now holds "b". Calling
		// next from "a" then wraps around to "b".
		assertEquals("b", list.get(0).getProgramName());
		binder.next();
		assertEquals("b", binder.getPlayingProgram().getProgramName());
		binder.previous();
		// Calling previous from "b", the first entry, wraps around to the last entry, "a".
		assertEquals("a", binder.getPlayingProgram().getProgramName());

		// 单曲循环：重播当前节目
		binder.setPlayOrder(MusicService.PLAY_CIRCLE);
		binder.next();
		assertEquals("a", binder.getPlayingProgram().getProgramName());
		// In loop mode next keeps "a" and sets its URL on the player again.
		assertEquals(DataSource.toDataSource(binder.getPlayingProgram().getProgramUrl()), source(binder.getMediaPlayer()));
	}

	@Test
	public void sleepTimerStopsPlayback() throws Exception {
		MusicService.MyBinder binder = startAndBind();
		ArrayList<ProgramInfo> list = new ArrayList<>();
		list.add(program("a", "1", true));
		binder.setProgramList(list);
		// Runs the tasks that setProgramList posted to the main looper before the player is
		// started.
		ShadowLooper.idleMainLooper();
		binder.getMediaPlayer().start();
		// Level 10 means 600 seconds, as the assertion below shows.
		binder.setTimerLevel(10);
		// 计时线程一启动就先减一秒
		assertTrue(binder.getTimeRemain() == 600 || binder.getTimeRemain() == 599);
		// 十分钟太长：把剩余时间拨到最后一秒
		java.lang.reflect.Field remain = MusicService.class.getDeclaredField("remainTime");
		remain.setAccessible(true);
		// Sets the remaining time on the running instance to 2, so the countdown reaches zero
		// inside the polling window.
		remain.setInt(MusicService.getInstance(), 2);
		ShadowMediaPlayer shadow = Shadow.extract(binder.getMediaPlayer());
		// The countdown runs on its own thread, so the test checks the player state every 50 ms
		// for at most 5 seconds.
		long deadline = System.currentTimeMillis() + 5000;
		while (shadow.getState() != ShadowMediaPlayer.State.STOPPED && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
		}
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadow.getState());
	}

	@Test
	public void restartWithoutIntentAndDestroyDuringTimer() throws Exception {
		// 进程被杀后系统重启粘性服务，传入的 Intent 为空
		ServiceController<MusicService> c = Robolectric.buildService(MusicService.class).create();
		// Called directly with a null intent, onStartCommand must not throw and must return
		// START_STICKY.
		assertEquals(Service.START_STICKY, c.get().onStartCommand(null, 0, 1));
		// 定时中服务被销毁，随后倒计时到零：计时线程不得崩溃
		List<Throwable> crashes = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		// An exception on the timer thread would not fail the test by itself, so a default handler
		// collects it for the assertion. The old handler is restored in finally.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			MusicService.MyBinder binder = (MusicService.MyBinder) c.get().onBind(new Intent());
			binder.setTimerLevel(10);
			while (binder.getTimeRemain() == 600) Thread.sleep(10);
			c.destroy();
			// With one second left, the 1.5 s sleep lets the countdown reach zero after the
			// service is destroyed.
			ReflectionHelpers.setField(c.get(), "remainTime", 1);
			Thread.sleep(1500);
			assertEquals(new ArrayList<Throwable>(), crashes);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
	}
}
