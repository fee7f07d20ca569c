/*
 * Runs a full-screen audio player that plays either one live channel URL or a list of programs
 * through a bound music service, and shows comments for the program being played. onCreate reads
 * the intent extras and builds the views; initData then starts and binds the service and registers
 * a broadcast receiver. Once the service connects, it is given the channel URL or the program
 * list, possibly after a mobile-data warning, and comments are fetched. onPrepared starts playback
 * and a polling thread, which sends messages to a main-thread handler that moves the seek bar and
 * refreshes the sleep-timer label. mediaPlayer and myBinder are shared state, set by the service
 * connection and cleared when it disconnects.
 */
package com.cylario.software.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.cylario.software.adapter.CommentListAdapter;
import com.cylario.software.adapter.CommentListAdapter.UpdateCommentsListener;
import com.cylario.software.customview.AudioTimerDialog;
import com.cylario.software.customview.MyListView;
import com.cylario.software.customview.ProgramListDialog;
import com.cylario.software.entity.ChannelInfo;
import com.cylario.software.entity.CommentInfo;
import com.cylario.software.entity.ProgramInfo;
import com.cylario.software.entity.UserInfo;
import com.cylario.software.jx.R;
import com.cylario.software.service.MusicService;
import com.cylario.software.service.MusicService.MyBinder;
import com.cylario.software.utils.ServerInfo;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the player's listener set and as the single click listener for every control button;
 * the service connection registers it for prepared events through the binder.
 */
public class FMLivingActivity extends Activity
		implements OnBufferingUpdateListener, OnCompletionListener,
		MediaPlayer.OnPreparedListener, OnErrorListener, OnClickListener {
	private int bufferPercentage;
	private TextView duration, currentTime;
	/**
	 * Non-null means live-channel mode; when null the screen works from programInfos, and each
	 * branch below chooses between the two on this field.
	 */
	private ChannelInfo channelInfo;
	/**
	 * Playlist from the intent, replaced by the service's list whenever the player broadcast
	 * arrives; comment fetching and the comment and program-list buttons do nothing while it is
	 * null.
	 */
	private ArrayList<ProgramInfo> programInfos;
	private MyListView mCommentList;
	private LinearLayout mProgramList, mTimer, mComment;
	private RelativeLayout mNext, mPrevious, mPlay;
	private ProgramListDialog mProgramListDlg;
	private Dialog mDialog;
	private AudioTimerDialog mTimerDlg;
	private ImageView mPlayImage, mBackground;
	private TextView mTitle, timerText;
	private CommentListAdapter mCommentAdapter;
	/**
	 * Loaded from the "wifi" preference; when true, starting playback over mobile data waits for
	 * the user to confirm in a dialog.
	 */
	private boolean wifiWarning;

	/**
	 * Created during field initialisation on the main thread, so the polling thread sends it
	 * messages instead of touching views itself: what 0 moves the seek bar, what 1 refreshes the
	 * timer label.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Progress is in milliseconds, matching the max set in onPrepared; setProgress
				// triggers onProgressChanged with fromUser false, which relabels the elapsed time
				// without seeking.
				mSeekBar.setProgress(mediaPlayer.getCurrentPosition());
				break;
			case 1:
				// Shows the fixed "timer off" label when there is no binder yet or the timer level
				// is 0; otherwise shows the remaining time, multiplied by 1000 into the
				// milliseconds getShowTime takes.
				if (myBinder == null || myBinder.getTimerLevel() == 0)
					timerText.setText("定时关闭");
				else {
					timerText.setText(getShowTime(myBinder.getTimeRemain() * 1000));
				}
				break;
			default:
				break;
			}
		}
	};
	private boolean mPlayerInitialized = false;
	/**
	 * Volatile because onDestroy writes it on the main thread while the polling thread reads it;
	 * without it the loop might never see the change.
	 */
	private volatile boolean mDestroyed = false;
	private MyBinder myBinder;
	private MediaPlayer mediaPlayer;
	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			myBinder = null;
			// A null mediaPlayer also ends the polling loop, which checks it on each pass.
			mediaPlayer = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			myBinder = (MyBinder) service;
			mediaPlayer = myBinder.getMediaPlayer();
			// From here on onPrepared runs each time the service's player finishes preparing,
			// including for later programs.
			myBinder.setOnPreparedListenner(FMLivingActivity.this);
			// With no connection, or a connected type that is neither Wi-Fi nor mobile, only a
			// toast is shown and nothing is loaded; the final else branch is Wi-Fi.
			if (getNetWorkType() == NETWORKTYPE_INVALID) {
				Toast.makeText(FMLivingActivity.this, "请检查网络连接", Toast.LENGTH_SHORT)
						.show();
			} else if (getNetWorkType() == NETWORKTYPE_MOBILE) {
				// With the warning on, loading waits for the dialog: stop pauses the player if it
				// is playing and loads nothing, continue loads as the other branches do.
				if (wifiWarning) {
					mDialog = new Dialog(FMLivingActivity.this,
							R.style.TransparentDialog);
					View dlgView = View.inflate(FMLivingActivity.this,
							R.layout.netstatus_warning_dialog, null);
					TextView stop = (TextView) dlgView.findViewById(R.id.stop);
					TextView goOn = (TextView) dlgView.findViewById(R.id.goOn);
					stop.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							MediaPlayer mp = myBinder.getMediaPlayer();
							if (mp.isPlaying()) {
								mp.pause();
							}
							mDialog.dismiss();
						}
					});
					goOn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// A channel loads its URL; otherwise the whole program list goes to
							// the service. Exceptions are only printed, so the dialog still
							// closes.
							try {
								if (channelInfo != null) {
									myBinder.setDataSource(channelInfo
											.getChannelUrl());
								} else {
									myBinder.setProgramList(programInfos);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							mDialog.dismiss();
						}
					});

					// The title feature has to be requested before setContentView, or Android
					// refuses the feature request.
					mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					mDialog.setContentView(dlgView);
					Window dialogWindow = mDialog.getWindow();
					WindowManager.LayoutParams lp = dialogWindow
							.getAttributes();
					dialogWindow.setGravity(Gravity.CENTER);
					dialogWindow.setAttributes(lp);
					mDialog.show();
				} else {
					// With the warning off, mobile data starts playback at once, the same way as
					// Wi-Fi.
					try {
						if (channelInfo != null) {
							myBinder.setDataSource(channelInfo.getChannelUrl());
						} else {
							myBinder.setProgramList(programInfos);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				try {
					if (channelInfo != null) {
						myBinder.setDataSource(channelInfo.getChannelUrl());
					} else {
						myBinder.setProgramList(programInfos);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Fetched here because GetComments reads the playing program through the binder; this
			// also runs when no network was found, which then ends in the network-failure toast.
			getComments();
		}
	};
	private SeekBar mSeekBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fmliving);
		// Which extra is present selects channel mode or playlist mode.
		channelInfo = (ChannelInfo) getIntent().getSerializableExtra(
				"ChannelInfo");
		programInfos = (ArrayList<ProgramInfo>) getIntent().getSerializableExtra("ProgramInfos");
		// 收藏、搜索只传单个 ProgramInfo：作为只有一项的播放列表
		if (programInfos == null && getIntent().hasExtra("ProgramInfo")) {
			programInfos = new ArrayList<ProgramInfo>();
			programInfos.add((ProgramInfo) getIntent().getSerializableExtra("ProgramInfo"));
			// Flagged as playing so initView picks its name for the title.
			programInfos.get(0).setPlaying(true);
		}
		// initView must run first: initData attaches click listeners to the views it looks up.
		initView();
		initData();
	}

	/**
	 * Posts user_id, list_id (the service's playing program ID) and module_id 1 to the comment
	 * endpoint, then on the main thread turns the returned data array into CommentInfo items for
	 * the list.
	 */
	private class GetComments extends AsyncTask<Void, Integer, Boolean> {
		private JSONObject jo;

		@Override
		protected void onPreExecute() {
			Log.i(TAG, "onPreExecute() called");

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Log.i(TAG, "doInBackground(Params... params) called");

			try {
				String url = "http://" + ServerInfo.serviceIP
						+ ServerInfo.getComments;
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);
				HttpPost httpPost = new HttpPost(url);
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("user_id", UserInfo
						.getInstance().getUserID()));
				parameters.add(new BasicNameValuePair("list_id", myBinder.getPlayingProgram().getProgramID()+""));
				// Module 1 matches the moduleID passed to WriteCommentActivity, so written and
				// fetched comments share a module.
				parameters.add(new BasicNameValuePair("module_id", "1"));
				httpPost.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));

				HttpResponse response = httpClient.execute(httpPost);
				boolean res = false;
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					byte[] result = EntityUtils.toByteArray(response
							.getEntity());
					jo = new JSONObject(new String(result, "utf-8"));
					res = true;
				}
				httpClient.getConnectionManager().shutdown();
				return res;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {
			Log.i(TAG, "onProgressUpdate(Progress... progresses) called");
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Three failures give three different toasts: a code other than "success", a JSON
			// error while reading fields, and a failed request or non-200 response.
			Log.i(TAG, "onPostExecute(Result result) called");
			if (result) {
				try {
					if (jo != null
							&& jo.getString("code").equals("success")) {
						JSONArray ja = jo.getJSONArray("data");
						List<CommentInfo> comments = new ArrayList<CommentInfo>();
						for (int i = 0; i < ja.length(); i++) {
							JSONObject obj = ja.getJSONObject(i);
							CommentInfo ci = new CommentInfo();
							ci.setCommentID(obj.optString("id"));
							ci.setAccount(obj.optString("acount"));
							// is_praise 1 means the user already praised the comment, so praising
							// is disabled; a missing field reads as 0 and allows it.
							if (obj.optInt("is_praise") == 1) {
								ci.setCanPraise(false);
							} else {
								ci.setCanPraise(true);
							}

							ci.setContent(obj.optString("content"));
							ci.setPraiseSum(obj.optInt("total"));
							ci.setTime(obj.optString("comment_at"));
							ci.setUserLogo(obj.optString("user_logo"));
							comments.add(ci);
						}
						// The adapter is created only once. Its update callback refetches the
						// whole list, so a change made inside a comment row reloads everything;
						// later fetches just swap its data.
						if (mCommentAdapter == null) {
							mCommentAdapter = new CommentListAdapter(FMLivingActivity.this, comments);
							mCommentAdapter.setUpdateCommentsListener(new UpdateCommentsListener() {
								
								@Override
								public void updateComments() {
									getComments();
								}
							});
							mCommentList.setAdapter(mCommentAdapter);
						}else{
							mCommentAdapter.setData(comments);
							mCommentAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(FMLivingActivity.this, "获取评论失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(FMLivingActivity.this, "json解析异常",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(FMLivingActivity.this, "操作失败,请检查网络连接是否正常",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void getComments() {
		if (programInfos != null) {
			GetComments gc = new GetComments();
			// Each call makes its own single-thread executor, so overlapping fetches run side by
			// side instead of queuing.
			gc.executeOnExecutor(Executors.newSingleThreadExecutor());
		}
	}

	public static final String TAG = null;
	/**
	 * Request code for WriteCommentActivity; onActivityResult refetches comments only for this
	 * code with RESULT_OK.
	 */
	private static final int SEND_COMMENTS = 0x0001;

	private void initData() {
		SharedPreferences preferences = getSharedPreferences("myPreferences",
				Activity.MODE_PRIVATE);
		// Read before bindService, since onServiceConnected checks it; it defaults to true, so the
		// warning shows until the preference is turned off.
		wifiWarning = preferences.getBoolean("wifi", true);
		mProgramList.setOnClickListener(this);
		mPrevious.setOnClickListener(this);
		mPlay.setOnClickListener(this);
		mNext.setOnClickListener(this);
		mTimer.setOnClickListener(this);
		mComment.setOnClickListener(this);

		MusicService.startService(this);
		Intent bindIntent = new Intent(this, MusicService.class);
		bindService(bindIntent, connection, BIND_AUTO_CREATE);

		IntentFilter filter = new IntentFilter(
				"cylario.broadcast.audioplayer");
		// Registered here and unregistered in onDestroy; the two must stay paired.
		registerReceiver(updateAudioplayerReceiver, filter);
	}

	private void initView() {
		timerText = (TextView) findViewById(R.id.timerText);
		mProgramList = (LinearLayout) findViewById(R.id.programList);
		mSeekBar = (SeekBar) findViewById(R.id.seekBar);
		mPrevious = (RelativeLayout) findViewById(R.id.previous);
		mPlay = (RelativeLayout) findViewById(R.id.play);
		mNext = (RelativeLayout) findViewById(R.id.next);
		mTimer = (LinearLayout) findViewById(R.id.timer);
		currentTime = (TextView) findViewById(R.id.currentTime);
		duration = (TextView) findViewById(R.id.duration);
		mPlayImage = (ImageView) findViewById(R.id.playImage);
		mTitle = (TextView) findViewById(R.id.title);
		mComment = (LinearLayout) findViewById(R.id.comment);
		mCommentList = (MyListView) findViewById(R.id.commentList);
		mBackground = (ImageView) findViewById(R.id.background);

		// In playlist mode the title is the first program flagged as playing; if none is flagged,
		// the layout's title is left unchanged.
		if (channelInfo == null) {
			for (int i = 0; i < programInfos.size(); i++) {
				ProgramInfo pi = programInfos.get(i);
				if (pi.isPlaying()) {
					mTitle.setText(pi.getProgramName());
					return;
				}
			}
		} else {
			mTitle.setText(channelInfo.getChannelName());
		}

	}

	/**
	 * The seek bar range is the duration in milliseconds, so progress and seekTo share one unit.
	 * mPlayerInitialized is set here, and until then the play button does nothing. The polling
	 * thread is started on the first prepare only; later programs reuse it.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		mediaPlayer.start();

		mPlayImage.setBackgroundResource(R.drawable.player_pause);
		mSeekBar.setMax(mediaPlayer.getDuration());
		duration.setText(getShowTime(mediaPlayer.getDuration()));
		// A new listener is attached on every prepare and replaces the one before it.
		mSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener());
		if (!mPlayerInitialized)
			new Thread(runnable).start();
		mPlayerInitialized = true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false marks the error as unhandled, after which MediaPlayer calls its
		// completion listener.
		return false;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		bufferPercentage = percent;
	}

	/**
	 * Polls once per second until the service disconnects and mediaPlayer becomes null, or the
	 * activity is destroyed. While playing, it posts a seek bar update and then sleeps; it always
	 * posts a timer-label update. A thrown exception ends the loop.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				while (mediaPlayer != null && !mDestroyed) {
					// While playing, each pass sleeps twice, so both labels update about every two
					// seconds; while paused, a pass takes about one second.
					if (mediaPlayer.isPlaying()) {
						Message msg = Message.obtain();
						msg.what = 0;
						handler.sendMessage(msg);
						Thread.sleep(1000);
					}
					Message msg = Message.obtain();
					msg.what = 1;
					handler.sendMessage(msg);
					Thread.sleep(1000);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	@Override
	protected void onDestroy() {
		// Undoes the bind and the receiver registration made in initData, and ends the polling
		// thread.
		mDestroyed = true;
		unbindService(connection);
		unregisterReceiver(updateAudioplayerReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// previous, next and timer hand myBinder on directly, so they expect the service to be
		// connected when pressed.
		switch (v.getId()) {
		case R.id.programList:
			if (programInfos != null) {
				// The dialog gets the binder rather than programInfos, and it is offered only in
				// playlist mode.
				mProgramListDlg = new ProgramListDialog(FMLivingActivity.this,
						R.style.TransparentDialog, myBinder);
				mProgramListDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
				Window dialogWindow = mProgramListDlg.getWindow();
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
				DisplayMetrics outMetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
				Window window = mProgramListDlg.getWindow();
				// Zero decor padding plus the full screen width makes the bottom-anchored dialog
				// span edge to edge.
				window.getDecorView().setPadding(0, 0, 0, 0);
				lp.width = outMetrics.widthPixels; // 设置宽度
				dialogWindow.setAttributes(lp);
				mProgramListDlg.show();
			}
			break;
		case R.id.previous:
			myBinder.previous();
			break;
		case R.id.play:
			if (mPlayerInitialized) {
				// Toggles start and pause, and swaps the icon to show the next action.
				if (!mediaPlayer.isPlaying()) {
					mediaPlayer.start();
					mPlayImage.setBackgroundResource(R.drawable.player_pause);
				} else {
					mediaPlayer.pause();
					mPlayImage.setBackgroundResource(R.drawable.player_play);
				}
			}
			break;
		case R.id.next:
			myBinder.next();
			break;
		case R.id.timer:
			mTimerDlg = new AudioTimerDialog(FMLivingActivity.this,
					R.style.TransparentDialog, myBinder);
			mTimerDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
			Window dialogWindow = mTimerDlg.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			DisplayMetrics outMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
			Window window = mTimerDlg.getWindow();
			window.getDecorView().setPadding(0, 0, 0, 0);
			lp.width = outMetrics.widthPixels; // 设置宽度
			// alpha 0.8 makes the timer dialog window 80% opaque.
			lp.alpha = 0.8f;
			dialogWindow.setAttributes(lp);
			mTimerDlg.show();
			break;
		case R.id.comment:
			if (programInfos != null) {
				// A logged-out user is sent to login without a result, so coming back does not
				// refetch comments.
				if (UserInfo.getInstance().getLoginState()) {
					Intent intent = new Intent(FMLivingActivity.this,
							WriteCommentActivity.class);
					intent.putExtra("moduleID", "1");
					// The list ID is the service's playing program at the moment of the press.
					intent.putExtra("listID", myBinder.getPlayingProgram().getProgramID() + "");
					startActivityForResult(intent, SEND_COMMENTS);
				} else {
					Intent intent = new Intent(FMLivingActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SEND_COMMENTS && resultCode == RESULT_OK) {
			getComments();
		}
	}

	private class SeekBarChangeListener implements OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// fromUser separates drags, which seek, from the handler's updates, which only
			// relabel; both refresh the elapsed-time label.
			if (progress >= 0) {
				if (fromUser) {
					mediaPlayer.seekTo(progress);
				}
				currentTime.setText(getShowTime(progress));
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}

	/**
	 * Formats a millisecond count as a clock-style duration. Under 60 minutes it uses mm:ss, so
	 * 600000 ms gives "10:00". An hour or more adds hours, so 3725000 ms (62 minutes) gives
	 * "01:02:05".
	 */
	public String getShowTime(long milliseconds) {
		// 获取日历函数
		Calendar calendar = Calendar.getInstance();
		// The count is read as an instant after the epoch; with the GMT zone set below, its clock
		// fields show elapsed hours, minutes and seconds.
		calendar.setTimeInMillis(milliseconds);

		SimpleDateFormat dateFormat = null;
		// Integer division: 3599999 ms gives 59 and stays mm:ss, while 3600000 gives 60 and
		// switches to HH:mm:ss.
		if (milliseconds / 60000 >= 60) {
			dateFormat = new SimpleDateFormat("HH:mm:ss");
		} else {
			dateFormat = new SimpleDateFormat("mm:ss");
		}
		// 按时长格式化，不受本地时区影响
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		return dateFormat.format(calendar.getTime());
	}

	/** 当前没有网络连接 ． */
	public final static int NETWORKTYPE_INVALID = 3;
	/** 当前是WIFI网络 ． */
	public final static int NETWORKTYPE_WIFI = 1;
	/** 当前是GPRS网络 ． */
	public final static int NETWORKTYPE_MOBILE = 2;

	/**
	 * Returns INVALID both when nothing is connected and when the active network's type name is
	 * neither WIFI nor MOBILE, so onServiceConnected treats such networks as no connection.
	 */
	public int getNetWorkType() {
		int mNetWorkType = NETWORKTYPE_INVALID;
		ConnectivityManager manager = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			String type = networkInfo.getTypeName();

			if (type.equalsIgnoreCase("WIFI")) {
				mNetWorkType = NETWORKTYPE_WIFI;
			} else if (type.equalsIgnoreCase("MOBILE")) {
				mNetWorkType = NETWORKTYPE_MOBILE;
			}
		}
		return mNetWorkType;
	}

	/**
	 * Handles the service's player broadcast: takes the service's current program list and, in
	 * playlist mode, retitles the screen, shows the program logo as background and refetches
	 * comments.
	 */
	BroadcastReceiver updateAudioplayerReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			programInfos = (ArrayList<ProgramInfo>) myBinder.getProgramList();
			if (channelInfo == null) {
				for (int i = 0; i < programInfos.size(); i++) {
					ProgramInfo pi = programInfos.get(i);
					if (pi.isPlaying()) {

						mTitle.setText(pi.getProgramName());
						if (!TextUtils.isEmpty(pi.getProgramLogo())) {
							// NO_CACHE skips the lookup in Picasso's memory cache, so the logo is
							// fetched again each time.
							Picasso.with(FMLivingActivity.this).load(pi.getProgramLogo()).memoryPolicy(MemoryPolicy.NO_CACHE).into(mBackground);
						}
						break;
					}

				}
				// Runs even if no program is flagged as playing; GetComments gets the program from
				// the binder, not from this loop.
				getComments();
			} else {
				mTitle.setText(channelInfo.getChannelName());
			}
		}
	};

}
