/*
 * Drives a password reset screen that needs a mobile number, an SMS code and a new password typed
 * twice. sendSms checks the number, starts a once-per-second countdown on the send button and asks
 * the server for a code. The shared timer field blocks repeat requests while it is non-null. It is
 * cleared when the countdown ends, when the code reply is anything but 1000, and in onDestroy.
 * enterBtnPressed checks every field before posting them to the update endpoint, and it closes the
 * screen only on reply code 1000.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.TopBarColorSetUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {
    private Button sendSmsBtn;
    private EditText password1ET;
    private EditText password2ET;
    private TextView titleTv;
    private EditText smsPasswordET;
    private EditText userNameET;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_reset_password;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        userNameET = (EditText) findViewById(R.id.userName_et);

        smsPasswordET=(EditText)findViewById(R.id.smsPassword);
        sendSmsBtn = (Button) findViewById(R.id.sendSms);
        sendSmsBtn.setOnClickListener(this);

        password1ET = (EditText) findViewById(R.id.password1);
        password2ET = (EditText) findViewById(R.id.password2);
        titleTv = (TextView) findViewById(R.id.titleTv);
        findViewById(R.id.enterBtn).setOnClickListener(this);
        findViewById(R.id.backBtn).setOnClickListener(this);

        // A missing extra counts as 1; any value other than 1 or 2 leaves the title text set by
        // the layout.
        int type = getIntent().getIntExtra("type", 1);
        switch (type) {
            case 1:
                titleTv.setText("忘记密码");
                break;
            case 2:
                titleTv.setText("修改密码");
                break;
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
        topBarColorSetUtils.createStatusView(this, getResources().getColor(R.color.topStuatBarColor));
    }

    @Override
    protected void onLoginResult(boolean loginSoccess) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.enterBtn:
                enterBtnPressed();
                break;
            case R.id.sendSms:
                sendSms();
                break;
            case R.id.backBtn:
                finish();
                break;
        }
    }

    private void enterBtnPressed() {
        String mobileStr = userNameET.getText().toString();
        // The pattern wants eleven characters: a leading 1, one character from the class, then
        // nine digits. For example 13812345678 matches but 12812345678 does not. The empty check
        // below runs first, so blank input gets the empty-number message rather than the format
        // one.
        boolean matches = mobileStr.matches("^1[3|4|5|6|7|8|9][0-9]{9}$");
        if (TextUtils.isEmpty(mobileStr)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else if (!matches) {
            Toast.makeText(this, "手机号码格式不正确!", Toast.LENGTH_SHORT).show();
            return;
        }

        String smsPassword = smsPasswordET.getText().toString();
        if (TextUtils.isEmpty(smsPassword)) {
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        String password1 = password1ET.getText().toString();
        String password2 = password2ET.getText().toString();
        // Checks run in order: empty, mismatch, then length. So "abc12" typed twice passes the
        // first two and fails with the six-character message.
        if (TextUtils.isEmpty(password1) || TextUtils.isEmpty(password2)) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else if (!password1.equals(password2)) {
            Toast.makeText(this, "前后密码不一致", Toast.LENGTH_SHORT).show();
            return;
        } else if (password1.length() < 6) {
            Toast.makeText(this, "密码至少要6位", Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobileStr);
        params.put("password", password1);
        params.put("code", smsPassword);
        // Every parsed reply goes to toastErrorMsg before its code is read. Only code 1000 closes
        // the screen; other codes, or a body that is not JSON, leave the user on the form.
        RequestUtil.updatePwd(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "register object=" + object);
                try {
                    JSONObject root = new JSONObject(object + "");
                    toastErrorMsg(root);
                    if (root.has("code")) {
                        int code = root.getInt("code");
                        switch (code) {
                            case 1000:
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
                Toast.makeText(ResetPasswordActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.UPDATE_PWD);
    }

    /**
     * Non-null while a countdown is running; sendSms uses that as its guard against repeat
     * requests.
     */
    private Timer timer;

    private void sendSms() {
        // Refuses a second request while the previous countdown is still live.
        if (timer != null) {
            Toast.makeText(ResetPasswordActivity.this, "请不用重复点击！", Toast.LENGTH_SHORT).show();
            return;
        }

        String mobileStr = userNameET.getText().toString();
        boolean matches = mobileStr.matches("^1[3|4|5|6|7|8|9][0-9]{9}$");
        if (TextUtils.isEmpty(mobileStr)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else if (!matches) {
            Toast.makeText(this, "手机号码格式不正确!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The first tick comes after one second and repeats each second. count starts at 60 and
        // drops before display, so the button shows 59S, then 58S, down to 1S. On the 60th tick
        // count reaches 0, the label is restored and the timer is stopped and cleared.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            private int count = 60;

            @Override
            public void run() {
                count--;
                // The TimerTask runs on the timer's own thread, so button updates are posted to
                // the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (count > 0) {
                            sendSmsBtn.setText(count + "S");
                        } else {
                            sendSmsBtn.setText("获取验证码");
                            timer.cancel();
                            timer = null;
                        }
                    }
                });

            }
        }, 1000, 1000);

        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobileStr);
        // The button stays disabled only while the request is in flight. Both callbacks re-enable
        // it, and after that the non-null timer is what stops repeat taps during the countdown.
        sendSmsBtn.setEnabled(false);
        RequestUtil.sendSms(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                if (sendSmsBtn != null) {
                    sendSmsBtn.setEnabled(true);
                }
                LogUtils.e(TAG, "getsms object=" + object);
                try {
                    JSONObject root = new JSONObject(object + "");
                    toastErrorMsg(root);
                    if (root.has("code")) {
                        int code = root.getInt("code");
                        switch (code) {
                            case 1000:
                                // keep the countdown running
                                return;
                            case 1003:
                                if (timer != null) {
                                    timer.cancel();
                                    timer = null;
                                    sendSmsBtn.setText("获取验证码");
                                }
                                break;
                            case 1004:
                                if (timer != null) {
                                    timer.cancel();
                                    timer = null;
                                    sendSmsBtn.setText("获取验证码");
                                }
                                break;
                        }
                    }

                    // Any reply other than 1000 reaches this point, including one with no code at
                    // all. It stops the countdown and restores the label so a new code can be
                    // requested at once.
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                        sendSmsBtn.setText("获取验证码");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String msg) {
                if (sendSmsBtn != null) {
                    sendSmsBtn.setEnabled(true);
                }
                Toast.makeText(ResetPasswordActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.GET_MOBILE_CODE);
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
        // Stops the timer thread so it no longer posts label updates to a destroyed activity.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

}
