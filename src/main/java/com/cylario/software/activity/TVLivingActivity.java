/*
 * Plays a channel or program stream in an embedded SurfaceView and shows that program's comment
 * list below it. onCreate binds the views, then initData reads the intent extras and the
 * preference, registers the surface callback and starts the comment fetch. Playback begins only
 * when surfaceCreated fires: it checks the network type and may ask for confirmation on mobile
 * data before playVideo prepares the player asynchronously. onPrepared then sizes the surface,
 * starts playback, wires the seek bar and a polling thread, and sets isInitialized, which gates
 * the play and comment buttons; onDestroy releases the player and clears the static reference.
 */
package com.cylario.software.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cylario.software.adapter.CommentListAdapter;
import com.cylario.software.customview.MyListView;
import com.cylario.software.entity.ChannelInfo;
import com.cylario.software.entity.CommentInfo;
import com.cylario.software.entity.ProgramInfo;
import com.cylario.software.entity.UserInfo;
import com.cylario.software.jx.R;
import com.cylario.software.utils.ServerInfo;

import java.io.IOException;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TVLivingActivity extends Activity implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback,View.OnClickListener
{
	public static final String TAG = null;
	private int videoWidth;
	private int videoHeight;
	/**
	 * Static, so it outlives this instance. Null means no player exists yet: surfaceCreated uses
	 * that to choose between resuming and creating a player, and the polling loop stops when it
	 * sees null.
	 */
	public static MediaPlayer mediaPlayer;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private ImageButton playBtn;
	private ImageButton fullScreenBtn;
	private TextView currentTime;
	private TextView duration;
	private SeekBar seekBar;
	/**
	 * Set true only at the end of onPrepared's non-zero-size branch; play and comment clicks do
	 * nothing until then.
	 */
	private boolean isInitialized = false;
	private int bufferPercentage;
	private Handler handler;
	private RelativeLayout toolBar;
	private LinearLayout mComment;
	private MyListView mCommentList;
	private CommentListAdapter mCommentAdapter;
	/**
	 * Request code for WriteCommentActivity; onActivityResult refetches the comments when that
	 * activity returns RESULT_OK.
	 */
	private static final int SEND_COMMENTS = 1;
	private ProgramInfo programInfo;
	private TextView mTitle;
	private ProgressBar progressBar;
	private ChannelInfo channelInfo;
	private Dialog mDialog;
	/**
	 * Read from the "wifi" preference, default true; when true, surfaceCreated asks for
	 * confirmation before playing over mobile data.
	 */
	private boolean wifiWarning;
	
	/**
	 * Return values of getNetWorkType, compared in surfaceCreated.
	 */
	public static final int NETWORKTYPE_WIFI = 1;
    public static final int NETWORKTYPE_MOBILE = 2;
    public static final int NETWORKTYPE_INVALID = 3;

	/**
	 * Started on its own thread by onPrepared; copies the position in milliseconds to the seek bar
	 * while playing and exits once mediaPlayer becomes null. Because the catch is outside the
	 * loop, an exception from the player also ends the thread.
	 */
	private Runnable runnable = new Runnable(){
		@Override
		public void run(){
			try{
				while(mediaPlayer != null){
					if(mediaPlayer.isPlaying()){
						// This fires onProgressChanged with fromUser false, which refreshes the
						// time label without seeking.
						seekBar.setProgress(mediaPlayer.getCurrentPosition());
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tvliving);
		// initView must come first, because initData sets listeners and text on the views it looks
		// up.
		initView();
		initData();
	}

	private void initData(){
		wifiWarning = getSharedPreferences("myPreferences", MODE_PRIVATE).getBoolean("wifi", true);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Registering the callback is what eventually starts playback, through surfaceCreated.
		surfaceHolder.addCallback(this);
		// Message 0 hides the toolbar; onPrepared and each tap on the surface post it with a 4000
		// ms delay.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				switch(msg.what){
				case 0:
					toolBar.setVisibility(View.GONE);
					break;
				default:;
				}
			}
		};
		// channelInfo takes priority here, in playVideo and for the full-screen URL; programInfo
		// is used only when no channel was passed.
		channelInfo = (ChannelInfo)getIntent().getSerializableExtra("ChannelInfo");
		programInfo = (ProgramInfo)getIntent().getSerializableExtra("ProgramInfo");
		if(channelInfo != null){
			mTitle.setText(channelInfo.getChannelName());
		}else{
			mTitle.setText(programInfo.getProgramName());
		}
		fullScreenBtn.setOnClickListener(this);
		playBtn.setOnClickListener(this);
		programList.setOnClickListener(this);
		surfaceView.setOnClickListener(this);
		mComment.setOnClickListener(this);
		// getComments does nothing when programInfo is null, so a channel-only launch shows no
		// comments.
		getComments();
	}

	private void initView(){
		surfaceView = (SurfaceView)findViewById(R.id.surface);
		currentTime = (TextView)findViewById(R.id.currentTime);
		duration = (TextView)findViewById(R.id.duration);
		seekBar = (SeekBar)findViewById(R.id.seekBar);
		toolBar = (RelativeLayout)findViewById(R.id.toolBar);
		fullScreenBtn=(ImageButton)findViewById(R.id.fullScreen);
		playBtn = (ImageButton)findViewById(R.id.play);
		programList = (ImageButton)findViewById(R.id.programList);

		mComment = (LinearLayout)findViewById(R.id.comment);
		mCommentList = (MyListView)findViewById(R.id.commentList);
		mTitle = (TextView)findViewById(R.id.title);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
	}

	/**
	 * doInBackground only reports whether an HTTP 200 body was read and parsed as JSON into jo;
	 * onPostExecute, on the UI thread, checks "code" and turns the "data" array into CommentInfo
	 * items for the adapter.
	 */
	private class GetComments extends AsyncTask<Void,Integer,Boolean>{

		// 服务器返回JSONObject
		private JSONObject jo;
		@Override
		protected void onPreExecute() {
			Log.i(TAG, "onPreExecute() called");
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			Log.i(TAG, "doInBackground(Params... params) called");
			boolean b = false;
			try
			{
				String url = "http://" + ServerInfo.serviceIP+ServerInfo.getComments;
				HttpClient httpClient = new DefaultHttpClient();
				// Only the connect phase is limited to 10 s by this setting.
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000); // 设定连接超时值10s
				HttpPost httpPost = new HttpPost(url);
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();

				parameters.add(new BasicNameValuePair("user_id", UserInfo.getInstance().getUserID()));
				parameters.add(new BasicNameValuePair("list_id", ""+programInfo.getProgramID()));
				// Module "2" is the same module ID that the comment button passes to
				// WriteCommentActivity.
				parameters.add(new BasicNameValuePair("module_id", "2"));

				httpPost.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));

				HttpResponse response = httpClient.execute(httpPost);
				// On a non-200 status b stays false, so onPostExecute shows the network-failure
				// toast.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					byte[] result = EntityUtils.toByteArray(response.getEntity());
					jo = new JSONObject(new String(result,"utf-8"));
					b = true;
				}
				if (httpClient != null)
					httpClient.getConnectionManager().shutdown();

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return b;
		}
		@Override
		protected void onProgressUpdate(Integer... progresses) {
			Log.i(TAG, "onProgressUpdate(Progress... progresses) called");
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Log.i(TAG, "onPostExecute(Result result) called");
			if (result)
			{
				try
				{
					// A reply without a "code" key throws JSONException and ends in the
					// parse-error toast below.
					if (jo != null && jo.getString("code").equals("success"))
					{

						JSONArray ja = jo.getJSONArray("data");
						List<CommentInfo> comments = new ArrayList<CommentInfo>();
						for(int i = 0;i<ja.length();i++){
							JSONObject obj = ja.getJSONObject(i);
							CommentInfo ci = new CommentInfo();
							ci.setCommentID(obj.optString("id"));
							ci.setAccount(obj.optString("acount"));
							// An is_praise of 1 disables praising; any other value, including a
							// missing key (optInt gives 0), enables it.
							if(obj.optInt("is_praise")==1){
								ci.setCanPraise(false);
							}else{
								ci.setCanPraise(true);
							}
							ci.setContent(obj.optString("content"));
							ci.setPraiseSum(obj.optInt("total"));
							ci.setTime(obj.optString("comment_at"));
							ci.setUserLogo(obj.optString("user_logo"));
							comments.add(ci);
						}
						// The first successful load creates the adapter and routes its update
						// callback back to getComments; later loads swap the data in place.
						if(mCommentAdapter == null){
							mCommentAdapter = new CommentListAdapter(TVLivingActivity.this,comments);
							mCommentAdapter.setUpdateCommentsListener(new CommentListAdapter.UpdateCommentsListener() {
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
					}
					else
					{
						Toast.makeText(TVLivingActivity.this, "获取评论失败", Toast.LENGTH_SHORT).show();
					}

				}
				catch (JSONException e)
				{
					e.printStackTrace();
					Toast.makeText(TVLivingActivity.this, "json解析异常", Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Toast.makeText(TVLivingActivity.this, "操作失败,请检查网络连接是否正常", Toast.LENGTH_SHORT).show();
			}
		}

	}

	private ImageButton programList;
	private void getComments(){
		if(programInfo != null){
			GetComments gc = new GetComments();
			// Each call gets a new single-thread executor, so overlapping fetches run side by side
			// instead of queuing behind one another.
			gc.executeOnExecutor(Executors.newSingleThreadExecutor());
		}
	}

	/**
	 * Each call builds a new player, points its listeners at this activity and prepares it
	 * asynchronously; the work continues in onPrepared, which attaches the surface.
	 */
	private void playVideo() throws IllegalArgumentException, IllegalStateException, IOException{
		mediaPlayer = new MediaPlayer();
		mediaPlayer.reset();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer
				.setOnPreparedListener(TVLivingActivity.this);
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				Log.i("test", "what=" + what + ",extra=" + extra);
				// Returning false means the error is not treated as handled, so MediaPlayer goes
				// on to call onCompletion, which is empty here.
				return false;
			}
		});
		mediaPlayer
				.setOnBufferingUpdateListener(TVLivingActivity.this);
		if(channelInfo != null){
			mediaPlayer.setDataSource(channelInfo.getChannelUrl());
		}else{
			mediaPlayer.setDataSource(programInfo.getProgramUrl());
		}
		mediaPlayer.prepareAsync();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k)
	{
		Log.i("test", "surfaceChanged");

	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder)
	{
		try
		{
			// A player already exists when the surface is recreated after surfaceDestroyed paused
			// it; in that case it is reattached and resumed.
			if (mediaPlayer != null)
			{
				mediaPlayer.setDisplay(surfaceholder);
				mediaPlayer.start();
			}else{
				// With no connected network the toast is shown and no player is created.
				if(getNetWorkType() == NETWORKTYPE_INVALID){
					Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
				}else if(getNetWorkType() == NETWORKTYPE_MOBILE){
					if(wifiWarning){
						// "stop" only closes the dialog; "goOn" creates the player and then closes
						// it.
						mDialog = new Dialog(TVLivingActivity.this, R.style.TransparentDialog);
						View dlgView = View.inflate(TVLivingActivity.this, R.layout.netstatus_warning_dialog, null);
						TextView stop = (TextView)dlgView.findViewById(R.id.stop);
						TextView goOn = (TextView)dlgView.findViewById(R.id.goOn);
						stop.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								mDialog.dismiss();
							}
						});
						goOn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								try {
									playVideo();
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								} catch (IllegalStateException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								mDialog.dismiss();
							}
						});
						mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						mDialog.setContentView(dlgView);  
	
						Window dialogWindow = mDialog.getWindow();  
						WindowManager.LayoutParams lp = dialogWindow.getAttributes();  
						dialogWindow.setGravity(Gravity.CENTER);      
						dialogWindow.setAttributes(lp);  
						mDialog.show();  
					}else{
						playVideo();
					}
				}else{
					playVideo();
				}
				
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder)
	{
		if(mediaPlayer != null){
			mediaPlayer.pause();
			mediaPlayer.setDisplay(null);
		}
		
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		videoWidth = mediaPlayer.getVideoWidth();
		videoHeight = mediaPlayer.getVideoHeight();

		// When either dimension is 0, nothing in this block runs: the player is not started and
		// isInitialized stays false.
		if ((videoHeight != 0) && (videoWidth != 0))
		{
			int lw = surfaceView.getWidth();
			int lh = surfaceView.getHeight();
			if((videoWidth > lw) || (videoHeight > lh)){
				float wRatio = (float)videoWidth/(float)lw;
				float hRatio = (float)videoHeight/(float)lh;

				/**
				 * 选择大的一个进行缩放
				 */
				float ratio = Math.max(wRatio, hRatio);

				videoWidth = (int)Math.ceil((float)videoWidth/ratio);
				videoHeight = (int)Math.ceil((float)videoHeight/ratio);

				/**
				 * 设置surfaceView的布局参数
				 */
				ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
				lp.width = videoWidth;
				lp.height = videoHeight;

				surfaceHolder.setFixedSize(videoWidth, videoHeight);
			}else{
				// Same formula as above, so a smaller video is scaled up: 320x240 in 640x480 gives
				// a ratio of 0.5 and a size of 640x480.
				float wRatio = (float)videoWidth/(float)lw;
				float hRatio = (float)videoHeight/(float)lh;

				/**
				 * 选择大的一个进行缩放
				 */
				float ratio = Math.max(wRatio, hRatio);

				videoWidth = (int)Math.ceil((float)videoWidth/ratio);
				videoHeight = (int)Math.ceil((float)videoHeight/ratio);

				/**
				 * 设置surfaceView的布局参数
				 */
				ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
				lp.width = videoWidth;
				lp.height = videoHeight;

				surfaceHolder.setFixedSize(videoWidth, videoHeight);
			}
			progressBar.setVisibility(View.GONE);
			mediaPlayer.start();
			playBtn.setBackgroundResource(R.drawable.button_pause);
			// The seek bar range is the duration in milliseconds, matching the positions written
			// by the polling thread.
			seekBar.setMax(mediaPlayer.getDuration());
			duration.setText(getShowTime(mediaPlayer.getDuration()));

			seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener());
			// Each call to onPrepared starts one more polling thread.
			new Thread(runnable).start();
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setScreenOnWhilePlaying(true);
			surfaceHolder.setKeepScreenOn(true);
			Message msg = Message.obtain();
			msg.what = 0;
			// Hides the toolbar 4 s after playback starts.
			handler.sendMessageDelayed(msg,4000);
			isInitialized = true;
		}

	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent)
	{
		bufferPercentage = percent;
	}

	@Override
	protected void onDestroy()
	{
		// Setting the field to null also makes the polling thread's loop exit.
		if (mediaPlayer != null)
		{
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.programList:
			Intent intent = new Intent(this,ProgramListActivity.class);
			// For a program-only launch, channelInfo is null here.
			intent.putExtra("ChannelInfo", channelInfo);
			startActivity(intent);
			break;
		case R.id.play:
			if(isInitialized){
				// mediaPlayer is non-null here, because isInitialized is set only after a player
				// is prepared, and the field is cleared only in onDestroy.
				if(!mediaPlayer.isPlaying()){
					mediaPlayer.start();
					playBtn.setBackgroundResource(R.drawable.button_pause);
				}else{
					mediaPlayer.pause();
					playBtn.setBackgroundResource(R.drawable.button_play);
				}
			}
			break;
		case R.id.comment:
			// Commenting needs a program and prepared playback. A user who is not logged in goes
			// to LoginActivity, and the list is not refetched on return.
			if(isInitialized&&programInfo != null){
				if(UserInfo.getInstance().getLoginState()){
					Intent intent1 = new Intent(TVLivingActivity.this,WriteCommentActivity.class);
					intent1.putExtra("moduleID", "2");
					intent1.putExtra("listID", ""+programInfo.getProgramID());
					startActivityForResult(intent1, SEND_COMMENTS);
				}else{
					Intent intent1 = new Intent(TVLivingActivity.this,LoginActivity.class);
					startActivity(intent1);
				}
			}
			break;
		case R.id.surface:
			// Removing the pending hide first keeps the toolbar visible for 4 s after the latest
			// tap.
			handler.removeMessages(0);
			toolBar.setVisibility(View.VISIBLE);
			Message msg = Message.obtain();
			msg.what = 0;
			handler.sendMessageDelayed(msg,4000);
			break;
		case R.id.fullScreen:
			Intent intent1 = new Intent(this,FullScreenPlayerActivity.class);
			intent1.putExtra("title",mTitle.getText().toString());
			intent1.putExtra("url", channelInfo != null ? channelInfo.getChannelUrl() : programInfo.getProgramUrl());
			startActivity(intent1);
			break;
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == SEND_COMMENTS){
			if(resultCode == RESULT_OK){
				getComments();
			}
		}
	}
	
	/**
	 * Example: 3,725,000 ms is 62 minutes, which is at least 60, so the result is "01:02:05";
	 * 125,000 ms gives "02:05". Because HH is the hour of the day, lengths of 24 hours or more
	 * wrap around.
	 */
	public String getShowTime(long milliseconds){  
         // 获取日历函数  
        Calendar calendar = Calendar.getInstance();  
        // The length is formatted as an instant in GMT, so no local offset is added. "HH" is the
        // 24-hour clock field.
        calendar.setTimeInMillis(milliseconds);
          
        SimpleDateFormat dateFormat = null;  
        // 判断是否满60分钟，满了就显示小时。设置日期格式  
        if(milliseconds/60000>=60){  
            dateFormat = new SimpleDateFormat("HH:mm:ss");  
         }else{  
             dateFormat = new SimpleDateFormat("mm:ss");  
         }  
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dateFormat.format(calendar.getTime());  
    }

	private class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if(progress >= 0){
				if(fromUser){
					// Only a drag by the user seeks the player; the polling thread's updates just
					// refresh the time label.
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
	 * Classifies the active network by its type name. A connected network named neither WIFI nor
	 * MOBILE keeps the starting value INVALID, so surfaceCreated will not play over it.
	 */
	public int getNetWorkType() {
        int mNetWorkType = NETWORKTYPE_INVALID;
        ConnectivityManager manager = (ConnectivityManager) getApplicationContext().getSystemService(
                Activity.CONNECTIVITY_SERVICE);
         
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if(networkInfo != null)	{
            if(networkInfo.isConnected()){
                String type = networkInfo.getTypeName();
                 
                if (type.equalsIgnoreCase("WIFI")) {
                    mNetWorkType = NETWORKTYPE_WIFI;
                } else if (type.equalsIgnoreCase("MOBILE")) {
                    mNetWorkType = NETWORKTYPE_MOBILE;
                } 
            }else{
                mNetWorkType = NETWORKTYPE_INVALID;
            }
             
        }else{
            mNetWorkType = NETWORKTYPE_INVALID;
        }
        return mNetWorkType;
    }

}
