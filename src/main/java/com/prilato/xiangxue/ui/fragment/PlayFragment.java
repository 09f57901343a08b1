/*
 * Hosts one VideoView and places a control overlay over it that depends on the content type. For
 * "video" the overlay is a ContralPlayView, and the source is the local m3u8 file when the lesson
 * is fully cached, or else the network URL for the current definition. For "live" the overlay is a
 * ContralPlayLiveView and the source is the RTMP URI. Progress goes to the server through
 * RequestUtil on pause, completion, error, audio-focus loss and reportPlayPosition. A 30-second
 * timer keeps a sampled position for the error case. Orientation changes rebuild the overlay over
 * the same player, and onPause/onResume keep and restore the position.
 */
package com.prilato.xiangxue.ui.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.prilato.xiangxue.Interface.OnVideoStateChangeListener;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.ChatHistoryBean;
import com.prilato.xiangxue.bean.LessonContentBean;
import com.prilato.xiangxue.db.CacheCenter;
import com.prilato.xiangxue.db.CacheDbBean;
import com.prilato.xiangxue.db.DbString;
import com.prilato.xiangxue.event.OnScreenEvent;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.weight.ContralPlayLiveView;
import com.prilato.xiangxue.weight.ContralPlayView;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;

import widget.VideoView;

public class PlayFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "PlayFragment";
    private FrameLayout controlFL;
    private VideoView videoView;
    private ContralPlayView contralPlayView;
    private ContralPlayLiveView contralPlayLiveView;
    /**
     * Set only when the video overlay reports a start. Used by the error report and by
     * reportPlayPosition.
     */
    private String currLessonId;
    /**
     * Position sampled by the timer every 30 seconds and reset to 0 by play.
     */
    private int currPosition;
    private LessonContentBean lessonContentBean;
    private String type;
    /**
     * Static, so every instance shares it. True while the current lesson plays from the local
     * cache.
     */
    public static boolean playCache = false;
    /**
     * Last chat list received. It is kept so that a live overlay rebuilt after rotation can be
     * refilled.
     */
    private List<ChatHistoryBean.DataBean> users;
    /**
     * Position saved in onPause and sought back to in onResume. A value of 0 means no seek.
     */
    private int lastPosition;
    /**
     * Set only when audio-focus loss paused the video, so that a focus gain resumes only that kind
     * of pause.
     */
    private boolean isPauseForFocusLoss;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play;
    }

    @Override
    protected void initViews() {
        videoView = (VideoView) root.findViewById(R.id.videoView);
        controlFL = (FrameLayout) root.findViewById(R.id.controlFL);
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initData() {

    }

    /**
     * The listener is attached to the current ContralPlayView instance, so this must run again
     * after each new one is created in play and changePlayVideo. Pause and completion report the
     * position the overlay passes in. A start records the lesson and restarts the sampling timer.
     */
    private void setContralEvent() {
        if (contralPlayView != null) {
            contralPlayView.setOnPlayStateChangeListener(new OnVideoStateChangeListener() {
                @Override
                public void onPause(int position, String lessonId) {
                    RequestUtil.reportPlayProgress(getContext(), lessonId, position);
                }

                @Override
                public void onStart(int position, String lessonId) {
                    currLessonId = lessonId;
                    startRecordPlayPosition();
                }

                @Override
                public void onCompletion(int position, String lessonId) {
                    RequestUtil.reportPlayProgress(getContext(), lessonId, position);
                }

                @Override
                public void onBack(int position, String lessonId) {

                }

                @Override
                public void onError(IMediaPlayer player, int what, int extra) {
                    // The error callback gets no lesson or position, so it reports the last
                    // sample. That value can be up to 30 seconds old, or 0 if no tick has run
                    // since play.
                    RequestUtil.reportPlayProgress(getContext(), currLessonId, currPosition);
                }
            });
        }
    }

    private Timer playPositionTimer;

    /**
     * Cancels any running timer first, so only one samples at a time. The first sample comes 30
     * seconds after the start, then every 30 seconds.
     */
    private void startRecordPlayPosition() {
        if (playPositionTimer != null) {
            playPositionTimer.cancel();
            playPositionTimer = null;
        }
        playPositionTimer = new Timer();
        playPositionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on a background thread, so the position is read on the UI thread.
                // Nothing is read when the fragment has no activity.
                if (getActivity()!=null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int currentPosition = videoView.getCurrentPosition();
                            currPosition = currentPosition;
                            LogUtils.e(TAG, "currPosition=" + currPosition);
                        }
                    });
                }
            }
        }, 30 * 1000, 30 * 1000);
    }

    /**
     * Loads a new lesson. It zeroes the sampled position and stops the timer; sampling starts
     * again only when the new overlay reports onStart.
     */
    public void play(LessonContentBean lessonContentBean, boolean isScreen, String type) {
        currPosition = 0;
        if (playPositionTimer != null) {
            playPositionTimer.cancel();
            playPositionTimer = null;
        }
        this.type = type;
        this.lessonContentBean = lessonContentBean;
        // Drops the previous lesson's overlay before the new one is added.
        controlFL.removeAllViews();
        // An empty or unknown type leaves the control area empty and the video path unchanged.
        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                case "video":
                    contralPlayView = new ContralPlayView(getActivity(), videoView, controlFL, false, isScreen, lessonContentBean);
                    setContralEvent();
                    // Cache entries are keyed "courseId-lessonId", e.g. course 12, lesson 5 gives
                    // "12-5". Only an entry in state CACHE_END plays locally.
                    CacheDbBean cacheDbBean = CacheCenter.allLesson.get(lessonContentBean.getCourseId() + "-" + lessonContentBean.getLessonId());
                    if (cacheDbBean != null && cacheDbBean.getState() == DbString.CACHE_END) {
                        playCache = true;
                        videoView.setVideoPath(cacheDbBean.getM3u8Path());
                        int position = lessonContentBean.getLasttime();
                        int videolong = lessonContentBean.getVideolong();
                        // Resumes at the last time unless it falls within 3 units of the end.
                        // Example: lasttime 598 and videolong 600 give 598 < 597, which is false,
                        // so playback starts at the beginning. The value is multiplied by 1000 for
                        // seekTo.
                        if (position < videolong - 3) {
                            videoView.seekTo(position * 1000);
                        }
                        Toast.makeText(getContext(), "当前课时已在本地缓存,正在播放本地视频！", Toast.LENGTH_SHORT).show();
                        if (contralPlayView != null) {
                            contralPlayView.showIsCacheTv(View.VISIBLE);
                        }
                    } else {
                        if (contralPlayView != null) {
                            contralPlayView.showIsCacheTv(View.GONE);
                        }
                        playCache = false;
                        // The definition last chosen in the player, which carries over to the next lesson.
                        LessonContentBean.HlUrlsBean urls = lessonContentBean.getHlUrlsBeen();
                        int definition = ContralPlayView.definition;
                        // Definition 3 picks df3, 2 picks df2, and any other value picks df1.
                        videoView.setVideoPath(definition == 3 ? urls.getDf3() : definition == 2 ? urls.getDf2() : urls.getDf1());
                        int position = lessonContentBean.getLasttime();
                        int videolong = lessonContentBean.getVideolong();
                        if (position < videolong - 3) {
                            videoView.seekTo(position * 1000);
                        }
                    }
                    if (contralPlayView != null) {
                        contralPlayView.showLoad();
                    }
                    break;
                case "live":
                    // Clearing contralPlayView means the progress listeners and the focus
                    // pause/resume, which check it for null, do nothing for live streams.
                    contralPlayView = null;
                    contralPlayLiveView = new ContralPlayLiveView(getActivity(), videoView, controlFL, isScreen, lessonContentBean);
                    videoView.setVideoPath(lessonContentBean.getRtmpUri());
                    if (contralPlayLiveView != null) {
                        contralPlayLiveView.showLoad();
                    }
                    break;
            }
        }
    }

    public void landScreen() {
        changePlayVideo(true);
    }

    public void portraitWind() {
        changePlayVideo(false);
    }

    /**
     * Resets the player to wrap width, full height, centred, then rebuilds the overlay for the new
     * orientation without changing the video source. For "video" the listeners are attached again.
     * For "live" the saved chat list is passed to the new overlay.
     */
    private void changePlayVideo(boolean isLandScreen) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoView.setLayoutParams(params);
        controlFL.removeAllViews();
        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                case "video":
                    contralPlayView = null;
                    contralPlayView = new ContralPlayView(getActivity(), videoView, controlFL, false, isLandScreen, lessonContentBean);
                    setContralEvent();
                    break;
                case "live":
                    contralPlayLiveView = new ContralPlayLiveView(getActivity(), videoView, controlFL, isLandScreen, lessonContentBean);
                    contralPlayLiveView.notifyChatMsg(users);
                    break;
            }
        }
    }

    /**
     * Stops the timer and reports the player's current position. Nothing is sent until a lesson
     * has reported a start.
     */
    public void reportPlayPosition() {
        if (playPositionTimer != null) {
            playPositionTimer.cancel();
            playPositionTimer = null;
        }
        if (!TextUtils.isEmpty(currLessonId)) {
            RequestUtil.reportPlayProgress(getContext(), currLessonId, videoView.getCurrentPosition());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.live_screenBtn:
                // The screen toggle is only published on the EventBus; whichever subscriber
                // receives OnScreenEvent handles the rotation.
                EventBus.getDefault().post(new OnScreenEvent());
                break;
        }
    }

    /**
     * Stored even when no live overlay exists yet, so changePlayVideo can pass it on later.
     */
    public void notifyChatMsg(List<ChatHistoryBean.DataBean> users) {
        this.users = users;
        if (contralPlayLiveView != null) {
            contralPlayLiveView.notifyChatMsg(users);
        }
    }

    /**
     * 用于响应语音焦点的回调，当失去焦点时暂停视频
     */
    public void audioFoucseLoss() {
        if (videoView.isPlaying()) {
            // Progress is reported before pausing. The flag is set only when a video overlay does
            // the pause.
            reportPlayPosition();
            if (contralPlayView != null) {
                if (videoView.isPlaying()) {
                    contralPlayView.pause();
                    isPauseForFocusLoss = true;//标记视频是失去焦点暂停的
                }
            }
        }
    }

    /**
     * 用于响应语音焦点的回调，当获得焦点时播放视频
     */
    public void audioFoucseGain() {
        // Resumes only a pause that focus loss caused. The flag is cleared either way, so a pause
        // the user chose is not undone by a later focus gain.
        if (contralPlayView != null && !videoView.isPlaying() && isPauseForFocusLoss) {
            contralPlayView.start();
        }
        isPauseForFocusLoss = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) {
            // Restores the position saved in onPause.
            if (lastPosition > 0) {
                videoView.seekTo(lastPosition);
            }
        }
        LogUtils.e(TAG, "onResume...");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            // The position is read before pausing so onResume can seek back to it.
            lastPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
        LogUtils.e(TAG, "onPause...");
    }
}
