/*
 * Checks how MyReceiver handles a connectivity change while MusicService's player is playing on a
 * mobile network. With the stored wifi preference on, playback must pause; with it off, playback
 * continues. playOnMobile stores the preference, sets the active network, starts the player,
 * delivers the broadcast and returns the player.
 */
package com.cylario.software.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

	private MediaPlayer playOnMobile(boolean wifiPref) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Writes the flag into the "myPreferences" file with commit, so it is stored before the
		// broadcast arrives.
		app.getSharedPreferences("myPreferences", 0).edit().putBoolean("wifi", wifiPref).commit();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is a connected mobile network, the case the wifi preference governs.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		MediaPlayer mp = Robolectric.buildService(MusicService.class).create().get().getMediaPlayer();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/live.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		mp.setDataSource("http://127.0.0.1/live.mp3");
		mp.prepare();
		mp.start();
		new MyReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Runs any work the receiver posted to the main looper before the caller checks isPlaying.
		ShadowLooper.idleMainLooper();
		return mp;
	}

	@Test
	public void pausesOnMobileWhenWifiPreferenceIsOn() throws Exception {
		assertFalse(playOnMobile(true).isPlaying());
	}

	@Test
	public void keepsPlayingWhenWifiPreferenceIsOff() throws Exception {
		assertTrue(playOnMobile(false).isPlaying());
	}
}
