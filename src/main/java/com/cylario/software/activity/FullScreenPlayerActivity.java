/*
 * Plays the stream named by the "url" extra full screen in landscape, keeps the screen on, and
 * shows the "title" extra above the video. The player's life follows the SurfaceView.
 * surfaceCreated builds a MediaPlayer drawn on that surface and prepares it off the main thread.
 * onPrepared starts playback, and surfaceDestroyed releases the player.
 */
package com.cylario.software.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.cylario.software.jx.R;

/**
 * 全屏横屏播放 extra "url" 的视频流，显示 extra "title"
 */
public class FullScreenPlayerActivity extends Activity implements SurfaceHolder.Callback,
		MediaPlayer.OnPreparedListener, View.OnClickListener {
	private MediaPlayer mMediaPlayer;
	/**
	 * Read once in onCreate and used again by every later surfaceCreated.
	 */
	private String mUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.activity_full_screen_player);
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.back).setOnClickListener(this);
		mUrl = getIntent().getStringExtra("url");
		((SurfaceView) findViewById(R.id.surface)).getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setDisplay(holder);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setDataSource(mUrl);
			// prepareAsync keeps network buffering off the main thread and reports back through
			// onPrepared. The data source must be set before this call. An exception thrown while
			// setting up ends in the catch and a failure toast.
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "播放失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// 画面消失即停止，回到前台时重新播放
		if (mMediaPlayer != null) {
			// Clearing the field after release stops a second release, and the next surfaceCreated
			// builds a new player.
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// mp is the same player that the field holds, so playback starts only once preparing has
		// finished.
		mp.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}
}
