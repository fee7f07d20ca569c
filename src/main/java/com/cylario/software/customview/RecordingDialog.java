/*
 * Records audio into a given output file while a dialog that cannot be cancelled shows a live
 * volume level, then reports whether the recording counts as a success. On creation it builds a
 * RecordUtil with the output path and the handler and starts recording. A thread then, every 200
 * ms, adds to the elapsed time, samples the amplitude and posts a volume update that the handler
 * draws on the main thread. The time limit, a too-short recording and a permission failure each
 * show a prompt and close the dialog a second later through the same delayed dismiss. The owner
 * reads the outcome with getResultCode.
 */
package com.cylario.software.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylario.software.jx.R;
import com.cylario.software.utils.RecordUtil;

public class RecordingDialog extends Dialog
{
    /**
     * Values returned by getResultCode; the result starts as success, and only the too-short and
     * permission paths set it to failed.
     */
    public static final int RESULT_SUCCESSED = 0;
    public static final int RESULT_FAILED = 1;
    /**
     * Limits in seconds, compared against mRecord_Time, which the monitor thread advances in 0.2 s
     * steps.
     */
    private static final int MAX_TIME = 60;
    private static final int MIN_TIME = 2;
    /**
     * Callback run from dismiss just before the dialog closes, only on the path that really closes
     * it, not when a too-short prompt is shown first.
     */
    public interface DissmissListener
    {
        public void onDissmiss();
    }

    public RecordingDialog(Context context, int theme, String outPutFile)
    {
        super(context, theme);
        mContext = context;
        mOutPutFile = outPutFile;
    }

    public RecordingDialog(Context context, String outPutFile)
    {
        super(context);
        mContext = context;
        mOutPutFile = outPutFile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        setContentView(R.layout.recording_dialog);
        mTimeShort = (LinearLayout) findViewById(R.id.timeShort);
        mRecording = (LinearLayout) findViewById(R.id.recording);
        mErrorPrompt = (TextView) findViewById(R.id.errorPrompt);
        mVolumeImage = (ImageView) findViewById(R.id.volumeImage);
        init();
    }

    @Override
    public void cancel()
    {
        super.cancel();
    }

    @Override
    public void dismiss()
    {
        // Dismissing while still recording at MIN_TIME seconds or less marks the result as failed
        // and stops the recording, and the dialog closes a second later with the prompt shown.
        // Longer recordings keep their current result code and are stopped below.
        if ((mRecord_Time <= MIN_TIME) && (mRecordUtil.getRecordState() == 1))// 仍在录音且录音时长未超过最小时长时,提示录音时长太短
        {
            mResultCode = RESULT_FAILED;
            mRecording.setVisibility(View.GONE);
            mTimeShort.setVisibility(View.VISIBLE);
            mErrorPrompt.setText("录音时长太短");
            mRecordUtil.stopRecord();
            // 等待1秒钟后消失
            mMonitorRecordHandler.postDelayed(mDismiss, 1000);
            return;
        }
        // Stops the recorder even if a prompt path already stopped it, then tells the listener
        // before the base dismiss closes the dialog.
        mRecordUtil.stopRecord();
        if (mDissmissListener != null)
        {
            mDissmissListener.onDissmiss();
        }
        super.dismiss();

    }

    public DissmissListener getDissmissListener()
    {
        return mDissmissListener;
    }

    public void setDissmissListener(DissmissListener dissmissListener)
    {
        this.mDissmissListener = dissmissListener;
    }

    private void init()
    {
        // The handler is handed to RecordUtil, which may post to it; messages 1 and 3 are not sent
        // from this class itself.
        mRecordUtil = new RecordUtil(mOutPutFile, mMonitorRecordHandler);
        // Recording and monitoring start only when the recorder reports state 0; otherwise the
        // dialog shows without recording.
        if (mRecordUtil.getRecordState() == 0)
        {
            mRecordUtil.startRecord();// 开始录音
            new Thread(new Runnable() {
                public void run()
                {
                    // Runs off the main thread, so view changes go through the handler, and the
                    // loop ends as soon as the record state is no longer 1.
                    mRecord_Time = 0f;
                    while (mRecordUtil.getRecordState() == 1) // 如果录音管理此时在录音状态,则开启线程监听录音时长及音量
                    {
                        // Once MAX_TIME is reached, the thread posts message 0 on each pass
                        // without sleeping until the state leaves 1; about 300 ticks of 200 ms
                        // make the 60 seconds.
                        if (mRecord_Time >= MAX_TIME)// 录音时长已达到最大限制,通知停止录音
                        {
                            mMonitorRecordHandler.sendEmptyMessage(0);
                        }
                        else
                        {
                            try
                            {
                                Thread.sleep(200);
                                mRecord_Time += 0.2;
                                // The state is checked again after the sleep, since recording may
                                // have stopped during it, and the amplitude is only read while
                                // still recording.
                                if (mRecordUtil.getRecordState() == 1)
                                {
                                    mRecord_Volume = mRecordUtil.getAmplitude();
                                    mMonitorRecordHandler.sendEmptyMessage(2);
                                }
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Closes the dialog a second after a prompt is shown, without blocking the main thread.
     */
    private final Runnable mDismiss = new Runnable() {
        public void run()
        {
            dismiss();
        }
    };

    Handler mMonitorRecordHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case 0:// 录音时长已达到最大限制
                // The state check means only the first of the repeated message 0 posts acts, and a
                // full-length recording is kept as a success.
                if (mRecordUtil.getRecordState() == 1)
                {
                    mResultCode = RESULT_SUCCESSED;
                    mRecording.setVisibility(View.GONE);
                    mTimeShort.setVisibility(View.VISIBLE);
                    mErrorPrompt.setText("已达到录音时长限制," + "最长录音时长" + MAX_TIME + "s");
                    // The recorder is stopped before mDismiss is posted, so the delayed call
                    // re-enters dismiss and takes the closing path once the state has left 1.
                    mRecordUtil.stopRecord();
                    // 等待1秒钟后消失
                    postDelayed(mDismiss, 1000);
                }
                break;

            case 1:// 获取录音权限失败
                mRecording.setVisibility(View.GONE);
                mTimeShort.setVisibility(View.VISIBLE);
                mResultCode = RESULT_FAILED;
                mErrorPrompt.setText("请检查录音机权限是否开启");
                // 等待1秒钟后消失
                postDelayed(mDismiss, 1000);
                break;

            case 2:
                // Makes sure the recording panel is the one shown, then picks an icon by volume
                // band: 45 falls in 40 to 50 and shows toast_vol_2, 95 shows toast_vol_7, and
                // anything above 100 also shows toast_vol_7.
                if (mRecording.getVisibility() != View.VISIBLE)
                {
                    mRecording.setVisibility(View.VISIBLE);
                }
                if (mTimeShort.getVisibility() == View.VISIBLE)
                {
                    mTimeShort.setVisibility(View.GONE);
                }
                if (mRecord_Volume <= 40)
                {
                    mVolumeImage.setBackgroundResource(R.drawable.toast_vol_1);
                }
                else if ((mRecord_Volume > 40) && (mRecord_Volume <= 50))
                {
                    mVolumeImage.setBackgroundResource(R.drawable.toast_vol_2);
                }
                else if ((mRecord_Volume > 50) && (mRecord_Volume <= 60))
                {
                    mVolumeImage.setBackgroundResource(R.drawable.toast_vol_3);
                }
                else if ((mRecord_Volume > 60) && (mRecord_Volume <= 70))
                {
                    mVolumeImage.setBackgroundResource(R.drawable.toast_vol_4);
                }
                else if ((mRecord_Volume > 70) && (mRecord_Volume <= 80))
                {
                    mVolumeImage.setBackgroundResource(R.drawable.toast_vol_5);
                }
                else if ((mRecord_Volume > 80) && (mRecord_Volume <= 90))
                {
                    mVolumeImage.setBackgroundResource(R.drawable.toast_vol_6);
                }
                else if ((mRecord_Volume > 90) && (mRecord_Volume <= 100))
                {
                    mVolumeImage.setBackgroundResource(R.drawable.toast_vol_7);
                }
                else if (mRecord_Volume > 100)
                {
                    mVolumeImage.setBackgroundResource(R.drawable.toast_vol_7);
                }

                break;

            case 3:// 录音时长太短或停止录音
                // Acts only while recording, marking the result failed and closing a second later,
                // the same way a too-short dismiss does.
                if (mRecordUtil.getRecordState() == 1)
                {
                    mResultCode = RESULT_FAILED;
                    mRecording.setVisibility(View.GONE);
                    mTimeShort.setVisibility(View.VISIBLE);
                    mErrorPrompt.setText("录音时长太短");
                    mRecordUtil.stopRecord();
                    // 等待1秒钟后消失
                    postDelayed(mDismiss, 1000);
                }
                break;
            }
        }
    };

    public int getResultCode()
    {
        return mResultCode;
    }

    private TextView mErrorPrompt;
    private LinearLayout mRecording, mTimeShort;
    private RecordUtil mRecordUtil;
    private Context mContext;
    private ImageView mVolumeImage;
    private double mRecord_Volume;
    private float mRecord_Time;
    private DissmissListener mDissmissListener;
    /**
     * Defaults to success, so a recording stopped normally after more than MIN_TIME seconds
     * reports success.
     */
    private int mResultCode = RESULT_SUCCESSED;
    private String mOutPutFile;
}
