/*
 * Runs a one-to-one support chat over the Hyphenate IM client and draws each message as an
 * OnLineConsultationItem appended to a scrolling list. initView reads the user's saved avatar path
 * and nickname and calls loginIM. If the app has a saved login, loginIM signs in as "xiangxue"
 * plus the user id and registers a connection listener and a message listener. Text sent with the
 * keyboard's send action, and images picked or taken through setImage, are drawn locally first and
 * then sent to the "xiangxue" recipient. Incoming messages reach analysisMsg, which parses the
 * string form of each body on the UI thread. onDestroy cancels the scroll timer, removes both
 * listeners and logs out.
 */
package com.prilato.xiangxue.ui.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.db.FilePathUtil;
import com.prilato.xiangxue.ui.activity.BaseActivity;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.util.StatisticsUtil;
import com.prilato.xiangxue.util.TopBarColorSetUtils;
import com.prilato.xiangxue.weight.OnLineConsultationItem;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class OnlineConsultationActivity extends BaseActivity implements View.OnClickListener {

    private ScrollView scrollView;
    private LinearLayout consultationLayout;
    private EditText inputEt;
    /**
     * Avatar path and nickname from saved login data; used for every item the user sends and for
     * incoming messages that come from the user's own IM account.
     */
    private String mFilepath;
    private String mNickname;
    /**
     * Created on the first scroll and reused for every later one; cancelled and cleared in
     * onDestroy.
     */
    private Timer timer;

    /**
     * Both listeners are created only when loginIM finds a saved login; otherwise they stay null.
     */
    private MyEMMessageListener myEMMessageListener;
    private MyConnectionListener myConnectionListener;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_online_consultation;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        consultationLayout = (LinearLayout) findViewById(R.id.consultationLayout);
        inputEt = (EditText) findViewById(R.id.inputEt);
        findViewById(R.id.backIv).setOnClickListener(this);
        findViewById(R.id.input_image).setOnClickListener(this);
        initData();
    }

    private void initData() {
        mFilepath = SaveUtil.getString(OnlineConsultationActivity.this,
                "login_msg", "filepath", "");
        mNickname = SaveUtil.getString(OnlineConsultationActivity.this,
                "login_msg", "nickname", "");
        loginIM();
    }

    @Override
    public void initEvent() {
        // Only the IME send action is acted on, and the method returns false for every action,
        // send included, so none is reported as consumed.
        inputEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String sendStr = inputEt.getText().toString();
                    InputMethodManager inputMethodManager = (InputMethodManager)
                            OnlineConsultationActivity.this.getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(OnlineConsultationActivity.this.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    // The text is sent as typed, then the field is cleared and the text is drawn
                    // as the user's own message; an empty string goes through the same steps.
                    sendMsg(sendStr);
                    inputEt.setText("");
                    addChatMsg(mFilepath, mNickname, sendStr, true);
                }
                return false;
            }
        });
    }

    /**
     * Text items pass true and no Uri to OnLineConsultationItem, whereas addChatImage passes false
     * and a Uri; isUser is passed through unchanged.
     */
    private void addChatMsg(String filepath, String nickname, String msg, boolean isUser) {
        OnLineConsultationItem onLineConsultationItem = new
                OnLineConsultationItem(OnlineConsultationActivity.this, filepath,
                nickname, msg, null, true, isUser);
        consultationLayout.addView(onLineConsultationItem);
        scrollToBottom();
    }

    private void scrollToBottom() {
        if (null == timer) {
            timer = new Timer();
        }
        // The scroll runs 50 ms after the item is added, on the Timer's own thread, so it is
        // handed back to the UI thread before scrollView is touched.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (null != activity) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }
            }
        }, 50);
    }

    /**
     * Local images come in as a Uri with an empty msg, while incoming remote images pass their URL
     * as msg with a null Uri.
     */
    private void addChatImage(String filepath, String nickname, String msg, Uri uri, boolean isUser) {
        OnLineConsultationItem onLineConsultationItem = new
                OnLineConsultationItem(OnlineConsultationActivity.this,
                filepath, nickname, msg, uri, false, isUser);
        consultationLayout.addView(onLineConsultationItem);
        scrollToBottom();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv:
                finish();
                break;
            case R.id.input_image:
                // The file name includes the current time in milliseconds, so each camera shot
                // gets its own file.
                setImage("consultation" + System.currentTimeMillis() + ".png");
                break;
        }
    }

    /**
     * Builds a single chooser that offers gallery image pickers and adds the camera as an extra
     * initial option; the camera is told to write fileName into the folder from
     * IcApi.getImagePath().
     */
    public void setImage(final String fileName) {

        Intent intent = new Intent();
        // Setting intent Action to ACTION_PICK
        intent.setAction(Intent.ACTION_PICK);
        // Selecting only images
        intent.setType("image/*");

        // Create an intent to take a picture with the camera
        Intent captureIntent = new Intent();
        captureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        String path = IcApi.getImagePath();
        // 保存图像的文件地址
        File file = new File(path);
        // mkdirs creates the whole folder path if it is missing, so the camera's output file has a
        // parent to be written into.
        if (!file.exists()) {
            file.mkdirs();
        }

        File picFile = new File(path, fileName);
        // Kept in the field before launching, because onActivityResult falls back to it when the
        // result has no data Uri.
        value = Uri.fromFile(picFile);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, value);

        // Create the chooser Intent
        Intent chooserIntent = Intent.createChooser(intent, "请选择...");
        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                new Intent[]{captureIntent});

        OnlineConsultationActivity.this.startActivityForResult(
                Intent.createChooser(chooserIntent, "File Chooser"), CHOOSE_IMAGE_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CHOOSE_IMAGE_CODE:
                LogUtils.e("print", "onActivityResult..." + resultCode + "  " + data + "  " + data);
                // Cancelled results are ignored; a result without a data Uri is handled as a
                // camera shot read from value, and one with a Uri as a gallery pick.
                if (resultCode == RESULT_OK) {
                    if (null == data || null == data.getData()) {
                        // With no camera Uri saved either, there is nothing to upload.
                        if (value == null) {
                            return;
                        } else {
                            StatisticsUtil.statisticsEvent(OnlineConsultationActivity.this,
                                    "yonghu_shangchuantuxiang_xiangji");
                            upLoadImage(value);
                        }
                    } else {
                        //chooserIntent需要区分拍照还是取图库
                        StatisticsUtil.statisticsEvent(OnlineConsultationActivity.this,
                                "yonghu_shangchuantuxiang_xiangce");
                        // This local hides the field, so the gallery Uri is uploaded and the
                        // stored camera Uri is left unchanged.
                        Uri value = data.getData();
                        upLoadImage(value);
                    }
                }
                break;
            default:

        }
    }

    /**
     * The image is drawn from the Uri first, then resolved to a file through FilePathUtil and sent
     * by its absolute path; because drawing comes first, the item appears whatever the send does.
     */
    private void upLoadImage(Uri value) {
        addChatImage(mFilepath, mNickname, "", value, true);
        //手机本地上传发送
        File mImageFile = FilePathUtil.getFileByUri(value, OnlineConsultationActivity.this);
        String path = mImageFile.getAbsolutePath();
        sendImage(path);
    }

    /**
     * Camera output Uri written by setImage and read in onActivityResult; it keeps the last value
     * across launches.
     */
    private Uri value;

    /**
     * Request code that ties the chooser started in setImage to its result.
     */
    private static final int CHOOSE_IMAGE_CODE = 905;

    /**
     * Called from the message listener. Each message gets its own Runnable posted to the UI
     * thread, because the views may only be changed there, and messages are drawn in list order.
     */
    private void analysisMsg(List<EMMessage> msgs) {
        if (null == msgs) {
            return;
        }
        for (int i = 0; i < msgs.size(); i++) {
            if (null != getActivity()) {
                final EMMessage emMessage = msgs.get(i);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EMMessageBody body = emMessage.getBody();
                        String from = emMessage.getFrom();
                        int type = emMessage.getIntAttribute("type", 99);
                        String s = body + "";
                        LogUtils.e(TAG, "body=" + s);
                        // Text bodies are recognised by their string form; for a body that prints
                        // as txt:"hi" (length 8), substring(5, 7) gives hi, dropping the first
                        // five characters and the last one. The minimum length of 6 keeps the
                        // start index no greater than the end, e.g. a length of 6 gives an empty
                        // message.
                        if (s.startsWith("txt:") && s.length() >= 6) {
                            String msg = s.substring(5, s.length() - 1);
                            LogUtils.e(TAG, "msg =" + msg);
                            // Messages from the user's own IM account ("xiangxue" plus
                            // IcApi.userId, compared case-insensitively) get the user's avatar and
                            // nickname; all others are drawn as the support side with a fixed head
                            // image.
                            if (("xiangxue" + IcApi.userId).equalsIgnoreCase(from)) {
                                addChatMsg(mFilepath,
                                        mNickname, msg, true);
                            } else {
                                addChatMsg(IcApi.H5_URL + "/static/mobile/images/head.png",
                                        "客服妹妹", msg, false);
                            }
                        } else if (s.startsWith("image:")) {
                            // The image body's string form is split on commas; only a remoteurl:
                            // entry is drawn, its URL passed as the message text with no Uri,
                            // while a localurl: entry is only logged.
                            String[] urlArr = s.split(",");
                            if (null != urlArr) {
                                for (int j = 0; j < urlArr.length; j++) {
                                    if (urlArr[j].startsWith("remoteurl:")) {
                                        String remoteurl = urlArr[j].replace("remoteurl:", "");
                                        Uri value = Uri.parse(remoteurl);
                                        addChatImage(IcApi.H5_URL + "/static/mobile/images/head.png",
                                                "客服妹妹",
                                                remoteurl, null, false);
                                        LogUtils.e(TAG, "remoteurl=" + remoteurl);
                                    }
                                    if (urlArr[j].startsWith("localurl:")) {
                                        String localurl = urlArr[j].replace("localurl:", "");
                                        LogUtils.e(TAG, "localurl=" + localurl);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    private void sendMsg(String msg) {
        // Every outgoing message, text or image, goes to the single recipient id "xiangxue".
        EMMessage message = EMMessage.createTxtSendMessage(msg, "xiangxue");
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    private void sendImage(String path) {
        EMMessage message = EMMessage.createImageSendMessage(path, false,
                "xiangxue");
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    /**
     * 登录环信
     */
    public void loginIM() {
        // Without the saved login flag, no sign-in happens and no listener is registered, so no
        // incoming message reaches analysisMsg.
        boolean isLogin = SaveUtil.getBoolean(getActivity(), "login_msg", "isLogin", false);
        if (isLogin) {
            String userId = SaveUtil.getString(getActivity(), "login_msg", "userId", "");
            // The IM account name is "xiangxue" plus the saved user id; analysisMsg recognises the
            // user's own messages by the same prefix plus IcApi.userId.
            EMClient.getInstance().login("xiangxue" + userId, "xiangxue",
                    new EMCallBack() {//回调
                        @Override
                        public void onSuccess() {
                            // Groups and conversations are loaded into the client only after the
                            // sign-in succeeds.
                            EMClient.getInstance().groupManager().loadAllGroups();
                            EMClient.getInstance().chatManager().loadAllConversations();
                            LogUtils.e("LearnApplication", "登录聊天服务器成功！");
                        }

                        @Override
                        public void onProgress(int progress, String status) {
                        }

                        @Override
                        public void onError(int code, String message) {
                            LogUtils.e("LearnApplication", code + "登录聊天服务器失败！");
                            // The toast is posted with runOnUiThread because this callback may not
                            // run on the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(OnlineConsultationActivity.this,
                                            "登录聊天服务器失败，消息无法发送", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
            // Listeners are registered right after the login is requested, without waiting for
            // onSuccess.
            myConnectionListener = new MyConnectionListener();
            EMClient.getInstance().addConnectionListener(myConnectionListener);
            myEMMessageListener = new MyEMMessageListener();
            EMClient.getInstance().chatManager().addMessageListener(myEMMessageListener);
        }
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
    protected void onLoginResult(boolean success) {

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
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        // Removing the listeners stops later callbacks from adding views to this finished screen;
        // logout then ends the IM session.
        EMClient.getInstance().chatManager().removeMessageListener(myEMMessageListener);
        EMClient.getInstance().removeConnectionListener(myConnectionListener);
        EMClient.getInstance().logout(true);
    }


    /**
     * Only logs connection changes; it neither reconnects nor updates the screen.
     */
    public class MyConnectionListener implements EMConnectionListener {
        @Override
        public void onConnected() {
            LogUtils.e(TAG, "onConnected...");
        }

        @Override
        public void onDisconnected(int errorCode) {
            LogUtils.e(TAG, "onDisconnected...");
        }
    }

    /**
     * Only received messages are handled; read, delivered, changed and command events are ignored.
     */
    public class MyEMMessageListener implements EMMessageListener {
        @Override
        public void onMessageReceived(List<EMMessage> list) {
            LogUtils.e(TAG, "onMessageReceived...onError" + list);
            analysisMsg(list);
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> list) {

        }

        @Override
        public void onMessageRead(List<EMMessage> list) {

        }

        @Override
        public void onMessageDelivered(List<EMMessage> list) {

        }

        @Override
        public void onMessageChanged(EMMessage emMessage, Object o) {

        }
    }

}
