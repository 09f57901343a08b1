/*
 * Links a third-party login identity (openid, unionid, nickname, avatar, sex from intent extras)
 * to a mobile number confirmed by SMS code. sendSms checks the number, starts a 60-second
 * countdown on the send button with a Timer, and requests a code from GET_MOBILE_CODE. bindingUser
 * posts the number, code and identity to BIND_USER. On code 1000, it saves the session in the
 * "login_msg" store and finishes with RESULT_OK. The timer field is shared by sendSms, its
 * callbacks and onDestroy: non-null means a countdown is running.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.db.CacheCenter;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.util.TopBarColorSetUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BindingActivity extends BaseActivity implements View.OnClickListener {


    /**
     * These identity values come only from the launching intent and are forwarded unchanged in the
     * bind request.
     */
    private String nickname;
    private String openid;
    private String unionid;
    private EditText userNameET;
    private EditText smsPasswordET;
    private String headimgurl;
    private TextView sendSmsTv;

    /**
     * Non-null exactly while a countdown is running; sendSms uses it to ignore repeat taps, and it
     * is cleared when the countdown ends or the send fails.
     */
    private Timer timer;
    private boolean fromSet;
    private String sex;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_binding;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        userNameET = (EditText)findViewById(R.id.userName_et);
        smsPasswordET = (EditText)findViewById(R.id.smsPassword);
        sendSmsTv = (TextView)findViewById(R.id.sendSms);
        findViewById(R.id.backIv).setOnClickListener(this);
        findViewById(R.id.sendSms).setOnClickListener(this);
        findViewById(R.id.enterBtn).setOnClickListener(this);
        nickname = getIntent().getStringExtra("nickname");
        openid = getIntent().getStringExtra("openid");
        unionid = getIntent().getStringExtra("unionid");
        headimgurl = getIntent().getStringExtra("headimgurl");
        // True when the screen is opened from settings; combined with a saved mobile number, it
        // pre-fills the field and locks it.
        fromSet = getIntent().getBooleanExtra("fromSet", false);
        sex = getIntent().getStringExtra("sex");

        String mobile = SaveUtil.getString(this, "login_msg", "mobile", "");
        if (fromSet&&!TextUtils.isEmpty(mobile)) {
            userNameET.setText(mobile);
            // Only focus is removed, so the saved number cannot be typed over but is still read
            // and validated like typed input.
            userNameET.setFocusable(false);//设置输入框不可编辑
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
    protected void onLoginResult(boolean loginSuccess) {

    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its posted runnables no longer touch the button after the screen
        // is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backIv:
                finish();
                break;
            case R.id.enterBtn:
                //进行登录操作
                bindingUser();
                break;
            case R.id.sendSms:
                sendSms();
                break;
        }
    }


    private void bindingUser(){
        // The number is not trimmed, so leading or trailing spaces make the pattern fail.
        String mobileStr = userNameET.getText().toString();
        // Accepts 11-digit numbers starting with 13 to 19. The empty check runs first only to give
        // its own message, since "" never matches.
        boolean matches = mobileStr.matches("^1[3|4|5|6|7|8|9][0-9]{9}$");
        if (TextUtils.isEmpty(mobileStr)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!matches) {
            Toast.makeText(this, "手机号码格式不正确!", Toast.LENGTH_SHORT).show();
            return;
        }
        String smsPassword = smsPasswordET.getText().toString();
        if (TextUtils.isEmpty(smsPassword)) {
            Toast.makeText(this,"验证码不能为空",Toast.LENGTH_SHORT).show();
            return;
        }
        //请求网络
        Map<String , String> params = new HashMap<>();
        // Each value is concatenated with "", so a missing extra is sent as the text "null" rather
        // than being left out; "type" and "model" are always "1".
        params.put("openid",""+openid);
        params.put("unionid",""+unionid);
        params.put("type","1");
        params.put("model","1");
        params.put("mobile",""+mobileStr);
        params.put("code",""+smsPassword);
        params.put("nickname",""+nickname);
        params.put("avatar",""+headimgurl);
        params.put("sex",""+sex);
        RequestUtil.bindUser(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                try {
                    JSONObject root = new JSONObject(""+object);
                    // The server's msg is shown before the code is checked, so it appears on
                    // success as well as on failure.
                    toastErrorMsg(root);
                    if (root.has("code")) {
                        int code = root.getInt("code");
                        switch (code){
                            case 1000:
                                // On code 1000, the session is persisted: the token, the logged-in
                                // flag, definition 3, and both canWatch and canDownload reset to
                                // false.
                                SaveUtil.saveString(BindingActivity.this,"login_msg","token",root.getString("token"));
                                SaveUtil.saveBoolean(BindingActivity.this,"login_msg","isLogin",true);
                                SaveUtil.saveInt(BindingActivity.this,"login_msg","definition",3);
                                SaveUtil.saveBoolean(BindingActivity.this,"login_msg","canWatch",false);
                                SaveUtil.saveBoolean(BindingActivity.this,"login_msg","canDownload",false);
                                // setUserId must run before the userId line below, which reads the
                                // IcApi.userId field it sets.
                                IcApi.setUserId(root.getString("userid"),BindingActivity.this);
                                // Lets other parts of the app know the user changed, so lesson
                                // state can be refreshed.
                                CacheCenter.lessonStateChangeNotify(BindingActivity.this);

                                SaveUtil.saveString(BindingActivity.this, "login_msg", "userId", IcApi.userId);

                                // Any code other than 1000 only shows the msg toast above and
                                // keeps the screen open for another try.
                                setResult(RESULT_OK);
                                finish();
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String msg) {
                // A network failure only shows a toast; the entered number and code are kept.
                Toast.makeText(BindingActivity.this,"网络请求失败！",Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.BIND_USER);

    }

    private void sendSms(){
        String mobileStr = userNameET.getText().toString();
        // Same number check as bindingUser, so no SMS is requested for a number that binding would
        // reject.
        boolean matches = mobileStr.matches("^1[3|4|5|6|7|8|9][0-9]{9}$");
        if (TextUtils.isEmpty(mobileStr)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!matches) {
            Toast.makeText(this, "手机号码格式不正确!", Toast.LENGTH_SHORT).show();
            return;
        }
        // While a countdown is running, the tap does nothing, so no second SMS request is sent
        // until the timer is cleared.
        if (timer==null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                // The first tick comes after 1000 ms and lowers count to 59, showing "59S"; after
                // 60 ticks count reaches 0, and the label reverts and the timer is cancelled.
                private int count=60;
                @Override
                public void run() {
                    count--;
                    // Timer ticks run on a background thread, so the label is updated on the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (count>0) {
                                sendSmsTv.setText(count+"S");
                            }else{
                                sendSmsTv.setText("获取验证码");
                                timer.cancel();
                                // Clearing the field after cancelling lets the next tap on the
                                // button start a fresh countdown.
                                timer=null;
                            }
                        }
                    });

                }
            },1000,1000);

            Map<String,String> params = new HashMap<>();
            params.put("mobile",mobileStr);
            params.put("type","login");
            // The button stays disabled until either callback returns, which blocks a second
            // request in flight.
            sendSmsTv.setEnabled(false);
            RequestUtil.sendSms(new LearnTask.IRequestCallback() {
                @Override
                public void success(Object object) {
                    if (sendSmsTv!=null) {
                        sendSmsTv.setEnabled(true);
                    }
                    LogUtils.e(TAG, "getsms object=" + object);
                    try {
                        JSONObject root = new JSONObject(""+object);
                        toastErrorMsg(root);
                        if (root.has("code")) {
                            int code = root.getInt("code");
                            switch (code){
                                case 1000:
                                    break;
                                default:
                                    // A refused send stops the countdown and restores the label at
                                    // once, so the user can retry without waiting 60 seconds.
                                    if (timer!=null) {
                                        timer.cancel();
                                        timer=null;
                                        sendSmsTv.setText("获取验证码");
                                    }
                                    break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void error(String msg) {
                    // On a network error, the button is enabled again and a toast is shown; only a
                    // non-1000 reply clears the timer.
                    if (sendSmsTv!=null) {
                        sendSmsTv.setEnabled(true);
                    }
                    Toast.makeText(BindingActivity.this,"网络请求失败！",Toast.LENGTH_SHORT).show();

                }
            }, params, IcApi.GET_MOBILE_CODE);

        }
    }

}
