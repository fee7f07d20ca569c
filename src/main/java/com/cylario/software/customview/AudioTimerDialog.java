/*
 * Shows a dialog for choosing a timer level of off, 10, 20, 30, 60 or 90 on a MusicService binder,
 * and shows the time the binder reports as remaining next to the chosen option. onCreate checks
 * the radio button that matches the binder's current level. onCheckedChanged keeps a single button
 * checked by unchecking the previous one, and sends each user choice to the binder. While the
 * dialog is started, a worker thread posts a message every second and the handler refreshes the
 * labels; dismissing notifies an optional listener first.
 */
package com.cylario.software.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylario.software.jx.R;
import com.cylario.software.service.MusicService;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AudioTimerDialog extends Dialog implements View.OnClickListener,  CompoundButton.OnCheckedChangeListener{

	private Context mContext;
	
	RadioButton noOpen,min10,min20,min30,min60,min90;
	
	RelativeLayout close;

	private boolean isShowing = false;
	
	TextView min10Remain,min20Remain,min30Remain,min60Remain,min90Remain;
	
	/**
	 * IDs of the checked button and of the one checked before it; both start at 0, which matches
	 * no button, so the first selection unchecks and clears nothing.
	 */
	int currentSelectedID,preSelectedID;
	
	private DissmissListener mDissmissListener;
	
	public interface DissmissListener {
		void onDissmiss();
	}
	
	private MusicService.MyBinder binder;
	
	/**
	 * Set just before the saved level is restored in onCreate, so that the resulting checked event
	 * is not sent back to the binder; it stays false if the level matches no option.
	 */
	boolean once;
	
	public AudioTimerDialog(Context context, int theme,MusicService.MyBinder binder) {
		super(context, theme);
		mContext = context;
		this.binder = binder;
		
	}
	
	public AudioTimerDialog(Context context,MusicService.MyBinder binder) {
		super(context);
		mContext = context;
		this.binder = binder;
	}
	
	/**
	 * Created without a looper argument, so it runs on the looper of the thread that builds the
	 * dialog, and the label updates posted by the worker thread happen there.
	 */
	Handler uiHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				getShowTime(binder.getTimeRemain());
				// Writes the remaining seconds as mm:ss under the selected option and blanks the
				// previous option's label, so only one countdown shows; with the off option
				// selected no label is written.
				if(currentSelectedID==R.id.min10){
					min10Remain.setText(getShowTime(binder.getTimeRemain()));
				}else if(currentSelectedID==R.id.min20){
					min20Remain.setText(getShowTime(binder.getTimeRemain()));
				}else if(currentSelectedID==R.id.min30){
					min30Remain.setText(getShowTime(binder.getTimeRemain()));
				}else if(currentSelectedID==R.id.min60){
					min60Remain.setText(getShowTime(binder.getTimeRemain()));
				}else if(currentSelectedID==R.id.min90){
					min90Remain.setText(getShowTime(binder.getTimeRemain()));
				}
				if(preSelectedID==R.id.min10){
					min10Remain.setText("");
				}else if(preSelectedID==R.id.min20){
					min20Remain.setText("");
				}else if(preSelectedID==R.id.min30){
					min30Remain.setText("");
				}else if(preSelectedID==R.id.min60){
					min60Remain.setText("");
				}else if(preSelectedID==R.id.min90){
					min90Remain.setText("");
				}
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The back key and outside touches do not close the dialog, which leaves the close area as
		// the way out.
		setCancelable(false);
		setContentView(R.layout.audio_timer_dialog);
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		noOpen = (RadioButton)findViewById(R.id.noOpen);
		min10 = (RadioButton)findViewById(R.id.min10);
		min20 = (RadioButton)findViewById(R.id.min20);
		min30 = (RadioButton)findViewById(R.id.min30);
		min60 = (RadioButton)findViewById(R.id.min60);
		min90 = (RadioButton)findViewById(R.id.min90);
		close = (RelativeLayout)findViewById(R.id.close);
		min10Remain = (TextView)findViewById(R.id.min10Remain);
		min20Remain = (TextView)findViewById(R.id.min20Remain);
		min30Remain = (TextView)findViewById(R.id.min30Remain);
		min60Remain = (TextView)findViewById(R.id.min60Remain);
		min90Remain = (TextView)findViewById(R.id.min90Remain);
		noOpen.setOnCheckedChangeListener(this);
		min10.setOnCheckedChangeListener(this);
		min20.setOnCheckedChangeListener(this);
		min30.setOnCheckedChangeListener(this);
		min60.setOnCheckedChangeListener(this);
		min90.setOnCheckedChangeListener(this);
		close.setOnClickListener(this);
		// Restores the saved level: each value maps to the button with the same number, and 0 maps
		// to the off option.
		int level = binder.getTimerLevel();
		if(level==0){
			once = true;
			noOpen.setChecked(true);
		}else if (level==10) {
			once = true;
			min10.setChecked(true);
		}else if (level==20) {
			once = true;
			min20.setChecked(true);
		}else if (level==30) {
			once = true;
			min30.setChecked(true);
		}else if (level==60) {
			once = true;
			min60.setChecked(true);
		}else if (level==90) {
			once = true;
			min90.setChecked(true);
		}
	}

	@Override
	public void cancel() {
		super.cancel();
	}
	
	@Override
	public void dismiss() {
		// Runs the listener before the window closes, on every dismiss, including the one from the
		// close area.
		if(mDissmissListener!=null){
			mDissmissListener.onDissmiss();
		}
		super.dismiss();
	}

	public DissmissListener getDissmissListener() {
		return mDissmissListener;
	}

	public void setDissmissListener(DissmissListener dissmissListener) {
		this.mDissmissListener = dissmissListener;
	}
	
	/**
	 * The buttons are unchecked by hand here, and an unknown ID such as the initial 0 changes
	 * nothing; the uncheck fires onCheckedChanged with false, which is ignored.
	 */
	public void setUnSelectedStatus(int id){
		switch (id) {
		case R.id.noOpen:
			noOpen.setChecked(false);
			break;
		case R.id.min10:
			min10.setChecked(false);
			break;
		case R.id.min20:
			min20.setChecked(false);
			break;
		case R.id.min30:
			min30.setChecked(false);
			break;
		case R.id.min60:
			min60.setChecked(false);
			break;
		case R.id.min90:
			min90.setChecked(false);
			break;
		}
	}
	
	public void resetRemainTime(){
		min10Remain.setText("");
		min20Remain.setText("");
		min30Remain.setText("");
		min60Remain.setText("");
		min90Remain.setText("");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only checks are handled, so the uncheck done by setUnSelectedStatus does not loop back
		// into this method.
		if(isChecked){
			preSelectedID = currentSelectedID;
			switch (buttonView.getId()) {
			case R.id.noOpen:
				currentSelectedID=R.id.noOpen;
				setUnSelectedStatus(preSelectedID);
				// The first check after onCreate only restores the existing state, so it clears
				// the flag instead of setting the level again.
				if(once){
					once=false;
				}else{
					binder.setTimerLevel(0);
				}
				break;
			case R.id.min10:
				currentSelectedID=R.id.min10;
				setUnSelectedStatus(preSelectedID);
				if(once){
					once=false;
				}else{
					binder.setTimerLevel(10);
				}
				break;
			case R.id.min20:
				currentSelectedID=R.id.min20;
				setUnSelectedStatus(preSelectedID);
				if(once){
					once=false;
				}else{
					binder.setTimerLevel(20);
				}
				break;
			case R.id.min30:
				currentSelectedID=R.id.min30;
				setUnSelectedStatus(preSelectedID);
				if(once){
					once=false;
				}else{
					binder.setTimerLevel(30);
				}
				break;
			case R.id.min60:
				currentSelectedID=R.id.min60;
				setUnSelectedStatus(preSelectedID);
				if(once){
					once=false;
				}else{
					binder.setTimerLevel(60);
				}
				break;
			case R.id.min90:
				currentSelectedID=R.id.min90;
				setUnSelectedStatus(preSelectedID);
				if(once){
					once=false;
				}else{
					binder.setTimerLevel(90);
				}
				break;
			}
		}
	}
	
	@Override
	protected void onStart() {
		// Each start spawns a new polling thread; onStop clears the flag, and the thread then
		// exits after its current one-second sleep.
		isShowing = true;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				while (isShowing) {
					Message msg = Message.obtain();
					msg.what = 0;
					uiHandler.sendMessage(msg);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		isShowing = false;
		super.onStop();
	}
	
	/**
	 * 秒转分秒
	 */
	public String getShowTime01(long Seconds){
		
		// Treats the seconds as an epoch time and formats minutes and seconds in the default time
		// zone, so whole hours are dropped: 3725 seconds gives 02:05 in a zone with a whole-hour
		// offset.
		Calendar c   =   Calendar.getInstance();   
		c.setTimeInMillis(Seconds*1000);
		final SimpleDateFormat simpleDate11 = new SimpleDateFormat("mm:ss");
		return simpleDate11.format(c.getTime());
    }
	
	/**
	 * 秒转分秒
	 */
	public String getShowTime(long Seconds){
		
		// Minutes are not capped at 59, and each part is zero-padded only up to two digits: 125
		// gives 02:05, 3725 gives 62:05 and 6005 gives 100:05.
		String timecodeMinutes = "" + Seconds / 60;
		String timecodeSeconds = "" + Seconds % 60;
		if (Seconds % 60 < 10) {
			timecodeSeconds = "0" + timecodeSeconds;
		}
		if (Seconds / 60 < 10) {
			timecodeMinutes = "0" + timecodeMinutes;
		}
		
		return timecodeMinutes+":"+timecodeSeconds;
    }

}
