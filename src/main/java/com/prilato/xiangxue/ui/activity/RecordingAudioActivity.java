/*
 * Records an audio clip for a single photo item, uploads it, and returns the item to the caller
 * with its audio URL and length. The caller passes the item, its position and the total count. The
 * state field drives the main button: 1 is ready, 2 is recording and 3 is paused. Starting moves 1
 * to 2, pausing moves 2 to 3 and stores the file path, and resuming moves 3 back to 2. Recording
 * is also paused by a StopRecordedEvent from EventBus and by onPause. Saving stops the recorder
 * and uploads the file, and while the upload runs every click is ignored.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.PhotoAudioBean;
import com.prilato.xiangxue.event.StopRecordedEvent;
import com.prilato.xiangxue.util.AudioHandleUtils;
import com.prilato.xiangxue.util.ChooseImageUtil;
import com.prilato.xiangxue.util.ImageUtil;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.MyImageLoader;
import com.prilato.xiangxue.util.MyImageView;
import com.prilato.xiangxue.util.TopBarColorSetUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title:RecordingAudioActivity
 * Description: 录音
 */
public class RecordingAudioActivity extends BaseActivity implements View.OnClickListener {
    private ImageView auditionIv, handleIv; //语音播放按钮,
    private MyImageView myImageView; //图片
    private TextView currIndexTv;  //当前条数
    private TextView sumCountTv; //总条数
    private TextView timeTv;  //时间
    private TextView hintTv; //提示
    private LinearLayout controlLayout;// 控制按钮
    private PhotoAudioBean currBean;  //当前
    /**
     * Zero-based index from the intent. It is shown plus one and sent back in the result so the
     * caller knows which item changed.
     */
    private int currPosition;
    private int size;
    /**
     * Set only by pausing or saving. Until the first pause it is empty, so the preview click does
     * nothing.
     */
    private String filePath;
    /**
     * 1 is ready to record, 2 is recording and 3 is paused. Each branch of the main button
     * switches on this value.
     */
    private int state = 1; //默认是准备录制
    private LinearLayout uploadHintLayout;
    /**
     * While true, onClick returns at once, including for the back button. Both upload callbacks
     * set it back to false.
     */
    private boolean startUpload = false;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_recording_audio;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Registered so onEventMainThread receives StopRecordedEvent. onDestroy undoes this.
        EventBus.getDefault().register(this);
        findViewById(R.id.backIv).setOnClickListener(this);
        findViewById(R.id.auditionTv).setOnClickListener(this);
        findViewById(R.id.auditionLayout).setOnClickListener(this);
        findViewById(R.id.re_recordedTv).setOnClickListener(this);
        findViewById(R.id.saveIv).setOnClickListener(this);
        auditionIv = (ImageView) findViewById(R.id.auditionIv);
        myImageView = (MyImageView) findViewById(R.id.myImageView);
        currIndexTv = (TextView) findViewById(R.id.countTv);
        sumCountTv = (TextView) findViewById(R.id.sumCountTv);
        timeTv = (TextView) findViewById(R.id.timeTv);
        hintTv = (TextView) findViewById(R.id.hintTv);
        handleIv = (ImageView) findViewById(R.id.handleIv);
        controlLayout = (LinearLayout) findViewById(R.id.controlLayout);
        uploadHintLayout = (LinearLayout) findViewById(R.id.uploadHintLayout);
        handleIv.setOnClickListener(this);
        initData();
    }

    private void initData() {
        currPosition = getIntent().getIntExtra("position", 0);
        size = getIntent().getIntExtra("size", 0);
        currBean = (PhotoAudioBean) getIntent().getSerializableExtra("bean");
        showCurrBean();
    }

    private void showCurrBean() {
        // For example, position 0 and size 5 show "1" and "/5".
        currIndexTv.setText("" + (currPosition + 1));
        sumCountTv.setText("/" + size);
        if (currBean != null) {
            MyImageLoader.loadImage(currBean.getPhotoPath(), myImageView, ImageUtil.getDefaultOptions());
        }
    }

    @Override
    public void initEvent() {

    }

    @Override
    public void chanageBar() {

    }

    @Override
    protected void initStatusBar() {
        TopBarColorSetUtils topBarColorSetUtils = new TopBarColorSetUtils();
        topBarColorSetUtils.createStatusView(this, getResources().getColor(R.color.stausBarColor));
    }

    @Override
    protected void onLoginResult(boolean isSuccess) {

    }

    @Override
    public void onClick(View view) {
        if (startUpload) {
            return;
        }
        switch (view.getId()) {
            case R.id.backIv:
                finish();
                break;
            case R.id.auditionLayout: //试听
                // Preview works only once a path exists. Afterwards state 3 makes the next
                // main-button tap resume recording.
                if (!TextUtils.isEmpty(filePath)) {
                    LogUtils.e(TAG, "path=16842794");
                    AudioHandleUtils.getInstance().playRecord(this, filePath, auditionIv, R.drawable.big_audio_icon_anim, R.drawable.audition_3);
                    handleIv.setImageResource(R.drawable.play_icon_pressed);
                    hintTv.setText("点击继续");
                    state = 3;
                }
                break;
            case R.id.handleIv: //开始或暂停按钮
                //停止语音播放
                AudioHandleUtils.getInstance().stopPlay(R.drawable.audition_3);
                switch (state) {
                    case 1: //准备开始
                        // The time view is handed to the recorder, which fills in the elapsed
                        // time.
                        AudioHandleUtils.getInstance().startRecord(this, timeTv);
                        handleIv.setImageResource(R.drawable.pause_icon_pressed);
                        hintTv.setText("点击暂停");
                        state = 2;
                        // The lower controls are hidden while recording and shown again when
                        // paused.
                        controlLayout.setVisibility(View.GONE);
                        break;
                    case 2: //开始状态
                        try {
                            String path = AudioHandleUtils.getInstance().pauseRecord(this, true); //暂停录制
                            // A "1003" result returns with the state still 2 and the controls
                            // still hidden. No path is stored.
                            if ("1003".equals(path)) {
                                return;
                            }
                            filePath = path;
                            handleIv.setImageResource(R.drawable.play_icon_pressed);
                            hintTv.setText("点击继续");
                            state = 3;
                            controlLayout.setVisibility(View.VISIBLE);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3: //暂停状态
                        AudioHandleUtils.getInstance().startRecord(this, timeTv);
                        // Recording is restarted first. If the recorder's second count is 600 or
                        // more, the UI and state stay paused.
                        if (AudioHandleUtils.getInstance().getSecond() < 600) { //判断是否到最大时间
                            controlLayout.setVisibility(View.GONE);
                            handleIv.setImageResource(R.drawable.pause_icon_pressed);
                            hintTv.setText("点击暂停");
                            state = 2;
                        }
                        break;
                }
                break;
            case R.id.re_recordedTv:
                // Resources from the old take are released before a new one starts. The flow goes
                // straight to state 2 without passing through state 1.
                AudioHandleUtils.getInstance().release();
                AudioHandleUtils.getInstance().startRecord(this, timeTv);
                handleIv.setImageResource(R.drawable.pause_icon_pressed);
                hintTv.setText("点击暂停");
                state = 2;
                controlLayout.setVisibility(View.GONE);
                break;
            case R.id.saveIv: //保存
                AudioHandleUtils.getInstance().stopPlay(R.drawable.audition_3);
                // The path returned by stopRecord replaces the one from the last pause and is what
                // gets uploaded.
                filePath = AudioHandleUtils.getInstance().stopRecord(this);
                uploadHintLayout.setVisibility(View.VISIBLE);
                // Set before the upload starts so clicks stay blocked until one of the callbacks
                // clears it.
                startUpload = true;
                uploadFile(Uri.parse(filePath));
                break;
        }
    }

    /****
     * function 上传
     **/
    private void uploadFile(Uri uri) {
        ChooseImageUtil.uploadFile(uri, this, true, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Cleared on success as well as failure, so the screen accepts clicks again
                // whatever the outcome.
                startUpload = false;
                uploadHintLayout.setVisibility(View.GONE);
                // The screen finishes only on status 200 with a "file_url" field. Any other reply
                // leaves it open with clicks enabled again.
                if (responseInfo != null && responseInfo.statusCode == 200) {
                    try {
                        JSONObject obj = new JSONObject("" + responseInfo.result);
                        if (obj.has("file_url")) {
                            String url = obj.getString("file_url");
                            currBean.setAudioPath(url);
                            // The length stored on the item is the recorder's second count at
                            // upload time.
                            currBean.setTimes(AudioHandleUtils.getInstance().getSecond());
                            Intent intent = new Intent();
                            intent.putExtra("bean", currBean);
                            intent.putExtra("position", currPosition);
                            // The caller gets the updated item together with the position it was
                            // opened for.
                            setResult(RESULT_OK, intent);
                            finish();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                LogUtils.e(TAG, "responseInfo.result=" + responseInfo.result + "  " + responseInfo.statusCode);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e(TAG, "error=" + error + "  msg=" + msg);
                startUpload = false;
                uploadHintLayout.setVisibility(View.GONE);
                Toast.makeText(RecordingAudioActivity.this, "音频文件上传失败,请重试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //收到停止录制事件
    public void onEventMainThread(StopRecordedEvent event) {
        // Does the same as the pause branch of the main button, but runs when the event arrives on
        // the main thread.
        try {
            String path = AudioHandleUtils.getInstance().pauseRecord(this, true); //暂停录制
            if (!"1003".equals(path)) {
                filePath = path;
                handleIv.setImageResource(R.drawable.play_icon_pressed);
                hintTv.setText("点击继续");
                state = 3;
                controlLayout.setVisibility(View.VISIBLE);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only logs the returned data before passing it to the superclass.
        LogUtils.e(TAG, "data=" + (intent != null ? intent.getData() : null));
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onPause() {
        //停止语音播放
        try {
            AudioHandleUtils.getInstance().stopPlay(R.drawable.audition_3);
            // Called with false every time, then again with true only while recording. The second
            // call also stores the path and puts the UI into the paused state.
            AudioHandleUtils.getInstance().pauseRecord(this, false); //暂停录制
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (state == 2) { //切换到后台后得暂停录制
            try {
                String path = AudioHandleUtils.getInstance().pauseRecord(this, true); //暂停录制
                if (!"1003".equals(path)) {
                    filePath = path;
                    handleIv.setImageResource(R.drawable.play_icon_pressed);
                    hintTv.setText("点击继续");
                    state = 3;
                    controlLayout.setVisibility(View.VISIBLE);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The recorder is released before unregistering from EventBus, so no leftover resources
        // hold the finished screen.
        AudioHandleUtils.getInstance().release();//释放录音资源
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
