/*
 * Keeps one MediaPlayer alive inside an Android service and plays a list of ProgramInfo entries,
 * always loading the entry whose isPlaying flag is set. Bound clients get MyBinder, which loads
 * the list, steps back or forward according to playOrder, sorts by click count and runs a sleep
 * timer thread that stops the player when its countdown ends. Every track change follows the same
 * steps: reset the player, register the service as completion, error and buffering listener plus
 * any stored prepared listener, set the source from the flagged entry, then call prepareAsync.
 * onCompletion advances the same way next() does, and other code reaches the running instance
 * through the static getInstance().
 */
package com.cylario.software.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.cylario.software.entity.ProgramInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

/**
 * Handles the completion, buffering and error callbacks itself, so each reload registers
 * MusicService.this on the player.
 */
public class MusicService extends Service implements OnCompletionListener, OnBufferingUpdateListener,
        OnErrorListener {
    public static final String TAG = "MusicService";
    public static final String ACTION_NAME = "action_name";
    public static final String URL = "url";
    /**
     * Values for the ACTION_NAME extra: startPlayMusic and startService send ACTION_START, and
     * ACTION_INVALID is the fallback returned when the extra is missing.
     */
    public static final int ACTION_START = 0;
    public static final int ACTION_PLAY = 1;
    public static final int ACTION_PAUSE = 2;
    public static final int ACTION_STOP = 3;
    public static final int ACTION_INVALID = 4;
    /**
     * playOrder modes: PLAY_CIRCLE reloads the current entry, PLAY_ORDER steps to the neighbouring
     * index and wraps around, and PLAY_RANDOM picks any index, possibly the current one.
     */
    public static final int PLAY_CIRCLE = 0;
    public static final int PLAY_ORDER = 1;
    public static final int PLAY_RANDOM = 2;
    /**
     * Set by the timer thread while its loop runs; setTimerLevel reads it to choose between only
     * resetting remainTime and starting a new timer thread.
     */
    private boolean timerIsRuning = false;
    private int playOrder = PLAY_CIRCLE;
    /**
     * sequence values: POSITIVE sorts by ascending click count and INVERTED by descending, applied
     * only when setPlayOrder runs.
     */
    public static final int INVERTED = 0;
    public static final int POSITIVE = 1;
    private int sequence = POSITIVE;
    /**
     * Sleep timer length in minutes, as passed to setTimerLevel; 0 means off and ends the timer
     * loop at its next check.
     */
    private int timerLevel;
    /**
     * Seconds left on the sleep timer, counted down by the timer thread and reset by
     * setTimerLevel.
     */
    private int remainTime;
    /**
     * Shared play queue: the binder methods and onCompletion move the isPlaying flag between
     * entries and load the flagged entry's URL, so it must be set through setProgramList before
     * any stepping, sorting or lookup.
     */
    private ArrayList<ProgramInfo> programInfos;
    /**
     * Sleep timer body, run on its own thread; it reads the timerLevel and remainTime fields on
     * each pass, so setTimerLevel can extend or cancel a running countdown without starting
     * another thread.
     */
    private Runnable timerRunabel = new Runnable() {

        @Override
        public void run() {
            int timeRemain;
            // Checked once per second, so setting timerLevel to 0 ends the countdown within about
            // a second without stopping the player.
            while (timerLevel != 0) {
                timerIsRuning = true;
                // Because of the pre-decrement, the stop comes after remainTime - 1 sleeps: with
                // remainTime 600 (level 10) it sleeps 599 times and stops when the count reaches
                // 0.
                timeRemain = --remainTime;
                if (timeRemain != 0) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Stops rather than pauses, then leaves the loop; resuming needs a new source
                    // loaded through the binder or a restart from the prepared state.
                    mediaPlayer.stop();
                    break;
                }
            }
            // Cleared on both exits, cancellation and expiry, so the next setTimerLevel call with
            // a non-zero level starts a fresh thread.
            timerIsRuning = false;

        }
    };

    /**
     * Returns the instance published in onCreate, or null before creation and after onDestroy;
     * MyReceiver relies on that null to skip pausing.
     */
    public static MusicService getInstance() {
        return sService;
    }

    private static MusicService sService;

    /**
     * Returned to bound clients by onBind; its methods act directly on the service's player, queue
     * and timer fields, so they share state with onCompletion and the timer thread.
     */
    public class MyBinder extends Binder {
        /**
         * Returns the live player object itself, so clients can control playback directly; it is
         * null after onDestroy.
         */
        public MediaPlayer getMediaPlayer() {
            return mediaPlayer;
        }

        public int getTimerLevel() {
            return timerLevel;
        }

        /**
         * Remaining sleep time in seconds, not minutes.
         */
        public int getTimeRemain() {
            return remainTime;
        }

        /**
         * Level is in minutes; only 10, 20, 30, 60 and 90 set remainTime to level times 60 (for
         * example 30 gives 1800 seconds), and any other non-zero level keeps the previous
         * remainTime.
         */
        public void setTimerLevel(int level) {
            timerLevel = level;
            // Zero clears the running flag at once; the timer thread sees timerLevel 0 and exits
            // at its next loop check.
            if (timerLevel == 0) {
                timerIsRuning = false;
            } else {
                // A running timer already reads remainTime every second, so only the count is
                // replaced and no second thread is started.
                if (timerIsRuning) {
                    if (level == 10) {
                        remainTime = 10 * 60;
                    } else if (level == 20) {
                        remainTime = 20 * 60;
                    } else if (level == 30) {
                        remainTime = 30 * 60;
                    } else if (level == 60) {
                        remainTime = 60 * 60;
                    } else if (level == 90) {
                        remainTime = 90 * 60;
                    }
                } else {
                    if (level == 10) {
                        remainTime = 10 * 60;
                    } else if (level == 20) {
                        remainTime = 20 * 60;
                    } else if (level == 30) {
                        remainTime = 30 * 60;
                    } else if (level == 60) {
                        remainTime = 60 * 60;
                    } else if (level == 90) {
                        remainTime = 90 * 60;
                    }
                    // The thread starts after remainTime is set, so its first decrement works on
                    // the new value.
                    new Thread(timerRunabel).start();
                }
            }
        }

        /**
         * 获取节目列表
         *
         */
        public ArrayList<ProgramInfo> getProgramList() {
            return programInfos;
        }

        /**
         * 更新节目列表 并初始播放一个节目
         */
        public void setProgramList(ArrayList<ProgramInfo> list) throws IllegalArgumentException, SecurityException,
                IllegalStateException, IOException {
            // Replaces the queue and at once loads the first entry whose isPlaying() is true; if
            // no entry is flagged, no source is set before prepareAsync.
            programInfos = list;
            // reset() returns the player to its Idle state, the only state in which setDataSource
            // is accepted, so it must come first whatever the player was doing.
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(MusicService.this);
            // The prepared listener is optional; without one the player gets prepared but nothing
            // here starts playback.
            if (preparedListenner != null) {
                mediaPlayer.setOnPreparedListener(preparedListenner);
            }
            mediaPlayer.setOnErrorListener(MusicService.this);
            mediaPlayer.setOnBufferingUpdateListener(MusicService.this);
            for (int i = 0; i < list.size(); i++) {
                ProgramInfo pi = list.get(i);
                if (pi.isPlaying()) {
                    mediaPlayer.setDataSource(pi.getProgramUrl());
                    break;
                }
            }
            // Prepares in the background, so playback can begin only after the prepared callback
            // fires.
            mediaPlayer.prepareAsync();
            // Announces the track change with a broadcast so components registered for this action
            // can refresh.
            Intent it = new Intent("cylario.broadcast.audioplayer");
            sendBroadcast(it);
        }

        /**
         * Stores the mode, then re-sorts the queue by click count in the direction of the current
         * sequence; the isPlaying flags move with their entries, so the playing program stays
         * flagged but its index can change.
         */
        public void setPlayOrder(int playOrder) {
            MusicService.this.playOrder = playOrder;
            // The direction comes from sequence, so setSequence must be called before setPlayOrder
            // for a new direction to take effect; programInfos must already be set.
            if (sequence == POSITIVE) {
                Collections.sort(programInfos, new SortPositive());
            } else {
                Collections.sort(programInfos, new SortInverted());
            }
        }

        public int getPlayOrder() {
            return playOrder;
        }

        /**
         * Only stores the direction; the queue is not re-sorted until setPlayOrder runs.
         */
        public void setSequence(int sequence) {
            MusicService.this.sequence = sequence;
        }

        public int getSequence() {
            return sequence;
        }

        /**
         * 设置播放队列中上一个节目播放
         */
        public void previous() {
            // PLAY_CIRCLE does not move the flag; it reloads the flagged entry from the start.
            if (playOrder == PLAY_CIRCLE) {
                try {
                    mediaPlayer.reset();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setOnCompletionListener(MusicService.this);
                    if (preparedListenner != null) {
                        mediaPlayer.setOnPreparedListener(preparedListenner);
                    }
                    mediaPlayer.setOnErrorListener(MusicService.this);
                    mediaPlayer.setOnBufferingUpdateListener(MusicService.this);
                    for (int i = 0; i < programInfos.size(); i++) {
                        ProgramInfo pi = programInfos.get(i);
                        if (pi.isPlaying()) {
                            mediaPlayer.setDataSource(pi.getProgramUrl());
                            break;
                        }
                    }
                    mediaPlayer.prepareAsync();
                } catch (Exception e) {
                    // Errors are printed and swallowed, so previous() never throws and the
                    // broadcast below is still sent.
                    e.printStackTrace();
                }

            } else if (playOrder == PLAY_ORDER) {
                try {
                    mediaPlayer.reset();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setOnCompletionListener(MusicService.this);
                    if (preparedListenner != null) {
                        mediaPlayer.setOnPreparedListener(preparedListenner);
                    }
                    mediaPlayer.setOnErrorListener(MusicService.this);
                    mediaPlayer.setOnBufferingUpdateListener(MusicService.this);
                    // Moves the flag one index back and wraps: with 4 entries, index 2 goes to 1
                    // and index 0 goes to 3; the break ends the search after one move.
                    for (int i = 0; i < programInfos.size(); i++) {
                        ProgramInfo pi = programInfos.get(i);
                        if (pi.isPlaying()) {
                            // 改变了播放的位置了
                            pi.setPlaying(false);
                            // 如果当前播放的歌曲索引是0，选最后一个
                            if (i == 0) {
                                // 改变播放状态
                                programInfos.get(programInfos.size() - 1).setPlaying(true);
                                // 数据源改变
                                mediaPlayer.setDataSource(programInfos.get(programInfos.size() - 1).getProgramUrl());
                                break;
                            } else {
                                // 否则播放前一个歌曲
                                // 改变播放状态
                                programInfos.get(i - 1).setPlaying(true);
                                // 数据源改变
                                mediaPlayer.setDataSource(programInfos.get(i - 1).getProgramUrl());
                                break;
                            }
                        }
                    }
                    mediaPlayer.prepareAsync();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    mediaPlayer.reset();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setOnCompletionListener(MusicService.this);
                    if (preparedListenner != null) {
                        mediaPlayer.setOnPreparedListener(preparedListenner);
                    }
                    mediaPlayer.setOnErrorListener(MusicService.this);
                    mediaPlayer.setOnBufferingUpdateListener(MusicService.this);
                    for (int i = 0; i < programInfos.size(); i++) {
                        ProgramInfo pi = programInfos.get(i);
                        if (pi.isPlaying()) {
                            pi.setPlaying(false);
                            Random random = new Random();
                            // nextInt(size) returns 0 to size - 1 and may hit the current index,
                            // in which case the same entry is cleared, flagged again and reloaded
                            // from the start.
                            int randomPostion = random.nextInt(programInfos.size());
                            programInfos.get(randomPostion).setPlaying(true);
                            mediaPlayer.setDataSource(programInfos.get(randomPostion).getProgramUrl());
                            break;
                        }
                    }
                    mediaPlayer.prepareAsync();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Intent it = new Intent("cylario.broadcast.audioplayer");
            sendBroadcast(it);
        }

        /**
         * 设置播放队列中下一个节目播放
         */
        public void next() {
            // As in previous(), PLAY_CIRCLE replays the flagged entry, so both skip actions
            // restart the current program in this mode.
            if (playOrder == PLAY_CIRCLE) {
                try {
                    mediaPlayer.reset();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setOnCompletionListener(MusicService.this);
                    if (preparedListenner != null) {
                        mediaPlayer.setOnPreparedListener(preparedListenner);
                    }
                    mediaPlayer.setOnErrorListener(MusicService.this);
                    mediaPlayer.setOnBufferingUpdateListener(MusicService.this);
                    for (int i = 0; i < programInfos.size(); i++) {
                        ProgramInfo pi = programInfos.get(i);
                        if (pi.isPlaying()) {
                            mediaPlayer.setDataSource(pi.getProgramUrl());
                            break;
                        }
                    }
                    mediaPlayer.prepareAsync();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (playOrder == PLAY_ORDER) {
                try {
                    mediaPlayer.reset();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setOnCompletionListener(MusicService.this);
                    if (preparedListenner != null) {
                        mediaPlayer.setOnPreparedListener(preparedListenner);
                    }
                    mediaPlayer.setOnErrorListener(MusicService.this);
                    mediaPlayer.setOnBufferingUpdateListener(MusicService.this);
                    // The break after moving the flag is required here: without it the loop would
                    // reach index i + 1, find it flagged and advance again through the rest of the
                    // list.
                    for (int i = 0; i < programInfos.size(); i++) {
                        ProgramInfo pi = programInfos.get(i);
                        if (pi.isPlaying()) {
                            // 改变了播放的位置了
                            pi.setPlaying(false);
                            // 如果当前播放的歌曲索引是列表长度-1
                            if (i == programInfos.size() - 1) {
                                // 改变播放状态
                                programInfos.get(0).setPlaying(true);
                                // 数据源改变
                                mediaPlayer.setDataSource(programInfos.get(0).getProgramUrl());
                                break;
                            } else {
                                // 否则播放下一个歌曲
                                // 改变播放状态
                                programInfos.get(i + 1).setPlaying(true);
                                // 数据源改变
                                mediaPlayer.setDataSource(programInfos.get(i + 1).getProgramUrl());
                                break;
                            }
                        }
                    }
                    mediaPlayer.prepareAsync();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    mediaPlayer.reset();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setOnCompletionListener(MusicService.this);
                    if (preparedListenner != null) {
                        mediaPlayer.setOnPreparedListener(preparedListenner);
                    }
                    mediaPlayer.setOnErrorListener(MusicService.this);
                    mediaPlayer.setOnBufferingUpdateListener(MusicService.this);
                    for (int i = 0; i < programInfos.size(); i++) {
                        ProgramInfo pi = programInfos.get(i);
                        if (pi.isPlaying()) {
                            pi.setPlaying(false);
                            Random random = new Random();
                            // Same random pick as in previous(), so in this mode previous and next
                            // behave the same way.
                            int randomPostion = random.nextInt(programInfos.size());
                            programInfos.get(randomPostion).setPlaying(true);
                            mediaPlayer.setDataSource(programInfos.get(randomPostion).getProgramUrl());
                            break;
                        }
                    }
                    mediaPlayer.prepareAsync();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Intent it = new Intent("cylario.broadcast.audioplayer");
            sendBroadcast(it);
        }

        /**
         * 获取当前播放的节目信息
         *
         */
        public ProgramInfo getPlayingProgram() {
            // Returns the first flagged entry in list order, or null for an empty list or when no
            // entry is flagged; programInfos must be non-null.
            for (int i = 0; i < programInfos.size(); i++) {
                ProgramInfo pi = programInfos.get(i);
                if (pi.isPlaying()) {
                    return pi;
                }
            }
            return null;
        }

        /**
         * 设置准备完成监听器
         *
         */
        public void setOnPreparedListenner(OnPreparedListener l) {
            // Stored, not applied at once; it reaches the player on the next reset-and-load,
            // whether that comes from setProgramList, previous, next, setDataSource or
            // onCompletion.
            preparedListenner = l;
        }

        /**
         * Plays any path outside the queue: no isPlaying flag changes and no broadcast is sent, so
         * getPlayingProgram still reports the queue entry, and onCompletion later steps from that
         * flag.
         */
        public void setDataSource(String path) throws IllegalArgumentException, SecurityException,
                IllegalStateException, IOException {
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(MusicService.this);
            if (preparedListenner != null) {
                mediaPlayer.setOnPreparedListener(preparedListenner);
            }
            mediaPlayer.setOnErrorListener(MusicService.this);
            mediaPlayer.setOnBufferingUpdateListener(MusicService.this);
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();

        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * A player set before onCreate is kept, since onCreate creates one only when the field is
     * null.
     */
    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    private MediaPlayer mediaPlayer;
    /**
     * Kept so it can be registered again after each reset; null until a client calls
     * setOnPreparedListenner.
     */
    private OnPreparedListener preparedListenner;

    /**
     * One binder per service instance, handed out on every bind.
     */
    private MyBinder mBinder = new MyBinder();

    public interface UpdateUI {
        void onUpdatePlayProgress();

        void onUpdateOtherUI();
    }

    @Override
    public void onCreate() {
        // 初始化音乐资源
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        // Published after the player exists, so a non-null getInstance() comes with a player until
        // onDestroy.
        sService = this;
        super.onCreate();
    }

    /**
     * 每次通过startService()方法启动Service时都会被回调。
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand() executed");
        // A sticky service restarted after its process was killed gets a null intent.
        Bundle bundle = intent == null ? null : intent.getExtras();
        // Only intents carrying ACTION_NAME, as built by startPlayMusic and startService, get
        // START_STICKY here; others fall back to the default Service result.
        if (null != bundle && bundle.containsKey(ACTION_NAME)) {
            switch (intent.getIntExtra(ACTION_NAME, ACTION_INVALID)) {

            }

        } else {
            return super.onStartCommand(intent, flags, startId);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // 不要忘记销毁播放器，不然引用一直被占用
        mediaPlayer.release();
        // Nulled after release so getMediaPlayer() returns null and MyReceiver's null check skips
        // the released player.
        mediaPlayer = null;
        // Ends a running sleep timer, so it does not stop the released player.
        timerLevel = 0;
        sService = null;
        super.onDestroy();
        Log.d(TAG, "onDestroy() executed");
    }

    /**
     * Descending by click count parsed as int: counts 7 and 3 give -1, so 7 sorts first; a
     * non-numeric count makes parseInt throw NumberFormatException out of the sort.
     */
    class SortInverted implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            ProgramInfo s1 = (ProgramInfo) o1;
            ProgramInfo s2 = (ProgramInfo) o2;
            return Integer.parseInt(s1.getProgramClickTimes()) > Integer.parseInt(s2.getProgramClickTimes()) ? -1
                    : (Integer.parseInt(s1.getProgramClickTimes()) < Integer.parseInt(s2.getProgramClickTimes()) ? 1
                    : 0);
        }

    }

    /**
     * Ascending counterpart: counts 3 and 7 give -1, so 3 sorts first; equal counts give 0, and
     * Collections.sort keeps such entries in their existing order.
     */
    class SortPositive implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            ProgramInfo s1 = (ProgramInfo) o1;
            ProgramInfo s2 = (ProgramInfo) o2;
            return Integer.parseInt(s1.getProgramClickTimes()) > Integer.parseInt(s2.getProgramClickTimes()) ? 1
                    : (Integer.parseInt(s1.getProgramClickTimes()) < Integer.parseInt(s2.getProgramClickTimes()) ? -1
                    : 0);

        }

    }

    /*
     * 通过bindService()方法启动Service时被回调。
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same MyBinder, through which clients reach the player, queue and
        // timer.
        return mBinder;
    }

    /**
     * 通过startService方式开始播放音乐
     *
     * @param url
     */
    public static void startPlayMusic(final Context context, String url) {
        // Calls startService on every use, so onStartCommand runs again even if the service is
        // already up; the URL travels as the URL extra.
        Intent intent = new Intent(context, MusicService.class);
        intent.putExtra(ACTION_NAME, ACTION_START);
        intent.putExtra(URL, url); // url
        context.startService(intent);
    }

    /**
     * 服务未运行时启动服务
     */
    public static void startService(final Context context) {
        // Checks the static instance first, so a running service gets no extra start command.
        if (sService == null) {
            Intent service = new Intent(context, MusicService.class);
            service.putExtra(ACTION_NAME, ACTION_START);
            context.startService(service);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer player, int percent) {
    }

    // 当音乐播放器播放完资源时回调的方法
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Runs when the current source ends and mirrors next(): PLAY_CIRCLE reloads the same entry
        // for endless repeat, PLAY_ORDER advances and wraps from last to first, and PLAY_RANDOM
        // picks any index.
        if (playOrder == PLAY_CIRCLE) {
            try {
                mp.reset();
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mp.setOnCompletionListener(MusicService.this);
                if (preparedListenner != null) {
                    mediaPlayer.setOnPreparedListener(preparedListenner);
                }
                mp.setOnErrorListener(MusicService.this);
                mp.setOnBufferingUpdateListener(MusicService.this);
                for (int i = 0; i < programInfos.size(); i++) {
                    ProgramInfo pi = programInfos.get(i);
                    if (pi.isPlaying()) {
                        mediaPlayer.setDataSource(pi.getProgramUrl());
                        break;
                    }
                }
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (playOrder == PLAY_ORDER) {
            try {
                mp.reset();
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mp.setOnCompletionListener(MusicService.this);
                if (preparedListenner != null) {
                    mediaPlayer.setOnPreparedListener(preparedListenner);
                }
                mp.setOnErrorListener(MusicService.this);
                mp.setOnBufferingUpdateListener(MusicService.this);
                // With 3 entries and index 2 flagged, the flag moves to index 0; the break keeps
                // the loop from advancing the flag a second time.
                for (int i = 0; i < programInfos.size(); i++) {
                    ProgramInfo pi = programInfos.get(i);
                    if (pi.isPlaying()) {
                        // 改变了播放的位置了
                        pi.setPlaying(false);
                        // 如果当前播放的歌曲索引是列表长度-1
                        if (i == programInfos.size() - 1) {
                            // 改变播放状态
                            programInfos.get(0).setPlaying(true);
                            // 数据源改变
                            mediaPlayer.setDataSource(programInfos.get(0).getProgramUrl());
                            break;
                        } else {
                            // 否则播放下一个歌曲
                            // 改变播放状态
                            programInfos.get(i + 1).setPlaying(true);
                            // 数据源改变
                            mediaPlayer.setDataSource(programInfos.get(i + 1).getProgramUrl());
                            break;
                        }
                    }
                }
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                mp.reset();
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mp.setOnCompletionListener(MusicService.this);
                if (preparedListenner != null) {
                    mediaPlayer.setOnPreparedListener(preparedListenner);
                }
                mp.setOnErrorListener(MusicService.this);
                mp.setOnBufferingUpdateListener(MusicService.this);
                for (int i = 0; i < programInfos.size(); i++) {
                    ProgramInfo pi = programInfos.get(i);
                    if (pi.isPlaying()) {
                        pi.setPlaying(false);
                        Random random = new Random();
                        int randomPostion = random.nextInt(programInfos.size());
                        programInfos.get(randomPostion).setPlaying(true);
                        mediaPlayer.setDataSource(programInfos.get(randomPostion).getProgramUrl());
                        break;
                    }
                }
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent it = new Intent("cylario.broadcast.audioplayer");
        sendBroadcast(it);
    }

    /**
     * Returning false reports the error as unhandled, which makes MediaPlayer call onCompletion,
     * so a failed source is followed by the usual advance for the current playOrder.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

}
