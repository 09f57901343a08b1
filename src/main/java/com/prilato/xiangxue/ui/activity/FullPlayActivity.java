/*
 * Plays a cached lesson video full screen from the path in the serializable "cacheDbBean" intent
 * extra, with FullContralPlayView driving a VideoView and its control FrameLayout. Playback events
 * from that control view feed progress reports through RequestUtil: pause, completion, back and
 * error each send a position, while start begins a timer that samples the position every 30
 * seconds. After setup the activity takes audio focus, pauses on a permanent loss and resumes only
 * if that loss caused the pause. onDestroy releases focus and cancels the timer.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.prilato.xiangxue.Interface.OnVideoStateChangeListener;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.db.CacheDbBean;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.weight.FullContralPlayView;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;

import widget.VideoView;

public class FullPlayActivity extends BaseActivity implements AudioManager.OnAudioFocusChangeListener{

    /**
     * Read once in initView, which assumes the extra is present, since it calls getM3u8Path on it
     * straight away.
     */
    private CacheDbBean cacheDbBean;

    private VideoView videoView;
    private FullContralPlayView contralPlayView;
    private FrameLayout controlFL;

    private Timer playPositionTimer;//播放进度定时任务
    private String currLessonId;//当前播放的lessonId
    private int currPosition;//当前播放的进度

    @Override
    public int getLayoutRes() {
        return R.layout.activity_full_play;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    protected void initStatusBar() {

    }
    @Override
    protected void onLoginResult(boolean loginSoccess) {

    }

    @Override
    public void initView(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The caller must put the lesson under the key "cacheDbBean"; its m3u8 path feeds the
        // video view, and the same bean goes to the control view below.
        cacheDbBean = (CacheDbBean)getIntent().getSerializableExtra("cacheDbBean");

        videoView = (VideoView)findViewById(R.id.videoView);
        controlFL = (FrameLayout)findViewById(R.id.controlFL);
        videoView.setVideoPath(cacheDbBean.getM3u8Path());

        // Built after the path is set, so the control view receives a video view that already has
        // its source.
        contralPlayView = new FullContralPlayView(getActivity(),videoView,controlFL, cacheDbBean);


        contralPlayView.setOnPlayStateChangeListener(new OnVideoStateChangeListener() {
            @Override
            public void onPause(int currPosition, String lessonId) {
                // Pause, completion and back report the position and lesson id passed in by the
                // control view, not the sampled fields.
                RequestUtil.reportPlayProgress(getActivity(),lessonId,currPosition);
            }

            @Override
            public void onStart(int currPosition, String lessonId) {
                currLessonId = lessonId;
                startRecordPlayPosition();
            }

            @Override
            public void onCompletion(int currPosition, String lessonId) {
                //播放完毕，上报播放进度
                RequestUtil.reportPlayProgress(getActivity(),lessonId,currPosition);
            }

            @Override
            public void onBack(int currPosition, String lessonId) {
                // finish() only schedules the close, so the progress report on the next line still
                // runs.
                finish();
                RequestUtil.reportPlayProgress(getActivity(),lessonId,currPosition);
            }

            @Override
            public void onError(IMediaPlayer mp, int what, int extra) {
                // Error reports the fields instead of arguments: the lesson id from the last
                // onStart and the position from the last timer tick. An error before any start
                // gives a null id, and one within the first 30 s gives 0.
                RequestUtil.reportPlayProgress(getActivity(),currLessonId,currPosition);
            }
        });
        requestAudioFocus();
    }

    /**
     * 开始每30s记录播放进度
     */
    private void startRecordPlayPosition(){
        // Drops any earlier timer so that repeated onStart calls, such as resuming after a pause,
        // never leave two timers ticking.
        if(playPositionTimer!=null){
            playPositionTimer.cancel();
            playPositionTimer = null;
        }
        playPositionTimer = new Timer();
        // The first run comes 30000 ms after the call and then every 30000 ms; TimerTask runs on
        // the Timer's own thread, so reading the VideoView is posted to the UI thread.
        playPositionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(getActivity()!=null){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            currPosition = videoView.getCurrentPosition();
                            LogUtils.e(TAG,"currPosition="+currPosition);
                        }
                    });
                }
            }
        },30000,30000);
    }

    @Override
    public void initEvent() {

    }
    /**
     * Set only when focus loss paused a video that was playing, so regaining focus does not
     * restart a video the user paused.
     */
    private boolean isPauseForFocusLoss;
    @Override
    public void onAudioFocusChange(int focusChange) {
        // 音频焦点变化时触发此回调
            /*
            * 焦点丢失时暂停播放，重新获得焦点时恢复播放
            * */
        LogUtils.e("print","focusChange="+focusChange);
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                //已获得焦点
                if (contralPlayView != null) {
                    if (!videoView.isPlaying() && isPauseForFocusLoss) {
                        contralPlayView.start();
                    }
                }
                isPauseForFocusLoss = false;
                break;
            // Only permanent loss is handled; transient loss codes match no case and leave
            // playback unchanged.
            case AudioManager.AUDIOFOCUS_LOSS:
                //焦点丢失，暂停播放
                if (contralPlayView != null && videoView.isPlaying()) {
                    contralPlayView.pause();
                    isPauseForFocusLoss = true;
                }
                break;
        }

    }


    private AudioManager audioManager;
    /**
     * 申请焦点
     */
    private void requestAudioFocus() {
        //申请焦点
        LogUtils.e(TAG,"requestAudioFocus...");
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        // Asks for lasting focus on the music stream with this activity as the listener, so
        // onAudioFocusChange gets later changes.
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * 释放焦点
     */
    private void abandonAudioFocus() {
        LogUtils.e(TAG,"abandonAudioFocus...");
        // Fetched lazily in case focus was never requested and the manager is still unset.
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }

        audioManager.abandonAudioFocus(this);
    }

    @Override
    public void chanageBar() {

    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        abandonAudioFocus();
        // Stops the periodic task so it no longer posts position reads for a destroyed activity.
        if(playPositionTimer!=null){
            playPositionTimer.cancel();
            playPositionTimer = null;
        }
    }
}
