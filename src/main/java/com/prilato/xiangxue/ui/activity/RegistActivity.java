/*
 * Runs the phone-number sign-up screen. The user first asks for an SMS code, which starts a
 * 60-second countdown on the send label. Then mobile, code and a twice-typed password go to the
 * register endpoint. sendSms and registerTheUser check the number against the same pattern before
 * any request, and each disables its control until its callback runs. A non-null timer blocks a
 * second countdown and SMS request. On success the token and default login flags are written to
 * the "login_msg" preferences, the user id is set, and the screen returns RESULT_OK.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import com.prilato.xiangxue.util.StatisticsUtil;
import com.prilato.xiangxue.util.TopBarColorSetUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "RegistActivity";
    private static final int USER_GUIDE_CODE = 600;

    private EditText userNameET;
    private EditText smsPasswordET;
    private TextView sendSmsTv;
    private EditText password1ET;
    private EditText password2ET;
    private Button registBtn;
    /**
     * Non-null while a countdown runs. sendSms checks it to refuse a second request, and every
     * path that stops the countdown sets it back to null.
     */
    private Timer timer;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_regist;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        userNameET = (EditText) findViewById(R.id.userName_et);
        smsPasswordET = (EditText) findViewById(R.id.smsPassword);
        sendSmsTv = (TextView) findViewById(R.id.sendSms);
        password1ET = (EditText) findViewById(R.id.password1);
        password2ET = (EditText) findViewById(R.id.password2);
        sendSmsTv.setOnClickListener(this);

        registBtn = (Button) findViewById(R.id.registBtn);
        registBtn.setOnClickListener(this);

        findViewById(R.id.backBtn).setOnClickListener(this);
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
        topBarColorSetUtils.createStatusView(this, getResources().getColor(R.color.themeRed));
    }

    @Override
    public void onClick(View v) {

        // Three controls share this listener and are told apart by view id. Any other id is
        // ignored.
        switch (v.getId()) {
            case R.id.sendSms://获取短信验证码
                sendSms();
                break;

            case R.id.backBtn:
                // Stop the countdown before leaving so its task no longer posts label changes for
                // a finished screen.
                if(timer != null){
                    timer.cancel();
                    timer = null;
                }
                finish();
                break;

            case R.id.registBtn://注册
                // The tap is counted as a register event even when validation below rejects the
                // input.
                StatisticsUtil.statisticsEvent(this, "register");
                registerTheUser();
                break;

            default:
                break;
        }
    }

    /*
    获取短信验证码
     */
    private void sendSms() {

        String mobileStr = userNameET.getText().toString();
        // The pattern needs 11 digits: a leading 1, a second digit from 3 to 9, then nine more
        // digits. So 13000000000 passes, while a 10-digit number or one starting with 2 fails.
        boolean matches = mobileStr.matches("^1[3|4|5|6|7|8|9][0-9]{9}$");

        // Empty text would fail the pattern too. Testing it first shows the empty-field message
        // instead of the format message.
        if (TextUtils.isEmpty(mobileStr)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!matches) {
            Toast.makeText(this, "手机号码格式不正确!", Toast.LENGTH_SHORT).show();
            return;
        }


        // While a countdown is running the tap does nothing, so no new SMS is requested until the
        // 60 seconds end or the countdown is cancelled.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {

                // The counter is decremented before display. The first tick, one second after
                // scheduling, shows "59S", and the 60th tick, at 0, restores the label and stops
                // the timer.
                private int count = 60;

                @Override
                public void run() {
                    count--;
                    // The timer calls run on its own thread, so the label change is posted to the
                    // UI thread. The cancel happens there too, keeping it ordered with the text
                    // update.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (count > 0) {
                                sendSmsTv.setText(count + "S");
                            } else {
                                sendSmsTv.setText("获取验证码");
                                timer.cancel();
                                timer = null;
                            }
                        }
                    });
                }
            }, 1000, 1000);

            Map<String, String> params = new HashMap<>();
            params.put("mobile", mobileStr);
            params.put("type", "register");

            // Disabled only until the server answers. After that, the timer check is what blocks
            // repeat requests.
            sendSmsTv.setEnabled(false);
            RequestUtil.sendSms(new LearnTask.IRequestCallback() {
                @Override
                public void success(Object object) {

                    if (sendSmsTv != null) {
                        sendSmsTv.setEnabled(true);
                    }
                    LogUtils.e(TAG, "getsms object=" + object);
                    try {
                        // Concatenating with an empty string turns a null response into "null",
                        // which is not a JSON object and lands in the catch.
                        JSONObject root = new JSONObject("" + object);

                        // Called before the code is examined, so it receives every parsed reply,
                        // whatever its code.
                        toastErrorMsg(root);

                        if (root.has("code")) {
                            int code = root.getInt("code");
                            switch (code) {
                                case 1000://请求成功

                                    break;

                                default:
                                    // Any code other than 1000 stops the countdown and resets the
                                    // label, so the user can ask again at once.
                                    if (timer != null) {
                                        timer.cancel();
                                        timer = null;
                                        sendSmsTv.setText("获取验证码");
                                    }
                                    break;
                            }
                        }

                    } catch (JSONException e) {
                        // On a malformed reply the countdown keeps running, so a new request stays
                        // blocked until it ends.
                        e.printStackTrace();
                    }

                }

                @Override
                public void error(String msg) {
                    // A network failure re-enables the label and shows a toast but leaves the
                    // countdown running.
                    if (sendSmsTv != null) {
                        sendSmsTv.setEnabled(true);
                    }
                    Toast.makeText(RegistActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
                }
            }, params, IcApi.GET_MOBILE_CODE);

        }
    }

    /*
    注册
     */
    private void registerTheUser() {

        //手机号
        String mobileStr = userNameET.getText().toString();

        //判断手机号是否正确
        boolean isMobileMatch = mobileStr.matches("^1[3|4|5|6|7|8|9][0-9]{9}$");

        // Checks run in order and stop at the first failure: empty mobile, bad format, empty code,
        // empty password, mismatch, then length. For example, "abc12" typed twice passes the match
        // check and is rejected only by the 6-character rule.
        if (TextUtils.isEmpty(mobileStr)) {
            Toast.makeText(RegistActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!isMobileMatch) {
            Toast.makeText(this, "手机号码格式不正确!", Toast.LENGTH_SHORT).show();
            return;
        }

        //验证码
        String smsPassword = smsPasswordET.getText().toString();
        if (TextUtils.isEmpty(smsPassword)) {
            Toast.makeText(RegistActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        //密码
        String password1 = password1ET.getText().toString();
        String password2 = password2ET.getText().toString();
        if (TextUtils.isEmpty(password1) || TextUtils.isEmpty(password2)) {
            Toast.makeText(RegistActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!password1.equals(password2)) {
            Toast.makeText(RegistActivity.this, "前后密码不一致", Toast.LENGTH_SHORT).show();
            return;
        }

        if (password1.length() < 6) {
            Toast.makeText(RegistActivity.this, "密码至少要6位", Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String, String> params = new HashMap<>();

        params.put("mobile", mobileStr);
        params.put("password", password1);//密码
        params.put("code", smsPassword);//验证码
        // model is fixed at "1", and from is the channel name taken from string resources.
        params.put("model", "1");
        params.put("from", getResources().getString(R.string.channel_name));

        // Re-enabled in both callbacks, so a second tap is blocked only while a request is in
        // flight.
        registBtn.setEnabled(false);
        RequestUtil.registerRequest(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {

                if (registBtn != null) {
                    registBtn.setEnabled(true);
                }
                // the response carries the login token, so it is not logged
                LogUtils.e(TAG, "register response received");
                try {
                    JSONObject root = new JSONObject("" + object);

                    // Runs for every parsed reply. The default branch below adds nothing after it.
                    toastErrorMsg(root);

                    if (root.has("code")) {
                        int code = root.getInt("code");
                        switch (code) {
                            case 1000: //请求成功
                                // getString throws JSONException if a key is missing. A missing
                                // token stops before anything is saved. A missing userid stops
                                // after the login flags are written, but before the id is set and
                                // the result returned.
                                String token = root.getString("token");
                                SaveUtil.saveString(RegistActivity.this, "login_msg", "token", token);
                                SaveUtil.saveBoolean(RegistActivity.this, "login_msg", "isLogin", true);
                                // A new account starts with definition 3 and with watch and
                                // download flags off.
                                SaveUtil.saveInt(RegistActivity.this, "login_msg", "definition", 3);
                                SaveUtil.saveBoolean(RegistActivity.this, "login_msg", "canWatch", false);
                                SaveUtil.saveBoolean(RegistActivity.this, "login_msg", "canDownload", false);

                                String userId = root.getString("userid");
                                // The id is set before lessonStateChangeNotify runs. The value
                                // saved afterwards is read back from IcApi.userId, not from the
                                // local variable.
                                IcApi.setUserId(userId, RegistActivity.this);

                                CacheCenter.lessonStateChangeNotify(RegistActivity.this);

                                SaveUtil.saveString(RegistActivity.this, "login_msg", "userId", IcApi.userId);

                                // RESULT_OK tells the opening screen that registration and login
                                // succeeded. Any other outcome leaves this screen open.
                                setResult(Activity.RESULT_OK);
                                finish();
                                break;

                            default:
                                break;

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String msg) {
                Toast.makeText(RegistActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
                if (registBtn != null) {
                    registBtn.setEnabled(true);
                }
            }
        }, params, IcApi.REGISTER_URL);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling here keeps the countdown task from posting label changes to a destroyed
        // activity.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onLoginResult(boolean loginSoccess) {

    }

}
