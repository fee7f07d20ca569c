/*
 * Turns a hard shake of the phone into a request for reward points and shows the server's answer
 * in a dialog. Accelerometer readings arrive in onSensorChanged, which starts a short background
 * thread. That thread posts three timed messages to MyHandler on the main thread, which vibrate,
 * play sounds and slide the two screen halves apart and back. The last of these messages calls
 * shakeIntegral, which posts the user id over HTTP and passes the reply back to the handler as a
 * SHOW_RESULT message. The isShake flag blocks a new shake until a result dialog is confirmed or
 * the request fails.
 */
package com.cylario.software.activity;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylario.software.entity.UserInfo;
import com.cylario.software.jx.R;
import com.cylario.software.network.OkHttpUtils;
import com.cylario.software.utils.ServerInfo;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ShakeActivity extends Activity implements SensorEventListener{

    private final static String TAG = "ShakeActivity";

    /**
     * Message codes for MyHandler. START, AGAIN and END are sent by the shake thread in that
     * order. SHOW_RESULT is sent only from the HTTP response callback.
     */
    private  final static int START_SHAKE = 1;
    private  final static int AGAIN_SHAKE = 2;
    private  final static int END_SHAKE = 3;

    private  final static int SHOW_RESULT= 4;

    /**
     * Sound ids returned by SoundPool.load in onCreate. They are only valid as arguments to play
     * on the same mSoundPool.
     */
    private int mShakeAudio;
    private int mShakeMatchAudio;
    private int mShakeNomatchAudio;


    private Vibrator mVibrator;
    private ImageButton mBack;

    private SensorManager mSensorManager;
    private Sensor mAccelerometerSensor;
    private LinearLayout mTopLayout;
    private LinearLayout mBottomLayout;
    private TextView mPrompt;

    private ImageView mTopLine;
    private ImageView mBottomLine;

    private MyHandler mHandler;


    private SoundPool mSoundPool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_shake);
        initView();
        mHandler = new MyHandler(this);
        //摇一摇音效
        mSoundPool = new SoundPool(3, AudioManager.STREAM_SYSTEM, 5);
         mShakeAudio = mSoundPool.load(this, R.raw.shake, 1);
         mShakeMatchAudio = mSoundPool.load(this, R.raw.shake_match, 1);
         mShakeNomatchAudio = mSoundPool.load(this, R.raw.shake_nomatch, 1);

        // 获取震动服务
        mVibrator = (Vibrator) this.getSystemService(ShakeActivity.this.VIBRATOR_SERVICE);

    }

    /**
     * Both divider lines start hidden. The START_SHAKE message shows them, and the closing
     * animation hides them again.
     */
    private void initView() {

        mBack = (ImageButton)findViewById(R.id.back);
        mTopLayout = (LinearLayout) findViewById(R.id.main_linear_top);
        mBottomLayout = (LinearLayout) findViewById(R.id.main_linear_bottom);
        mTopLine = (ImageView)findViewById(R.id.main_shake_top_line);
        mBottomLine = (ImageView)findViewById(R.id.main_shake_bottom_line);
         mTopLine.setVisibility(View.GONE);
         mBottomLine.setVisibility(View.GONE);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is registered on every resume and removed in onPause, so the accelerometer
        // only reports while the screen is in the foreground. If there is no manager or no
        // accelerometer, the screen never reacts to shaking.
        mSensorManager = (SensorManager) this.getSystemService(ShakeActivity.this.SENSOR_SERVICE);
        if (mSensorManager != null) {
            mAccelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (mAccelerometerSensor != null) {
                mSensorManager.registerListener(this, mAccelerometerSensor, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    @Override
    protected void onPause() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
        super.onPause();
    }

    /**
     * Guards against starting a second shake sequence. It is set when a shake is detected and
     * cleared by the dialog OK buttons, by a login failure and by HTTP errors. Until then, every
     * sensor event is ignored.
     */
    boolean isShake = false;

    // 当传感器精度改变时回调该方法
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The values array holds acceleration in m/s², one entry per axis.
        int sensorType = event.sensor.getType();
        //values[0]:X轴，values[1]：Y轴，values[2]：Z轴
        float[] values = event.values;
        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            float X = values[0];
            float Y = values[1];
            float Z = values[2];

            // A shake counts only when any single axis exceeds 17 m/s² in either direction.
            // Gravity alone gives about 9.8 on one axis, so a phone lying still (Z≈9.8) never
            // triggers. Because isShake is set before the thread starts, further events that cross
            // the threshold are dropped.
            if ((Math.abs(X) > 17 || Math.abs(Y) > 17 || Math.abs(Z) > 17) && !isShake) {
                isShake = true;
                // Sleeping runs on this worker thread so the sensor callback thread is not
                // blocked. The handler receives START at about 0 ms, AGAIN at 500 ms and END at
                // 1000 ms. If the thread is interrupted, the remaining messages are never sent.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            Log.d(TAG, "onSensorChanged: 摇动");
                            mHandler.obtainMessage(START_SHAKE).sendToTarget();

                            Thread.sleep(500);
                            mHandler.obtainMessage(AGAIN_SHAKE).sendToTarget();

                            Thread.sleep(500);

                            mHandler.obtainMessage(END_SHAKE).sendToTarget();

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                };
                thread.start();
            }
        }
    }
    /**
     * Static, so it holds the activity only through a weak reference. Queued messages therefore do
     * not keep a closed screen alive. It is created in onCreate on the main thread, so every
     * message is handled there, and view and dialog calls are allowed.
     */
    static class MyHandler extends Handler{

        private WeakReference<ShakeActivity> mReference;
        ShakeActivity mActivity;

        public MyHandler(ShakeActivity activity){
            mReference = new WeakReference<ShakeActivity>(activity);
            if (mReference!=null){
                mActivity = mReference.get();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 界面已关闭时不再处理
            mActivity = mReference.get();
            if (mActivity == null || mActivity.isFinishing()) {
                return;
            }

            switch (msg.what){

                // Opens the panels: 300 ms vibration, the shake sound at full left and right
                // volume with no loop and normal rate, and the divider lines shown before the
                // panels slide apart.
                case START_SHAKE:
                    mActivity.mVibrator.vibrate( 300);
                    mActivity. mSoundPool.play(mActivity.mShakeAudio, 1, 1, 0, 0, 1);
                    mActivity.mTopLine.setVisibility(View.VISIBLE);
                    mActivity.mBottomLine.setVisibility(View.VISIBLE);

                    mActivity.startAnimation(false);

                    break;
                case AGAIN_SHAKE:
                    mActivity.mVibrator.vibrate( 300);

                    break;
                // At about 1000 ms the panels close again, and the points request is sent.
                case END_SHAKE:

                    mActivity.startAnimation(true);

                    mActivity.shakeIntegral();
                    break;

                case SHOW_RESULT:
                    // The object is the raw response body from shakeIntegral. For the success
                    // branch it must be JSON with code "success" and a data object holding points
                    // and lastNum. Any missing key or malformed body throws JSONException and
                    // falls through to the failure dialog below.
                    String callbackString = (String)msg.obj;
                    try{
                        JSONObject jsonObject = new JSONObject(callbackString);
                        if(jsonObject != null){

                            if(jsonObject.getString("code").equals("success")){

                                mActivity. mSoundPool.play(mActivity.mShakeMatchAudio, 1, 1, 0, 0, 1);

                                //提取摇到的积分与机会
                                JSONObject data = jsonObject.getJSONObject("data");
                                String points = data.getString("points");
                                String lastNum = data.getString("lastNum");

                                //弹出成功对话框
                                mActivity.mDialog = new Dialog(mActivity, R.style.TransparentDialog);
                                mActivity.mDialog.setCancelable(false);
                                View view = View.inflate(mActivity, R.layout.shake_dialog, null);
                                TextView integral_TextView  = (TextView)view.findViewById(R.id.integral);
                                TextView opportunity_TextView = (TextView)view.findViewById(R.id.opportunity);
                                TextView ok_TextView = (TextView)view.findViewById(R.id.ok);
                                integral_TextView.setText("获得"+points+"积分");
                                opportunity_TextView.setText("您今天还有"+lastNum+"次机会，加油!");
                                ok_TextView .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        mActivity.mDialog.dismiss();
                                        mActivity.isShake = false;
                                    }
                                });
                                mActivity.mDialog.setContentView(view);
                                Window dialogWindow = mActivity.mDialog.getWindow();
                                // The current attributes are written back unchanged. Only the
                                // centre gravity set here changes the dialog's position.
                                WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参值

                                dialogWindow.setGravity(Gravity.CENTER);
                                dialogWindow.setAttributes(lp);
                                mActivity.mDialog.show();

                            }else{
                                mActivity. mSoundPool.play(mActivity.mShakeNomatchAudio, 1, 1, 0, 0, 1);


                                //获取失败提示，弹出对话框并点击确认返回
                                mActivity.mDialog = new Dialog(mActivity, R.style.TransparentDialog);
                                mActivity.mDialog.setCancelable(true);
                                View view = View.inflate(mActivity, R.layout.shake_dialog, null);
                                TextView integral_TextView  = (TextView)view.findViewById(R.id.integral);
                                TextView opportunity_TextView = (TextView)view.findViewById(R.id.opportunity);
                                TextView ok_TextView = (TextView)view.findViewById(R.id.ok);
                                integral_TextView.setText("");
                                opportunity_TextView.setText("摇积分失败，请重试");
                                ok_TextView .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        mActivity.mDialog.dismiss();
                                        mActivity.isShake  = false;
                                    }
                                });
                                mActivity.mDialog.setContentView(view);
                                Window dialogWindow = mActivity.mDialog.getWindow();
                                WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参值

                                dialogWindow.setGravity(Gravity.CENTER);
                                dialogWindow.setAttributes(lp);
                                mActivity.mDialog.show();



                            }
                        }
                    }catch (JSONException e){
                        // Reached when the body is not valid JSON or lacks code, data, points or
                        // lastNum. It shows the same failure dialog as a non-success code.
                        mActivity. mSoundPool.play(mActivity.mShakeNomatchAudio, 1, 1, 0, 0, 1);

                        //获取失败提示，弹出对话框并点击确认返回
                        mActivity.mDialog = new Dialog(mActivity, R.style.TransparentDialog);
                        mActivity.mDialog.setCancelable(true);
                        View view = View.inflate(mActivity, R.layout.shake_dialog, null);
                        TextView integral_TextView  = (TextView)view.findViewById(R.id.integral);
                        TextView opportunity_TextView = (TextView)view.findViewById(R.id.opportunity);
                        TextView ok_TextView = (TextView)view.findViewById(R.id.ok);
                        integral_TextView.setText("");
                        opportunity_TextView.setText("摇积分失败，请重试");
                        ok_TextView .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                mActivity.mDialog.dismiss();
                                mActivity.isShake  = false;
                            }
                        });
                        mActivity.mDialog.setContentView(view);
                        Window dialogWindow = mActivity.mDialog.getWindow();
                        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参值

                        dialogWindow.setGravity(Gravity.CENTER);
                        dialogWindow.setAttributes(lp);
                        mActivity.mDialog.show();

                    }

                    break;

            }

        }
    }
    /**
     * The dialog currently shown. Each result replaces it, and the OK listeners dismiss whichever
     * dialog is stored here when they run.
     */
    Dialog mDialog;

    /**
     * 向上下移出屏幕
     * @param isBack 是否为动画复位效果
     */
    private void startAnimation(boolean isBack){

        // Offsets are fractions of each layout's own height. Opening (isBack false) moves the top
        // half from 0 up to -0.5 and the bottom half from 0 down to +0.5. Closing runs the same
        // values in reverse, back to 0.
        float f1;
        float f2;
        float t1;
        float t2;

        if(isBack){
            f1 = -0.5f;
            f2 = 0.0f;
            t1 = 0.5f;
            t2 = 0.0f;

        }else{
            f1 = 0.0f;
            f2 = -0.5f;
            t1 = 0.0f;
            t2 =  0.5f;

        }

        TranslateAnimation topAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, f1,
                Animation.RELATIVE_TO_SELF, f2);
        topAnimation.setDuration(200);
        // Fill-after keeps each half where the animation ends. Without it, the panels would jump
        // back before the closing animation.
        topAnimation.setFillAfter(true);
        TranslateAnimation bottomAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, t1,
                Animation.RELATIVE_TO_SELF, t2);
        bottomAnimation.setDuration(200);
        bottomAnimation.setFillAfter(true);
        // Only the closing animation hides the divider lines, and it does so once the bottom half
        // has settled after 200 ms.
        if(isBack){
            bottomAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mTopLine.setVisibility(View.GONE);
                    mBottomLine.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }


        mTopLayout.startAnimation(topAnimation);
        mBottomLayout.startAnimation(bottomAnimation);

    }

    /**
     * 摇一摇领取积分，向服务器提交用户id并把结果交给handler显示
     */
    public void shakeIntegral() {
       //判断是否已经登录
        if(!UserInfo.getInstance().getLoginState()){
            // Not being logged in ends the sequence without a request. isShake is cleared here so
            // the user can shake again.
            isShake = false;
            Toast.makeText(ShakeActivity.this,"请先登录",Toast.LENGTH_SHORT).show();
            return ;
        }
        // The request posts only user_id to the shake path on the configured server.
        String UrlPath = "http://" + ServerInfo.serviceIP + ServerInfo.shake;
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", UserInfo.getInstance().getUserID());
        OkHttpUtils.post(UrlPath, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                isShake = false;
                runOnUiThread(() -> Toast.makeText(ShakeActivity.this, "error : " + e.toString(), Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.isSuccessful()) {

                    Message msg = Message.obtain();
                    msg.what = SHOW_RESULT;
                    // The body can be read only once, so it is read here as a string and handed to
                    // the handler. isShake stays set until the dialog's OK button is pressed.
                    msg.obj = response.body().string();
                    mHandler.sendMessage(msg);

                } else {
                    // A non-2xx status clears isShake at once and shows the body text as an error
                    // instead of opening a dialog.
                    isShake = false;

                    String error = "error : " + response.body().string();
                    runOnUiThread(() -> Toast.makeText(ShakeActivity.this, error, Toast.LENGTH_SHORT).show());
                }
            }
        });
    }


}
