/*
 * Builds the playback controller that sits over an ijk VideoView. It uses a small-window or a
 * full-screen layout, chosen by isScreen, and registers itself as the player's prepared,
 * completion, error, seek and buffering listener. Player callbacks and a one-second progress Timer
 * feed the time labels and bars. Taps, seek-bar drags and horizontal swipes go back to the
 * VideoView as start, pause and seekTo calls, while a second, five-second Timer hides the control
 * layer after each interaction. Quality choice is shared through the static definition field and
 * PlayFragment.playCache, a finished local cache of the lesson replaces the stream when its
 * quality is chosen, and lesson navigation and orientation requests are posted to EventBus.
 */
package com.prilato.xiangxue.weight;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prilato.xiangxue.Interface.OnVideoStateChangeListener;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.LessonContentBean;
import com.prilato.xiangxue.db.CacheCenter;
import com.prilato.xiangxue.db.CacheDbBean;
import com.prilato.xiangxue.db.DbString;
import com.prilato.xiangxue.event.OnOutScreenEvent;
import com.prilato.xiangxue.event.OnScreenEvent;
import com.prilato.xiangxue.event.PlayLastLessonEvent;
import com.prilato.xiangxue.event.PlayNextLessonEvent;
import com.prilato.xiangxue.ui.fragment.PlayFragment;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.StatisticsUtil;
import com.prilato.xiangxue.util.Util;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;

import widget.VideoView;

/**
 * 控制器view
 */
public class ContralPlayView extends RelativeLayout implements View.OnClickListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnSeekCompleteListener, View.OnTouchListener {
    /**
     * Static, so the chosen quality (1, 2 or 3) carries over to controllers created for other
     * lessons. changeDefinitionText may overwrite it with the quality of a finished cache.
     */
    public static int definition = 1;//所选清晰度,为了在切换选集后能记忆清晰度
    private static boolean cacheTvIsShow = false;  //是否没关闭或者没有切换过这个清晰度显示本地视频的提示
    private RadioGroup definitionRg;
    private ImageView currStateIv, playOrPauseIv,screenIv;
    private TextView seekTimeTv, durationTv, currTimeTv, allTimeTv,definitionTv,isCacheTv;
    private ProgressBar loadprogress,liveProgressBar;
    private SeekBar videoSeekBar;
    private RelativeLayout play_end_contral;
    private View contralView;

    private LinearLayout seekLayout;
    /**
     * progressTimer drives the once-a-second progress refresh, and resetTimer is the five-second
     * auto-hide that is replaced on each hasHandle call. Each is cancelled and set to null when
     * stopped, so a null check tells whether one is pending.
     */
    private Timer progressTimer,resetTimer;
    private Activity activity;
    /**
     * down_x is the X where the current gesture went down; last_seek_x is the X at which the last
     * 15-second swipe step was applied.
     */
    private float down_x,last_seek_x;
    /**
     * Swipe-seek target and total length in milliseconds, captured on ACTION_DOWN and adjusted on
     * each move.
     */
    private int currentPosition,duration;
    private VideoView videoView;
    private FrameLayout parentFL;
    /**
     * isScreen picks the full-screen layout and is fixed at construction; contralIsShow tracks
     * whether the control layer is visible; hasSeek records that a swipe went far enough to seek
     * on release.
     */
    private boolean isLive,isScreen=false,contralIsShow=true,hasSeek=false;
    private OnVideoStateChangeListener stateChangeListener;
    private TextView lessonTitleTv;
    private LessonContentBean lessonContentBean;
    /**
     * -1 means no finished cache quality is known. Radio choices are 1 to 3, so -1 matches none of
     * them.
     */
    private int cacheDefinition; //缓存的清晰度
    /**
     * While empty, the quality handler will not switch to local playback even if the quality
     * matches.
     */
    private String cachePath;  //缓存的视频路径
    /**
     * Fields are assigned before initView because it reads isScreen, lessonContentBean, parentFL
     * and videoView. setEvents runs last because it uses the views initView looks up.
     */
    public ContralPlayView(Activity activity, VideoView videoView, FrameLayout parentFl, boolean isLive,boolean isScreen,LessonContentBean lessonContentBean) {
        super(activity);
        this.activity = activity;
        this.videoView  =videoView;
        parentFL = parentFl;
        this.isLive=isLive;
        this.isScreen=isScreen;
        this.lessonContentBean =lessonContentBean;
        cacheDefinition=-1;
        cachePath="";
        initView(activity);
        setEvents();
    }

    /**
     * This constructor leaves those fields at their defaults, so initView takes the small-window
     * branch, attaches no player listeners, and setEvents is not called.
     */
    public ContralPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

    }
    /*
    * 初始化相关控件
    * */
    private void initView(Context context) {
        // Only the full-screen layout has the quality picker and the lesson title. In small mode
        // definitionTv, definitionRg and lessonTitleTv stay null, so code that touches them checks
        // isScreen or null first.
        if(isScreen) {
            inflate(context, R.layout.play_video_screen_window_layout, this);
            isCacheTv = (TextView) findViewById(R.id.isCacheTv);
            // Hidden first; changeDefinitionText on the next lines shows it again when this lesson
            // has a finished cache, so the lookup of isCacheTv must come before that call.
            isCacheTv.setVisibility(GONE);
            screenIv = (ImageView) findViewById(R.id.outScreenIv);
            definitionTv = (TextView) findViewById(R.id.definitionTv);
            definitionTv.setOnClickListener(this);
            definitionRg = (RadioGroup) findViewById(R.id.defition_RG);
            changeDefinitionText();
            contralView = findViewById(R.id.controlView);
            lessonTitleTv = (TextView) findViewById(R.id.lessonTitleTv);
            if(lessonContentBean!=null){
                lessonTitleTv.setText(lessonContentBean.getLessonTitle()+"");
            }

            screenTouchControl();

        }else {
            inflate(context, R.layout.play_video_small_window_layout, this);
            isCacheTv= (TextView) findViewById(R.id.isCacheTv);
            // In small mode the cache hint follows the shared PlayFragment.playCache flag
            // directly, without looking at CacheCenter.
            if (PlayFragment.playCache){
                isCacheTv.setVisibility(VISIBLE);
            }else {
                isCacheTv.setVisibility(GONE);
            }

            screenIv = (ImageView) findViewById(R.id.screenIv);
            contralView = findViewById(R.id.controlView);
            smallTouchControl();
        }
        seekLayout = (LinearLayout) findViewById(R.id.seekLayout);
        currStateIv = (ImageView) findViewById(R.id.currStateIv);
        seekTimeTv = (TextView) findViewById(R.id.seekTimeTv);
        durationTv = (TextView) findViewById(R.id.durationTv);

        loadprogress = (ProgressBar) findViewById(R.id.loadprogress);
        playOrPauseIv = (ImageView) findViewById(R.id.playOrPauseIv);

        videoSeekBar= (SeekBar) findViewById(R.id.progressSeekBar);
        liveProgressBar= (ProgressBar) findViewById(R.id.progressBar);
        currTimeTv = (TextView) findViewById(R.id.currTimeTv);
        allTimeTv = (TextView) findViewById(R.id.allTimeTv);
        play_end_contral= (RelativeLayout) findViewById(R.id.play_end_contral);

        // The view adds itself to the given frame, when one was given.
        if (parentFL!=null) parentFL.addView(this);

        // Buffering updates are registered only for non-live video because they feed the seek
        // bar's secondary progress, and that bar is hidden for live playback.
        if (videoView!=null){
            videoView.setOnCompletionListener(this);
            if (!isLive){
                videoView.setOnBufferingUpdateListener(this);
            }
            videoView.setOnSeekCompleteListener(this);
            videoView.setOnPreparedListener(this);
            videoView.setOnErrorListener(this);
        }

        // Live playback shows a plain progress bar that cannot be dragged; on-demand video shows
        // the draggable seek bar.
        if (isLive){
            videoSeekBar.setVisibility(GONE);
            liveProgressBar.setVisibility(VISIBLE);
        }else {
            liveProgressBar.setVisibility(GONE);
            videoSeekBar.setVisibility(VISIBLE);
        }

        // Starts the five-second auto-hide countdown as soon as the controls are built.
        hasHandle();

    }


    /*
    * 切换清晰度时改变清晰度文字
    * */
    private void changeDefinitionText() {
        // The cache key is "courseId-lessonId", so course 12 and lesson 5 look up "12-5". Only a
        // record in the CACHE_END state counts. Its quality then overrides the shared definition,
        // so the label shows the cached quality. This branch runs only while playCache is set.
        if (PlayFragment.playCache){
            CacheDbBean cacheDbBean= CacheCenter.allLesson.get(lessonContentBean.getCourseId()+"-"+lessonContentBean.getLessonId());
            if (cacheDbBean!=null&&cacheDbBean.getState()== DbString.CACHE_END){//判断该视频有没有缓存，如果缓存完成更新到本地
                definition=cacheDbBean.getDefinition();
                cacheDefinition=definition;
                cachePath=cacheDbBean.getM3u8Path();
                isCacheTv.setVisibility(VISIBLE);
            }
        }
        // Null in small mode. A definition outside 1 to 3 leaves the label text unchanged.
        if(definitionTv!=null){
            switch (definition){
                case 1://流畅
                    definitionTv.setText("流畅");
                    break;
                case 2://高清
                    definitionTv.setText("高清");
                    break;
                case 3: //超高清
                    definitionTv.setText("超高清");
                    break;
            }
        }

    }
    /*
    * 小屏触摸事件控制
    * */
    private void smallTouchControl(){
        // Returning false leaves the touch unconsumed here, so the click listener set next still
        // fires. That click goes through onClick, where no id matches, and only the auto-hide
        // countdown is restarted.
        contralView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
        contralView.setOnClickListener(this);
    }
    /*
    *全屏触摸事件控制
    * */
    private void screenTouchControl(){
        // Same pattern for the full-screen top and bottom bars. Their click handling takes the
        // touch, so taps on the bars restart the auto-hide through onClick instead of reaching
        // this view's own onTouch, which toggles the layer.
        LinearLayout screenTopLayout= (LinearLayout) findViewById(R.id.Screen_topLayout);
        LinearLayout screenBottomLayout= (LinearLayout) findViewById(R.id.screen_bottomLayout);
        screenTopLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
        screenTopLayout.setOnClickListener(this);
        screenBottomLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
        screenBottomLayout.setOnClickListener(this);


    }

    /*
    * 控件事件处理
    * */
    private void setEvents() {
        // All buttons share onClick, which dispatches on the view id.
        playOrPauseIv.setOnClickListener(this);
        findViewById(R.id.last_video_IBtn).setOnClickListener(this);//点击上一集
        findViewById(R.id.replay_IBtn).setOnClickListener(this);//点击重新播放
        findViewById(R.id.next_play_IBtn).setOnClickListener(this);//点击下一集

        screenIv.setOnClickListener(this);

        videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. The progress timer's setProgress also triggers this
                // callback with fromUser false, and without the check every refresh would seek.
                if (fromUser) {
                    int curr_time = videoView.getCurrentPosition();
                    int max_time = videoView.getDuration();
                    // Progress is a percentage. With a 600000 ms duration and progress = 25 this seeks to
                    // 150000 ms. The int product stays in range only for durations under about
                    // 21474836 ms.
                    curr_time = max_time * progress / 100;
                    currTimeTv.setText(Util.time2String1(curr_time) + "");
                    // The spinner stays visible until onSeekComplete hides it and restarts
                    // playback.
                    videoView.seekTo(curr_time);
                    loadprogress.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                LogUtils.e("print","onStartTrackingTouch...");
                if (videoView!=null){
                    videoView.pause();
                }

                if(resetTimer!=null){
                    resetTimer.cancel();
                    resetTimer=null;
                }

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                LogUtils.e("print","onStopTrackingTouch...");
                // Restarts the five-second countdown that onStartTrackingTouch cancelled.
                hasHandle();
            }
        });
        // Progress polling starts once the listeners are wired. setOnTouchListener(this) routes
        // touches on the whole controller to onTouch for show or hide and swipe seeking.
        startGetProgress();
        setOnTouchListener(this);

        if (definitionRg!=null){
            definitionRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    isCacheTv.setVisibility(GONE);
                    hasHandle();
                    // Restored by seekTo after the new source is set, so a quality switch resumes
                    // near the same point.
                    int currentPosition=videoView.getCurrentPosition();//保存切换清晰度时的播放时间
                    int chooseDefition=1;
                    // An unexpected id keeps the default choice of 1.
                    switch (checkedId){
                        case R.id.Fluent://流畅
                            chooseDefition=1;
                            break;
                        case R.id.HD://高清
                            chooseDefition=2;
                            break;
                        case R.id.Ultra_HD://超清
                            chooseDefition=3;
                            break;
                    }
                    // This refreshes cacheDefinition and cachePath from the finished cache.
                    CacheDbBean cacheDbBean=CacheCenter.allLesson.get(lessonContentBean.getCourseId()+"-"+lessonContentBean.getLessonId());
                    if (cacheDbBean!=null&&cacheDbBean.getState()==DbString.CACHE_END){//判断该视频有没有缓存，如果缓存完成更新到本地
                        cacheDefinition=cacheDbBean.getDefinition();
                        cachePath=cacheDbBean.getM3u8Path();
                    }

                    LogUtils.e("print","onCheckedChanged...definition="+definition+"  chooseDefition="+chooseDefition+"  cacheDefinition="+cacheDefinition);

                    // Choosing the quality already playing only closes the picker and reloads
                    // nothing.
                    if (definition == chooseDefition) {//所选清晰度与当前清晰度一致
                        definitionRg.setVisibility(GONE);
                        definitionTv.setVisibility(VISIBLE);
                    }else {
                        // Local playback needs both a matching cache quality and a known path.
                        // With an empty path no source is set and definition stays unchanged, but
                        // the seek, the picker close and the relabel below still run.
                        if (chooseDefition==cacheDefinition) {//如果当前选中清晰度与缓存清晰一致，则播放本地视频
                            if (!TextUtils.isEmpty(cachePath)) {
                                PlayFragment.playCache=true;
                                Toast.makeText(getContext(), "该清晰度视频本地已经缓存,正在播放本地视频", Toast.LENGTH_SHORT).show();
                                if (isCacheTv!=null){
                                    isCacheTv.setVisibility(VISIBLE);
                                }
                                videoView.setVideoPath(cachePath);
                                definition = chooseDefition;
                            }
                        } else {//清晰度与缓存清晰不一致，去在线播放
                            PlayFragment.playCache=false;
                            // Each quality has its own stream URL from
                            // lessonContentBean.getHlUrlsBeen(), df1 to df3 for values 1 to 3.
                            switch (chooseDefition) {
                                case 1://流畅
                                    videoView.setVideoPath(lessonContentBean.getHlUrlsBeen().getDf1());
                                    definition = 1;
                                    break;
                                case 2://高清
                                    videoView.setVideoPath(lessonContentBean.getHlUrlsBeen().getDf2());
                                    definition = 2;
                                    break;
                                case 3://超清
                                    videoView.setVideoPath(lessonContentBean.getHlUrlsBeen().getDf3());
                                    definition = 3;
                                    break;
                            }
                        }
                        // Seeks the newly set source to the saved position and shows the spinner,
                        // which onSeekComplete or onPrepared hides. changeDefinitionText then
                        // relabels, and while playCache is set it may reset definition to the
                        // cached quality.
                        videoView.seekTo(currentPosition);
                        definitionRg.setVisibility(GONE);
                        definitionTv.setVisibility(VISIBLE);
                        loadprogress.setVisibility(View.VISIBLE);
                        changeDefinitionText();
                    }
                }
            });
        }

    }

    /**
     * Reuses an existing timer, and each call schedules one more repeating task on it, first after
     * one second and then every second. View updates go through runOnUiThread because TimerTask
     * runs on the timer's own thread.
     */
    private void startGetProgress() {
        if (progressTimer == null) {
            progressTimer = new Timer();
        }
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // With no activity or player there is nothing to update, so the task cancels its
                // timer and clears the field.
                if (activity != null&&videoView!=null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Updates happen only while playing, and each refresh also keeps the
                            // end-of-video panel hidden.
                            if (videoView.isPlaying()) {
                                play_end_contral.setVisibility(GONE);

                                int curr_time = videoView.getCurrentPosition();
                                int max_time = videoView.getDuration();
                                // Keeps the current-time label from showing a value past the
                                // total.
                                if (curr_time <= max_time) {
                                    currTimeTv.setText(Util.time2String1(curr_time) + "");
                                }
                                allTimeTv.setText(Util.time2String1(max_time) + "");
                                if (max_time != 0) {
                                    // Integer percentage on the 0 to 100 scale of both bars:
                                    // 150000 ms of 600000 ms gives 25. A zero duration is skipped
                                    // to avoid dividing by zero.
                                    int per = curr_time * 100 / max_time;
                                    if(isLive){
                                        liveProgressBar.setProgress(per);
                                    }else {
                                        videoSeekBar.setProgress(per);
                                    }

                                }

                            }
                        }
                    });
                }else {
                    progressTimer.cancel();
                    progressTimer = null;
                }
            }
        }, 1000, 1000);

    }

    @Override
    public void onClick(View view) {
        // Every click, including those whose id matches no case, restarts the auto-hide countdown.
        if (videoView!=null) {
            hasHandle();
            switch (view.getId()) {
                case R.id.playOrPauseIv://点击播放暂停
                    if (videoView.isPlaying()) {
                        pause();
                        //埋点：手动暂停
                        StatisticsUtil.statisticsEvent(getContext(),"shipingbofang_tingshi_manual");
                       // The pause position is reported to the listener only for a manual pause;
                       // pause() itself does not notify it.
                       if (stateChangeListener!=null) stateChangeListener.onPause(videoView.getCurrentPosition(),lessonContentBean.getLessonId());
                    } else {
                        start();
                    }
                    break;
                // The orientation change is left to the event subscriber; this view only posts the
                // request.
                case R.id.screenIv://全屏,切换到横屏
                    OnScreenEvent screenEvent=new OnScreenEvent();
                    EventBus.getDefault().post(screenEvent);
                    break;
                case R.id.outScreenIv://竖屏
                    OnOutScreenEvent outScreenEvent=new OnOutScreenEvent();
                    EventBus.getDefault().post(outScreenEvent);
                    break;
                case R.id.definitionTv://切换清晰度
                    LogUtils.e("print","definition="+definition);
                    // Preselects the radio for the current quality before showing the picker.
                    // Checking a different id fires onCheckedChanged, which only hides the picker
                    // because the choice equals definition, and the lines below then show it
                    // again.
                    switch (definition){
                        case 1://流畅
                            definitionRg.check(R.id.Fluent);
                            break;
                        case 2://高清
                            definitionRg.check(R.id.HD);
                            break;
                        case 3://超清
                            definitionRg.check(R.id.Ultra_HD);
                            break;
                    }
                    definitionRg.setVisibility(VISIBLE);
                    definitionTv.setVisibility(GONE);
                    break;
                case R.id.replay_IBtn://重播
                    replay();
                    break;
                // Posts the current course and lesson ids, and the subscriber chooses the adjacent
                // lesson to play.
                case R.id.last_video_IBtn://点击上一集
                    if(lessonContentBean!=null) {
                        EventBus.getDefault().post(new PlayLastLessonEvent(lessonContentBean.getCourseId(), lessonContentBean.getLessonId()));
                    }
                    break;
                case R.id.next_play_IBtn://点击下一集
                    if(lessonContentBean!=null) {
                        EventBus.getDefault().post(new PlayNextLessonEvent(lessonContentBean.getCourseId(), lessonContentBean.getLessonId()));
                    }
                    break;
            }
        }
    }

    /*
    * 重播
    * */
    private void replay() {
        //开始播放
        start();
        // The progress timer is restarted because onCompletion cancelled it. hideContral then
        // showContral resets the cache hint and picker visibility and restarts the auto-hide
        // countdown.
        startGetProgress();
        hideContral();
        showContral();
        play_end_contral.setVisibility(GONE);

    }

    /**
     * Cancels the auto-hide so it cannot fire again while the layer is hidden. In full screen it
     * also collapses the quality picker back to its label.
     */
    private void hideContral() {
        if (resetTimer!=null) {
            resetTimer.cancel();
            resetTimer=null;
        }
        contralView. setVisibility(GONE);
        if (PlayFragment.playCache){
            isCacheTv.setVisibility(GONE);
        }
        if (isScreen) {
            definitionTv.setVisibility(VISIBLE);
            definitionRg.setVisibility(GONE);
        }
        contralIsShow=false;
    }
    /**
     * Showing the layer restarts the five-second countdown through hasHandle.
     */
    private void showContral() {
        contralView.setVisibility(VISIBLE);
        if (PlayFragment.playCache) {
            isCacheTv.setVisibility(VISIBLE);
        }
        if (isScreen) {
            definitionTv.setVisibility(VISIBLE);
            definitionRg.setVisibility(GONE);
        }
        contralIsShow=true;
        hasHandle();
    }
    /**
     * Reports the position to the listener after starting; lessonContentBean is read whenever a
     * listener is set.
     */
    public void start(){
        if (videoView!=null) {
            videoView.start();
            playOrPauseIv.setImageResource(R.drawable.pause_icon);
            if (stateChangeListener!=null) stateChangeListener.onStart(videoView.getCurrentPosition(),lessonContentBean.getLessonId());
        }
    }
    /**
     * Pauses and swaps the icon without notifying the listener.
     */
    public void pause(){
        if (videoView!=null) {
            videoView.pause();
            playOrPauseIv.setImageResource(R.drawable.play_icon);
        }
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        LogUtils.e("print","onCompletion...");
        if (stateChangeListener!=null&&lessonContentBean!=null) stateChangeListener.onCompletion(videoView.getCurrentPosition(),lessonContentBean.getLessonId());
        playOrPauseIv.setImageResource( R.drawable.play_icon);
        play_end_contral.setVisibility(VISIBLE);
        hideContral();
        if (progressTimer!=null) {
            progressTimer.cancel();
            progressTimer=null;
        }
        if(videoView!=null){
            videoView. setKeepScreenOn(false);
        }
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        LogUtils.e("print","onPrepared...");
        if(videoView!=null) {
            //埋点：视频开始播放
            StatisticsUtil.statisticsEvent(getContext(),"shipinbofang_kaishi");

            start();
            loadprogress.setVisibility(View.GONE);

            videoView.setKeepScreenOn(true);
        }
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
        // percent is the buffered percentage, on the same 0–100 scale as the seek bar.
        videoSeekBar.setSecondaryProgress(percent);
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        if (stateChangeListener!=null) stateChangeListener.onError(iMediaPlayer,what,extra);
        //埋点：播放出错自动停止
        StatisticsUtil.statisticsEvent(getContext(),"shipingbofang_tingshi_auto");
        return false;
    }

    @Override
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {
        LogUtils.e("print","onSeekComplete...");
        start();
        loadprogress.setVisibility(View.GONE);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        LogUtils.e("print","onTouch..."+motionEvent.getX());

        int action = motionEvent.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Snapshot from which swipe steps are counted, shown at once in seekTimeTv.
                currentPosition = videoView.getCurrentPosition();
                duration = videoView.getDuration();
                durationTv.setText("/" + Util.time2String1(duration));
                seekTimeTv.setText(Util.time2String1(currentPosition) + "");
                down_x = motionEvent.getX();
                last_seek_x=down_x;
                break;
            case MotionEvent.ACTION_UP:
                // Any release toggles the layer, including the end of a swipe.
                if (contralIsShow) {
                    hideContral();
                } else {
                    showContral();
                }
                // The seek is applied only on release, to the clamped position from the moves.
                if (hasSeek){
                    seekLayout.setVisibility(View.GONE);
                    videoView.seekTo(currentPosition);
                    loadprogress.setVisibility(View.VISIBLE);
                    hasSeek = false;
                }

                break;
                case MotionEvent.ACTION_MOVE:

                    float curr_x = motionEvent.getX();
                    // The icon follows the total offset from down_x, while each further 30 px from
                    // last_seek_x adds or removes 15000 ms. With a down at 100, a move to 160
                    // shows fast-forward and adds 15 s (60 > 30, last_seek_x becomes 160). A move
                    // to 185 adds nothing (25), and a move to 200 adds another 15 s.
                    if (curr_x - down_x > 50) {
                        hasSeek = true;
                        seekLayout.setVisibility(View.VISIBLE);
                        currStateIv.setImageResource(R.drawable.fast_forward);
                        if (curr_x - last_seek_x > 30) {
                            currentPosition += 15 * 1000;
                            last_seek_x=curr_x;
                        }else if (curr_x - last_seek_x < -30) {
                            currentPosition -= 15 * 1000;
                            last_seek_x=curr_x;
                        }

                    }else if (curr_x - down_x < -50) {
                        hasSeek = true;
                        seekLayout.setVisibility(View.VISIBLE);
                        currStateIv.setImageResource(R.drawable.rewind);
                        if (curr_x - last_seek_x > 30) {
                            currentPosition += 15 * 1000;
                            last_seek_x=curr_x;
                        }else if (curr_x - last_seek_x < -30) {
                            currentPosition -= 15 * 1000;
                            last_seek_x=curr_x;
                        }

                    }
                    // Clamping to 0..duration keeps the label and the final seek inside the video.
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

    public void setOnPlayStateChangeListener(OnVideoStateChangeListener listener){
        this.stateChangeListener=listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (progressTimer!=null) {
            progressTimer.cancel();
            progressTimer=null;
        }
        if (resetTimer!=null) {
            resetTimer.cancel();
            resetTimer=null;
        }
    }

    /**
     * Lets the host show the loading spinner and clear the end panel from outside.
     */
    public void showLoad() {
        play_end_contral.setVisibility(GONE);
        loadprogress.setVisibility(View.VISIBLE);
    }

    /*
    * 设置是否显示正在播放缓存视频的提示
    * */
    public void showIsCacheTv(int visable){
        // visable is a View visibility constant such as VISIBLE or GONE.
        if (isCacheTv!=null) {
            isCacheTv.setVisibility(visable);
        }
    }
    /**
     * Called on each interaction to restart the auto-hide countdown.
     */
    private void hasHandle(){
        resetHideContorLayouTime();
    }
    /**
     * 重置隐藏控制层时间
     */
    private void resetHideContorLayouTime() {
        // Replaces any pending timer with one task that fires after five seconds. If the video is
        // playing then, the controls hide. If it is paused, the method reschedules itself, so the
        // controls stay until playback runs when a five-second check comes due. With no activity
        // the task does nothing.
        if (resetTimer!=null){
            resetTimer.cancel();
            resetTimer=null;
        }
        resetTimer=new Timer();
        resetTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(activity!=null){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(videoView!=null&&videoView.isPlaying()){
                                hideContral();
                            }else if(videoView!=null){
                                resetHideContorLayouTime();
                            }

                        }
                    });
                }



            }
        },5*1000);
    }


}
