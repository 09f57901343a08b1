/*
 * Overlays playback controls on a live video. The constructor stores the player, the host
 * FrameLayout and the mode. It then inflates either the full-screen layout (title, refresh, chat
 * input, chat list) or the small layout (full-screen button), adds itself to the host and
 * registers as the VideoView's prepared, completion and error listener. Touches on the overlay
 * toggle controlView, and a Timer hides it 5 seconds after the last reset while the video plays.
 * Clicks become EventBus events or a reload of the lesson's RTMP address, notifyChatMsg feeds the
 * chat list, and both timers are cancelled when the view leaves the window.
 */
package com.prilato.xiangxue.weight;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.ChatHistoryBean;
import com.prilato.xiangxue.bean.LessonContentBean;
import com.prilato.xiangxue.event.OnOutScreenEvent;
import com.prilato.xiangxue.event.OnScreenEvent;
import com.prilato.xiangxue.event.SendChatMsgEvent;
import com.prilato.xiangxue.ui.adapter.ScreenChatAdapter;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.StatisticsUtil;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;

import widget.VideoView;

/**
 * 直播页面操作栏
 */

public class ContralPlayLiveView extends RelativeLayout implements View.OnClickListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, View.OnTouchListener {

    private FrameLayout parentFl;
    private RelativeLayout controlView;
    private ListView chat_listView;
    private EditText inputEt;
    private ProgressBar loadprogress;
    private VideoView videoView;
    private TextView lessonTitleTv;
    private Timer resetTimer;
    /**
     * True while controlView is visible; onTouch reads it to decide whether to hide or show.
     */
    private boolean contralIsShow = true;
    /**
     * Shared by every notifyChatMsg call, and each call adds one more scroll task to it.
     */
    private Timer danmutimer;
    private ScreenChatAdapter adapter;
    private List<ChatHistoryBean.DataBean> users;
    private Activity activity;
    private boolean isScreen;
    private LessonContentBean lessonContentBean;

    /**
     * The fields are assigned before initView because it reads isScreen and parentFl, and
     * setEvents runs after it so the first hide countdown starts once the views have been found.
     */
    public ContralPlayLiveView(Activity activity, final VideoView videoView, final FrameLayout controlFL, final boolean isScreen, LessonContentBean lessonContentBean) {
        super(activity);
        this.videoView = videoView;
        this.parentFl = controlFL;
        this.activity = activity;
        this.isScreen = isScreen;
        this.lessonContentBean = lessonContentBean;
        initView(activity);
        setEvents();
        setData();
    }

    private void setData() {
        if(isScreen){
            if(lessonContentBean != null){
                if(lessonTitleTv != null){
                    lessonTitleTv.setText(""+lessonContentBean.getLessonTitle());
                }
            }

        }

    }


    /**
     * This constructor leaves videoView, parentFl and activity null and inflates nothing, so
     * controlView stays null as well.
     */
    public ContralPlayLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    private void initView(Context context) {
        if(isScreen){
            LayoutInflater.from(context).inflate(R.layout.play_live_screen_contral_layout,this);
            //退出全屏
             findViewById(R.id.outScreenIv).setOnClickListener(this);
            lessonTitleTv = (TextView) findViewById(R.id.lessonTitleTv);
            findViewById(R.id.refreshBtn).setOnClickListener(this);
            inputEt = (EditText) findViewById(R.id.inputEt);
            findViewById(R.id.sendBtn).setOnClickListener(this);
            findViewById(R.id.browBtn).setOnClickListener(this);
            chat_listView = (ListView) findViewById(R.id.chat_listView);
            // users is still null at this point; the list only gets data through notifyChatMsg.
            adapter = new ScreenChatAdapter(getContext(),users);
            chat_listView.setAdapter(adapter);
            screenTouchControl();
        }else{
            LayoutInflater.from(context).inflate(R.layout.play_live_small_contral_layout,this);
            //全屏
            findViewById(R.id.live_screenBtn).setOnClickListener(this);
        }
        loadprogress = (ProgressBar) findViewById(R.id.loadprogress);
        controlView = (RelativeLayout) findViewById(R.id.controlView);
        // The overlay attaches itself to the given FrameLayout, so parentFl must be non-null.
        parentFl.addView(this);
        if(videoView != null){
            videoView.setOnCompletionListener(this);
            videoView.setOnPreparedListener(this);
            videoView.setOnErrorListener(this);
        }
    }

    private void setEvents() {
        hasHandle();
        setOnTouchListener(this);
        if(isScreen){
            if(inputEt != null){
                inputEt.setOnClickListener(this);
                // While the chat input has focus the hide countdown is cancelled so the controls
                // stay up during typing, and losing focus starts a fresh 5-second countdown.
                inputEt.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(hasFocus){
                            if(resetTimer != null){
                                resetTimer.cancel();
                                resetTimer = null;
                            }
                        }else{
                            hasHandle();
                        }
                        LogUtils.e("print","onFocusChange..."+hasFocus);
                    }
                });
            }
        }
    }
         //拦截顶部布局和底部布局的点击事件
    private void screenTouchControl() {
        // Giving both bars a click listener makes them clickable, so they consume their own
        // touches and those never reach this overlay's onTouch toggle; their touch listeners
        // return false so the bars' normal touch handling still runs, and onClick has no case for
        // their ids.
        LinearLayout screenTopLayout = (LinearLayout) findViewById(R.id.Screen_topLayout);
        LinearLayout screenBottomLayout = (LinearLayout) findViewById(R.id.screen_bottomLayout);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.inputEt:
                inputEt.setFocusable(true);
                break;
            case R.id.sendBtn:

                // The countdown restarts before posting, and if the input had focus, clearFocus
                // below fires the focus listener, which restarts it once more.
                hasHandle();
                String inputStr = inputEt.getText().toString().trim();
                //把这个消息通知出去
                EventBus.getDefault().post(new SendChatMsgEvent(inputStr));
                inputEt.setText("");
                inputEt.clearFocus();
                break;
            case R.id.outScreenIv:
                EventBus.getDefault().post(new OnOutScreenEvent());
                break;
            case R.id.refreshBtn:
                if(videoView != null){
                    if(lessonContentBean != null){
                        // Reloads the lesson's RTMP address and shows the spinner, which
                        // onPrepared hides again once the player is ready.
                        videoView.setVideoPath(lessonContentBean.getRtmpUri());
                        loadprogress.setVisibility(VISIBLE);
                    }
                }
                break;
            case R.id.browBtn:
            hasHandle();
                break;
            case R.id.live_screenBtn:
            EventBus.getDefault().post(new OnScreenEvent());
                break;
            default:
                break;
        }
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        if(videoView != null){
            videoView.setKeepScreenOn(false);
        }
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        // Records a statistics event only; returning false reports the error as not handled by
        // this listener.
        StatisticsUtil.statisticsEvent(getContext(),"shipingbofang_tingshi_auto");
        return false;
    }

    /**
     * Starts playback as soon as the stream is prepared, and keeps the screen on until
     * onCompletion clears the flag.
     */
    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        LogUtils.e("print","onPrepared2..");
        if(videoView != null){
            StatisticsUtil.statisticsEvent(getContext(),"shipinbofang_kaishi");
            videoView.start();
            loadprogress.setVisibility(GONE);
            videoView.setKeepScreenOn(true);
        }

    }

    /**
     * Runs for touches on the overlay outside the clickable bars and flips the controls; returning
     * false leaves the event unconsumed by the listener.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        LogUtils.e("print","onTouch...");
        if(contralIsShow){
            hideContral();
        }else{
            showContral();
        }
        return false;
    }

    private void hideContral(){
        // Cancelling here means a hidden overlay has no pending countdown until showContral starts
        // one.
        if(resetTimer != null){
            resetTimer.cancel();
            resetTimer = null;
        }
        controlView.setVisibility(GONE);
        contralIsShow = false;
    }
    private void showContral(){
        controlView.setVisibility(VISIBLE);
        contralIsShow = true;
        // 5秒之后隐藏操作栏
        hasHandle();
    }
    private void hasHandle() {
     resetHideContorLayouTime();
    }
    // 5秒之后隐藏操作栏
    private void resetHideContorLayouTime() {
        // Replacing the timer cancels the old countdown, so calls in quick succession leave only
        // the latest 5-second countdown.
        if(resetTimer != null){
            resetTimer.cancel();
            resetTimer = null;
        }
        // timer keeps this countdown's own Timer so the UI-thread check below can tell whether it
        // is still the current one.
        final Timer timer = resetTimer = new Timer();
        resetTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(activity != null){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A runnable posted by a timer that has since been replaced or
                            // cancelled finds resetTimer changed and does nothing. If the video is
                            // paused or still loading, the countdown restarts for another 5
                            // seconds instead of hiding.
                            if(videoView != null && resetTimer == timer){
                                if(videoView.isPlaying()){
                                    hideContral();
                                }else {
                                    resetHideContorLayouTime();
                                }
                            }
                        }
                    });
                }
            }
        },5000);

    }
    public void showLoad(){
        if(loadprogress != null){
            loadprogress.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the countdown on re-attach only when the controls are shown, none is pending
        // and the chat input is not focused, the same rule the focus listener keeps.
        if(contralIsShow && resetTimer == null && (inputEt == null || !inputEt.hasFocus())){
            hasHandle();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling both timers here ends their background threads once the view is gone.
        if(resetTimer != null){
            resetTimer.cancel();
            resetTimer = null;
        }
        if(danmutimer != null){
            danmutimer.cancel();
            danmutimer = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Ignored in the small layout, where adapter and chat_listView don't exist, and a null list
     * leaves the previous data.
     */
    public void notifyChatMsg(final List<ChatHistoryBean.DataBean> users) {
        LogUtils.e("print","notifyChatMsg1..."+isScreen+" "+users);
        if(isScreen){
            if(users != null){
                LogUtils.e("print","notifyChatMsg2..."+users);
                this.users = users;
                if (adapter != null) {
                    LogUtils.e("print","notifyChatMsg3..."+users);
                    adapter.setData(users);
                    if(danmutimer == null){
                        danmutimer = new Timer();
                    }
                    // 50 ms after the adapter gets the new list, this scrolls the list on the UI
                    // thread to its last row, for example position 9 for 10 messages, using the
                    // list passed to this call.
                    danmutimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if(activity != null){
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(chat_listView != null){
                                            if(users != null){
                                                if(users.size() > 0){
                                                    chat_listView.setSelection(users.size()-1);
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    },50);

                }
            }
        }

    }
}
