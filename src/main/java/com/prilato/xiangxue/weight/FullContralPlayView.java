/*
 * Full-screen playback controller laid over an existing VideoView. The Activity constructor
 * inflates the controls, adds this view to parentFl, registers it as the player's prepared,
 * completion, error, buffering and seek listener, then starts two timers. A 1-second progress
 * timer copies position and duration into the labels and seek bar while playing. A 5-second
 * one-shot timer, restarted by clicks and seek-bar releases, hides the controls. Taps on the view
 * toggle the controls, horizontal drags become 15-second seek steps applied on release, and
 * playback events go to an OnVideoStateChangeListener along with cacheDbBean's lesson id.
 */
package com.prilato.xiangxue.weight;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.prilato.xiangxue.Interface.OnVideoStateChangeListener;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.db.CacheDbBean;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.StatisticsUtil;
import com.prilato.xiangxue.util.Util;

import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;

import widget.VideoView;

public class FullContralPlayView extends RelativeLayout implements View.OnClickListener, IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnSeekCompleteListener,
        View.OnTouchListener {
    /**
     * The player being controlled; this view drives it but does not create it.
     */
    private VideoView videoView;

    private View contralView;
    private Timer progressTimer;
    /**
     * Mirrors the visibility of contralView; it is changed only through hideContral and
     * showContral.
     */
    private boolean contralIsShow = true;

    private ImageView screenIv, playOrPauseIv;
    private SeekBar videoSeekBar;
    private TextView currTimeTv;
    private FrameLayout parentFL;
    private TextView allTimeTv;
    private RelativeLayout play_end_contral;
    private Activity activity;
    private ProgressBar liveProgressBar;
    private TextView lessonTitleTv;
    private LinearLayout seekLayout;
    private ImageView currStateIv;
    private TextView seekTimeTv;
    private TextView durationTv;
    /**
     * Target position of the drag gesture, in ms. It is captured on ACTION_DOWN, moved in 15000 ms
     * steps and sought to on ACTION_UP.
     */
    private int currentPosition;
    private int duration;
    private float down_x;
    /**
     * X position at which the last 15-second step was applied; later steps are measured from here.
     */
    private float last_seek_x;
    /**
     * Set once a drag passes 50px, so that ACTION_UP performs the seek; it is reset after the
     * seek.
     */
    private boolean hasSeek = false;
    /**
     * One-shot auto-hide timer, replaced each time the countdown is reset.
     */
    private Timer hasHandleTimer;
    /**
     * The callbacks to this listener read cacheDbBean.getLessonId(), so setting a listener
     * requires a non-null cacheDbBean.
     */
    private OnVideoStateChangeListener stateChangeListener;
    private CacheDbBean cacheDbBean;
    private TextView definitionTv;

    public FullContralPlayView(Activity activity, VideoView videoView, FrameLayout parentFl, CacheDbBean cacheDbBean) {
        super(activity);
        this.activity = activity;
        this.videoView = videoView;
        parentFL = parentFl;
        this.cacheDbBean = cacheDbBean;
        initView(activity);
        setEvents();
    }

    /**
     * The XML constructor leaves activity, videoView, parentFL and cacheDbBean null and skips
     * setEvents. As a result the buttons have no handlers, no progress timer runs, and the hide
     * timer finds activity null and does nothing.
     */
    public FullContralPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.play_video_screen_window_layout, this);
        definitionTv = (TextView) findViewById(R.id.definitionTv);
        screenIv = (ImageView) findViewById(R.id.outScreenIv);
        screenIv.setVisibility(View.VISIBLE);
        contralView = findViewById(R.id.controlView);
        lessonTitleTv = (TextView) findViewById(R.id.lessonTitleTv);
        playOrPauseIv = (ImageView) findViewById(R.id.playOrPauseIv);
        videoSeekBar = (SeekBar) findViewById(R.id.progressSeekBar);
        liveProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        currTimeTv = (TextView) findViewById(R.id.currTimeTv);

        allTimeTv = (TextView) findViewById(R.id.allTimeTv);
        play_end_contral = (RelativeLayout) findViewById(R.id.play_end_contral);

        seekLayout = (LinearLayout) findViewById(R.id.seekLayout);
        currStateIv = (ImageView) findViewById(R.id.currStateIv);
        seekTimeTv = (TextView) findViewById(R.id.seekTimeTv);
        durationTv = (TextView) findViewById(R.id.durationTv);
        // The Activity constructor assigns cacheDbBean before initView, so the title and quality
        // label are filled in. Definition values other than 1 to 3 leave the label as inflated.
        if (cacheDbBean != null) {
            lessonTitleTv.setText(cacheDbBean.getLessonTitle() + "");
            switch (cacheDbBean.getDefinition()) {
                case 1:
                    definitionTv.setText("流畅");
                    break;
                case 2:
                    definitionTv.setText("高清");
                    break;
                case 3:
                    definitionTv.setText("超高清");
                    break;
            }
        }
        screenTouchControl();
        if (parentFL != null) {
            // Attaching to the parent frame places the controls over the video.
            parentFL.addView(this);
        }
        if (videoView != null) {
            // These calls replace any listeners previously set on the VideoView with this view.
            videoView.setOnSeekCompleteListener(this);
            videoView.setOnCompletionListener(this);
            videoView.setOnBufferingUpdateListener(this);
            videoView.setOnPreparedListener(this);
            videoView.setOnErrorListener(this);
        }
        liveProgressBar.setVisibility(View.GONE);
        videoSeekBar.setVisibility(View.VISIBLE);
        // Starts the 5-second auto-hide countdown as soon as the controls are built.
        hasHandle();
    }

    /**
     * The bar touch listeners return false and do not consume events, so the bar click listeners
     * still fire. Because the bars are clickable they take the tap themselves, so taps on a bar do
     * not reach this view's onTouch or toggle the controls; onClick matches none of the bar ids
     * but still restarts the hide countdown.
     */
    private void screenTouchControl() {
        LinearLayout screenTopLayout = (LinearLayout) findViewById(R.id.Screen_topLayout);
        LinearLayout screenBottomLayout = (LinearLayout) findViewById(R.id.screen_bottomLayout);

        screenTopLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        screenTopLayout.setOnClickListener(this);
        screenBottomLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        screenBottomLayout.setOnClickListener(this);
    }

    private void setEvents() {
        playOrPauseIv.setOnClickListener(this);
        // The previous and next buttons are hidden; of the end-panel buttons, only replay is
        // handled.
        findViewById(R.id.last_video_IBtn).setVisibility(View.GONE);
        findViewById(R.id.replay_IBtn).setOnClickListener(this);
        findViewById(R.id.next_play_IBtn).setVisibility(View.GONE);
        screenIv.setOnClickListener(this);

        videoSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. The timer's setProgress calls pass fromUser as false, so
                // they do not trigger a seek.
                if (fromUser) {
                    videoView.getCurrentPosition();
                    int duration = videoView.getDuration();
                    // Progress is treated as a percentage. Multiplying before dividing keeps
                    // integer division from truncating: a duration of 600000 ms at 25 gives
                    // 150000.
                    int toPosition = duration * progress / 100;
                    currTimeTv.setText(Util.time2String1(toPosition) + "");
                    // Seeks on every change during the drag, not only on release, and each
                    // completed seek calls start() through onSeekComplete.
                    videoView.seekTo(toPosition);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                LogUtils.e("print", "onStartTrackingTouch...");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                LogUtils.e("print", "onStopTrackingTouch...");
                // Restarts the hide countdown once the user lets go of the seek bar.
                hasHandle();
            }
        });
        startGetProgress();
        setOnTouchListener(this);
    }

    /**
     * Creates a Timer only when none exists. onCompletion cancels and nulls the timer, so replay
     * gets a fresh one here.
     */
    private void startGetProgress() {
        if (progressTimer == null) {
            progressTimer = new Timer();
        }
        progressTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Runs on the timer thread, so the views are updated only through runOnUiThread.
                // If there is no activity or player, the timer cancels itself.
                if (activity != null && videoView != null) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (videoView.isPlaying()) {
                                int currPosition = videoView.getCurrentPosition();
                                int duration = videoView.getDuration();
                                // Positions past the duration are not shown, while the total time
                                // label is always refreshed.
                                if (currPosition <= duration) {
                                    currTimeTv.setText(Util.time2String1(currPosition) + "");
                                }
                                allTimeTv.setText(Util.time2String1(duration) + "");
                                if (duration != 0) {
                                    // For example, 90000 ms of 600000 gives a progress of 15. A
                                    // zero duration is skipped to avoid dividing by zero.
                                    int progress = currPosition * 100 / duration;
                                    videoSeekBar.setProgress(progress);
                                }
                            }
                        }
                    });
                } else {
                    progressTimer.cancel();
                    progressTimer = null;
                }
            }
        }, 1000, 1000);
    }

    @Override
    public void onClick(View v) {
        // Every click restarts the auto-hide countdown, including clicks on the top and bottom
        // bars.
        hasHandle();
        if (videoView != null) {
            switch (v.getId()) {
                case R.id.playOrPauseIv:
                    if (videoView.isPlaying()) {
                        StatisticsUtil.statisticsEvent(getContext(), "shipingbofang_tingshi_manual");
                        pause();
                        if (stateChangeListener != null) {
                            // The position is read after pausing and reported with the lesson id.
                            stateChangeListener.onPause(videoView.getCurrentPosition(), cacheDbBean.getLessonId());
                        }
                    } else {
                        start();
                        if (stateChangeListener != null) {
                            stateChangeListener.onStart(videoView.getCurrentPosition(), cacheDbBean.getLessonId());
                        }
                    }
                    break;
                case R.id.outScreenIv:
                    if (stateChangeListener != null) {
                        // Handling the back button is left entirely to the listener; the hide
                        // timer is cancelled only when a listener exists.
                        stateChangeListener.onBack(videoView.getCurrentPosition(), cacheDbBean.getLessonId());
                        if (hasHandleTimer != null) {
                            hasHandleTimer.cancel();
                            hasHandleTimer = null;
                        }
                    }
                    break;
                case R.id.replay_IBtn:
                    replay();
                    break;
            }
        }
    }

    /**
     * Resumes the player after completion and restarts the progress timer that onCompletion
     * stopped. It then calls hide and show in turn, which leaves the controls visible, and removes
     * the end panel.
     */
    private void replay() {
        start();
        startGetProgress();
        hideContral();
        showContral();
        play_end_contral.setVisibility(View.GONE);
    }

    private void hideContral() {
        contralView.setVisibility(View.GONE);
        contralIsShow = false;
    }

    private void showContral() {
        contralView.setVisibility(View.VISIBLE);
        contralIsShow = true;
    }

    public void start() {
        if (videoView != null) {
            videoView.start();
            playOrPauseIv.setImageResource(R.drawable.pause_icon);
        }
    }

    public void pause() {
        if (videoView != null) {
            videoView.pause();
            playOrPauseIv.setImageResource(R.drawable.play_icon);
        }
    }

    /**
     * Reports completion, shows the end panel with replay and hides the regular controls. It stops
     * the progress timer so the bar stays where playback ended.
     */
    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        LogUtils.e("print", "onCompletion...");
        if (stateChangeListener != null) {
            stateChangeListener.onCompletion(videoView.getCurrentPosition(), cacheDbBean.getLessonId());
        }
        playOrPauseIv.setImageResource(R.drawable.play_icon);
        play_end_contral.setVisibility(View.VISIBLE);
        hideContral();
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /**
     * Cancels the progress timer when the view leaves the window, so it no longer posts updates
     * for a removed view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        LogUtils.e("print", "onPrepared...");
        if (videoView != null) {
            StatisticsUtil.statisticsEvent(getContext(), "shipinbofang_kaishi");
            start();
        }
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
        LogUtils.e("print", "onBufferingUpdate..." + percent);
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        if (stateChangeListener != null) {
            stateChangeListener.onError(iMediaPlayer, what, extra);
        }
        StatisticsUtil.statisticsEvent(getContext(), "shipingbofang_tingshi_auto");
        return false;
    }

    @Override
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {
        LogUtils.e("fullPlay", "onSeekComplete...");
        start();
    }

    /**
     * Consumes every touch on the root view. DOWN takes a snapshot of the position and duration,
     * MOVE steps the target, and UP toggles the controls and commits any pending seek. A drag
     * therefore toggles the controls on release as well.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        LogUtils.e("print", "onTouch...");
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                currentPosition = videoView.getCurrentPosition();
                duration = videoView.getDuration();
                durationTv.setText("/" + Util.time2String1(duration) + "");
                seekTimeTv.setText(Util.time2String1(currentPosition) + "");
                down_x = event.getX();
                last_seek_x = down_x;
                break;
            case MotionEvent.ACTION_UP:
                if (contralIsShow) {
                    hideContral();
                } else {
                    showContral();

                }
                if (hasSeek) {
                    seekLayout.setVisibility(View.GONE);
                    videoView.seekTo(currentPosition);
                    hasSeek = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Horizontal drag beyond 50px seeks; every further 30px moves 15 seconds
                float curr_x = event.getX();
                // The total drag from down_x only picks the icon, while steps follow the movement
                // since last_seek_x. For example, starting at x=100, a move to 160 adds 15000 ms
                // and sets last to 160; a move to 200 adds another 15000; dragging back to 165
                // while still past +50 subtracts 15000.
                if (curr_x - down_x > 50) {
                    hasSeek = true;
                    seekLayout.setVisibility(View.VISIBLE);
                    currStateIv.setImageResource(R.drawable.fast_forward);
                    if (curr_x - last_seek_x > 30) {
                        currentPosition += (15 * 1000);
                        last_seek_x = curr_x;
                    } else if (curr_x - last_seek_x < -30) {
                        currentPosition -= (15 * 1000);
                        last_seek_x = curr_x;
                    }
                } else if (curr_x - down_x < -50) {
                    hasSeek = true;
                    seekLayout.setVisibility(View.VISIBLE);
                    currStateIv.setImageResource(R.drawable.rewind);
                    if (curr_x - last_seek_x > 30) {
                        currentPosition += (15 * 1000);
                        last_seek_x = curr_x;
                    } else if (curr_x - last_seek_x < -30) {
                        currentPosition -= (15 * 1000);
                        last_seek_x = curr_x;
                    }
                }
                // Clamps the target to the range 0 to duration. If the duration is still 0, every
                // drag lands at 0.
                if (currentPosition < 0) {
                    currentPosition = 0;
                } else if (currentPosition > duration) {
                    currentPosition = duration;
                }
                seekTimeTv.setText(Util.time2String1(currentPosition) + "");
                break;
        }
        return true;
    }

    public void setOnPlayStateChangeListener(OnVideoStateChangeListener listener) {
        stateChangeListener = listener;
    }

    /**
     * Any user activity routes here to postpone hiding the controls.
     */
    private void hasHandle() {
        resetHideContorLayouTime();
    }

    /**
     * Cancels the pending Timer and schedules a new 5000 ms one-shot that hides the controls on
     * the UI thread. Each call creates a new Timer.
     */
    private void resetHideContorLayouTime() {
        if (hasHandleTimer != null) {
            hasHandleTimer.cancel();
            hasHandleTimer = null;
        }
        hasHandleTimer = new Timer();
        hasHandleTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideContral();
                        }
                    });
                }
            }
        }, 5000);
    }
}
