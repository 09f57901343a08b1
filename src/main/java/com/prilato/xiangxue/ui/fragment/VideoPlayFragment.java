/*
 * Plays one video in a VideoView, with a cover image, a control bar that hides itself, a
 * percent-based seek bar and horizontal swipe seeking. A caller supplies the cover and source
 * through setCoverIv and setVideoPath. The play button then calls startPlay, which loads the
 * source and starts a once-a-second timer that copies the playback position into the labels and
 * the seek bar. onPrepared starts playback and records whether the frame is wider than tall, which
 * changePlayVideo uses to size the view. User actions go through hasHandle, which restarts a
 * 5-second timer that hides the controls while the video is playing.
 */
package com.prilato.xiangxue.ui.fragment;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.event.OnOutScreenEvent;
import com.prilato.xiangxue.event.OnScreenEvent;
import com.prilato.xiangxue.util.ImageUtil;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.MyImageLoader;
import com.prilato.xiangxue.util.Util;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频播放框
 */
public class VideoPlayFragment extends  BaseFragment implements View.OnClickListener, View.OnTouchListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {
    private static final String TAG = "VideoPlayFragment";
    private ImageView coverIv;//默认的封面缩略图
    private VideoView videoView;//视频播放框
    private LinearLayout controlView;//控制面板
    private ImageView playOrPauseIv;//播放和暂停
    private SeekBar progressSeekBar;//滚动条
    private TextView currTimeTv;  //当前时间
    private TextView allTimeTv;  //总时间
    private ImageView screenIv;//竖屏，切换为横屏
    private ImageView outScreenIv; //横屏，退出横屏
    private View screen_control; //屏幕触摸控制层

    private LinearLayout seekLayout;//前进和后退显示框
    private TextView seekTimeTv;//中间的显示时间
    private TextView durationTv;//总时间
    private ImageView currStateIv;//前进或后退

    /**
     * Replaced on every startGetProgress call and cancelled in onDestroyView; its own task also
     * cancels and clears it once the activity or view is gone.
     */
    private Timer progressTimer;//更新进度的线程
    /**
     * One-shot 5-second timer; resetHideContorLayouTime cancels the previous one first, so at most
     * one is pending.
     */
    private Timer resetTimer;//重置隐藏控制面板的线程

    /**
     * X coordinates in view pixels: down_x stays fixed for the whole gesture, while last_seek_x
     * moves forward after each 15-second step.
     */
    private float down_x;//第一次按下时的位置
    private float last_seek_x;//上一次SEEK的位置

    /**
     * During a swipe this holds the target position in ms, clamped to 0..duration, and it is
     * applied only on ACTION_UP.
     */
    private int currentPosition;//当前播放时间
    private int duration;//总的播放时间

    private ProgressBar loadprogress;//加载进度显示
    private String coverPath;//预览大图路径
    private boolean isShow = true;//控制面板是否显示
    private boolean hasSeek = false;//记录是否执行了前进或后退操作
    private boolean userTouch = false;//用户是否在拖动进度条
    /**
     * True until the first play press that has a source, and set true again by onCompletion, so
     * the next press reloads the source through startPlay.
     */
    private boolean isStartPlay = true;//是否开始播放
    private String videoPath;//视频路径
    /**
     * Set only by setVideoPath; it gates swipe gestures and showContralView.
     */
    private boolean canPlay = false;//是否可播放
    /**
     * Defaults to true until onPrepared measures the real frame size.
     */
    private boolean isLand = true;//视频内容是横屏还是竖屏

    /**
     * Saved by onPause and read by onResume to restore playback.
     */
    private boolean isPlaying = false;//暂停前是否正在播放
    private int playPosition = 0;//暂停时的播放位置

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_play;
    }

    @Override
    protected void initViews() {
        coverIv = (ImageView) root.findViewById(R.id.coverIv);
        videoView = (VideoView) root.findViewById(R.id.videoView);
        controlView = (LinearLayout) root.findViewById(R.id.controlView);
        playOrPauseIv = (ImageView) root.findViewById(R.id.playOrPauseIv);
        progressSeekBar = (SeekBar) root.findViewById(R.id.progressSeekBar);
        currTimeTv = (TextView) root.findViewById(R.id.currTimeTv);
        allTimeTv = (TextView) root.findViewById(R.id.allTimeTv);
        screenIv = (ImageView) root.findViewById(R.id.screenIv);
        outScreenIv = (ImageView) root.findViewById(R.id.outScreenIv);
        screen_control = root.findViewById(R.id.screen_control);

        seekLayout = (LinearLayout) root.findViewById(R.id.seekLayout);
        currStateIv = (ImageView) root.findViewById(R.id.currStateIv);
        seekTimeTv = (TextView) root.findViewById(R.id.seekTimeTv);
        durationTv = (TextView) root.findViewById(R.id.durationTv);
        loadprogress = (ProgressBar) root.findViewById(R.id.loadprogress);

        playOrPauseIv.setOnClickListener(this);
        screenIv.setOnClickListener(this);
        outScreenIv.setOnClickListener(this);
    }

    @Override
    protected void initEvents() {
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnPreparedListener(this);
        screen_control.setOnClickListener(this);
        screen_control.setOnTouchListener(this);
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && videoView != null) {
                    hasHandle();
                    int total = videoView.getDuration();
                    // Assumes a seek bar maximum of 100, matching the percent written by the
                    // progress timer; e.g. progress 40 of a 120000 ms video seeks to 48000 ms.
                    int currPosition = (int) (total * (progress * 1.0 / 100.0));
                    videoView.seekTo(currPosition);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While this is set the progress timer leaves the thumb alone, so it does not jump
                // back under the finger.
                userTouch = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                userTouch = false;
            }
        });
    }

    @Override
    protected void initData() {

    }

    /**
     * 设置封面路径
     *
     * @param url 封面路径
     */
    public void setCoverIv(String url) {
        this.coverPath = url;
        if (coverIv != null) {
            MyImageLoader.loadImage(coverPath, coverIv, ImageUtil.getDefaultOptions());
        }
    }

    /**
     * @param isScreen 是否横屏展示
     *                 更改布局大小，按比例
     */
    public void changePlayVideo(boolean isScreen) {
        RelativeLayout.LayoutParams params;
        // The measured orientation decides which side fills the parent; the other side wraps the
        // content.
        if (isLand) {
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        if (isScreen) {
            screenIv.setVisibility(View.GONE);
            outScreenIv.setVisibility(View.VISIBLE);
        } else {//竖屏模式
            // In windowed mode the height is forced to 16:9 of the screen width; e.g. 1080 px
            // gives 1080*9/16 = 607.5, truncated to 607.
            params.height = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 9.0 / 16.0);
            screenIv.setVisibility(View.VISIBLE);
            outScreenIv.setVisibility(View.GONE);
        }
        videoView.setLayoutParams(params);
    }

    /**
     * 开始更新进度
     */
    private void startGetProgress() {
        // The old timer is cancelled before it is replaced, so only one update task runs.
        if (progressTimer == null) {
            progressTimer = new Timer();
        } else {
            progressTimer.cancel();
            progressTimer = new Timer();
        }
        // Runs after 1 s and then every 1 s on the timer thread; the view work is posted to the UI
        // thread.
        progressTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (getActivity() == null || videoView == null) {
                    progressTimer.cancel();
                    progressTimer = null;
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (videoView.isPlaying()) {
                                int currPosition = videoView.getCurrentPosition();
                                int total = videoView.getDuration();
                                if (currPosition <= total) {
                                    currTimeTv.setText("" + Util.time2String1(currPosition));//当前时间
                                }
                                allTimeTv.setText("" + Util.time2String1(total));//全部时间
                                if (total != 0 && !userTouch) {
                                    // Example: 30000 ms played of 120000 ms gives 30000*100/120000
                                    // = 25; the total != 0 check avoids a division by zero before
                                    // the duration is known.
                                    int progress = currPosition * 100 / total;
                                    progressSeekBar.setProgress(progress);
                                }
                            }
                        }
                    });
                }
            }
        }, 1000, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.playOrPauseIv://暂停和开始
                if (videoView != null) {
                    // The first press loads the source; if the path is empty, startPlay shows a
                    // toast and the break skips the toggle, leaving isStartPlay true so a later
                    // press tries again.
                    if (isStartPlay) {//开始播放
                        startPlay();
                        if (TextUtils.isEmpty(videoPath)) {
                            break;
                        }
                        isStartPlay = false;
                    }
                    // Right after loading, the video is not yet playing, so this calls start;
                    // onPrepared starts it again once it is ready.
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        playOrPauseIv.setImageResource(R.drawable.play_icon);
                    } else {
                        videoView.start();
                        playOrPauseIv.setImageResource(R.drawable.pause_icon);
                    }
                } else {
                    // With no view, the method returns before hasHandle.
                    return;
                }

                break;
            case R.id.screenIv:
                // Full-screen enter and exit are only posted on EventBus; the handling is left to
                // subscribers.
                EventBus.getDefault().post(new OnScreenEvent());
                break;
            case R.id.outScreenIv:
                EventBus.getDefault().post(new OnOutScreenEvent());
                break;
        }
        // Any handled click restarts the hide countdown.
        hasHandle();
    }

    @Override
    public void onPause() {
        // Records whether playback was running and where, so onResume restores only a video that
        // was actually playing.
        if (videoView.isPlaying()) {
            isPlaying = true;
            playPosition = videoView.getCurrentPosition();
            videoView.pause();
        } else {
            isPlaying = false;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Starts playback and then seeks to the saved position.
        if (isPlaying) {
            videoView.start();
            videoView.seekTo(playPosition);
        }
        super.onResume();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        LogUtils.e(TAG, "onTouch...");
        // Gestures work only once a source is set and only on the touch layer; the method returns
        // true for every event, consuming it.
        if (canPlay && v.getId() == screen_control.getId()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Takes a snapshot of the position and duration at touch-down; the swipe then
                    // adjusts the copy, not the player.
                    currentPosition = videoView.getCurrentPosition();//当前播放时间
                    duration = videoView.getDuration();//总的播放时间
                    durationTv.setText("/" + Util.time2String1(duration));//全部时间
                    seekTimeTv.setText("" + Util.time2String1(currentPosition));//显示当前时间
                    down_x = event.getX();
                    last_seek_x = down_x;
                    break;
                case MotionEvent.ACTION_UP://切换控制面板显示
                    // Every release, tap or swipe alike, toggles the control panel.
                    if (isShow) {
                        hideControlView();
                    } else {
                        showContralView();
                    }
                    // The swipe target is applied only now; the spinner shown here is hidden by
                    // onSeekComplete.
                    if (hasSeek) {//前进和后退操作
                        seekLayout.setVisibility(View.GONE);
                        videoView.seekTo(currentPosition);
                        loadprogress.setVisibility(View.VISIBLE);
                        hasSeek = false;
                    }
                    hasHandle();
                    break;
                case MotionEvent.ACTION_MOVE://快进快退
                    float curr_x = event.getX();
                    // A 50 px dead zone around the down point comes before any seeking; after
                    // that, each further 30 px moves 15 s. Example: down at 100, move to 160 gives
                    // 60 > 50 and 160-100 = 60 > 30, so +15000 ms and last_seek_x becomes 160; a
                    // move to 195 gives another +15000 ms.
                    if (curr_x - down_x > 50) {
                        hasSeek = true;
                        seekLayout.setVisibility(View.VISIBLE);
                        currStateIv.setImageResource(R.drawable.fast_forward);
                        if (curr_x - last_seek_x > 30) {//快进和后退操作
                            currentPosition += 15 * 1000;
                            last_seek_x = curr_x;
                        } else if (curr_x - last_seek_x < -30) {
                            currentPosition -= 15 * 1000;
                            last_seek_x = curr_x;
                        }
                    } else if (curr_x - down_x < -50) {
                        hasSeek = true;
                        seekLayout.setVisibility(View.VISIBLE);
                        currStateIv.setImageResource(R.drawable.rewind);
                        if (curr_x - last_seek_x > 30) {
                            currentPosition += 15 * 1000;
                            last_seek_x = curr_x;
                        } else if (curr_x - last_seek_x < -30) {
                            currentPosition -= 15 * 1000;
                            last_seek_x = curr_x;
                        }
                    }
                    // Clamped so the label and the final seek stay within 0..duration.
                    if (currentPosition < 0) {
                        currentPosition = 0;
                    } else if (currentPosition > duration) {
                        currentPosition = duration;
                    }
                    //快进快退
                    seekTimeTv.setText("" + Util.time2String1(currentPosition));
                    break;
            }
        }
        return true;
    }

    /**
     * 显示控制面板
     */
    private void showContralView() {
        // Showing needs a playable source; hiding in hideControlView has no such check.
        if (canPlay) {
            controlView.setVisibility(View.VISIBLE);
            isShow = true;
        }
    }

    /**
     * 隐藏控制面板
     */
    private void hideControlView() {
        controlView.setVisibility(View.GONE);
        isShow = false;
    }

    /**
     * @param path 视频路径 设置参数
     */
    public void setVideoPath(String path) {
        // An empty path hides the controls and disables gestures, but videoPath keeps its earlier
        // value.
        if (TextUtils.isEmpty(path)) {//不可播放
            controlView.setVisibility(View.GONE);
            canPlay = false;
        } else {//可播放状态
            canPlay = true;
            controlView.setVisibility(View.VISIBLE);
            videoPath = path;
        }
    }

    /**
     * 开始视频播放
     */
    public void startPlay() {
        // startPlay checks for an empty path here; onClick tests the same condition afterwards to
        // decide whether to leave isStartPlay set.
        if (TextUtils.isEmpty(videoPath)) {
            Toast.makeText(mActivity, "播放源有误！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Hides the cover, sets the source and shows the spinner until onPrepared; the progress
        // timer starts now, but it skips its updates until the video is playing.
        coverIv.setVisibility(View.GONE);
        videoView.setVideoPath(videoPath);
        loadprogress.setVisibility(View.VISIBLE);
        startGetProgress();
        hasHandle();
    }

    /**
     * 直接开始播放
     */
    public void start() {
        // Also called from onPrepared and onSeekComplete, so the play/pause icon always shows
        // pause once playback resumes.
        if (videoView != null) {
            videoView.start();
            playOrPauseIv.setImageResource(R.drawable.pause_icon);
        }
    }

    /**
     * Single entry point for user activity; each call pushes the auto-hide back by 5 s.
     */
    private void hasHandle() {
        resetHideContorLayouTime();
    }

    /**
     * When the timer fires, the panel is hidden if the video is playing; otherwise it is
     * rescheduled, so a paused video keeps its controls and is checked again every 5 s.
     */
    private void resetHideContorLayouTime() {//重置时间
        if (resetTimer != null) {
            resetTimer.cancel();
            resetTimer = null;
        }
        resetTimer = new Timer();
        resetTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (videoView != null && videoView.isPlaying()) {
                                hideControlView();
                            } else if (videoView != null) {
                                resetHideContorLayouTime();
                            }
                        }
                    });
                }
            }
        }, 5000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both timers are cancelled so no task touches the views after they are destroyed.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (resetTimer != null) {
            resetTimer.cancel();
            resetTimer = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Returns the UI to its pre-play state; isStartPlay makes the next press reload the
        // source.
        currTimeTv.setText("00:00");
        playOrPauseIv.setImageResource(R.drawable.play_icon);
        coverIv.setVisibility(View.VISIBLE);
        progressSeekBar.setProgress(0);
        isStartPlay = true;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false reports the error as unhandled, and under the MediaPlayer contract the
        // completion listener is then called, so onCompletion resets the UI.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts on its own once prepared; the seek listener is registered on this player
        // so that both swipe and seek-bar seeks end in onSeekComplete.
        if (videoView != null) {
            start();
            loadprogress.setVisibility(View.GONE);
            videoView.setKeepScreenOn(true);
            mp.setOnSeekCompleteListener(this);
            int width = mp.getVideoWidth();
            int height = mp.getVideoHeight();
            // Example: 1920x1080 gives true, while a square or tall frame gives false.
            isLand = width > height;
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // After each completed seek, playback resumes and the loading spinner shown on swipe
        // release is hidden.
        start();
        loadprogress.setVisibility(View.GONE);
    }
}
