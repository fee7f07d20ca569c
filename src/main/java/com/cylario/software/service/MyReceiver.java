/*
 * Pauses the music service's player when the active network changes to mobile data, unless the
 * stored preference says otherwise; Wi-Fi and Ethernet changes do nothing, and playback is never
 * resumed here.
 */
package com.cylario.software.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 *
 * 作用：监听网络的变化接收器，移动网络下暂停播放
 */
public class MyReceiver extends BroadcastReceiver {

    private ConnectivityManager mConnectivityManager;
    private NetworkInfo netInfo;
    private static final String TAG = "MyReceiver";


    @Override
    public void onReceive(Context context, Intent intent) {
        // Only connectivity-change broadcasts are handled; getAction() must be non-null.
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // 获得网络连接服务
            mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Null when no network is active, in which case nothing happens.
            netInfo = mConnectivityManager.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isAvailable()) {
                if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    //WiFi网络               
                } else if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    //有线网络                                
                } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    SharedPreferences sharedPreferences = context.getSharedPreferences("myPreferences", Context.MODE_PRIVATE);
                    // A missing preference counts as true, so by default switching to mobile data
                    // pauses playback.
                    boolean wifi = sharedPreferences.getBoolean("wifi", true);
                    if (wifi) {
                        MusicService music = MusicService.getInstance();
                        // The instance is null while the service is not running and the player is
                        // null after onDestroy, so both checks are needed.
                        if (music != null && music.getMediaPlayer() != null) {
                            MediaPlayer mp = music.getMediaPlayer();
                            // The isPlaying check limits pause() to a player that is actually
                            // playing.
                            if(mp.isPlaying()){
                                mp.pause();
                            }
                        }
                    }
                }
            }
        }
    }
}
