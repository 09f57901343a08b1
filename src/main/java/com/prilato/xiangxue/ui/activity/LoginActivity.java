/*
 * Signs a user in by phone number with a password or an SMS code, or through WeChat authorization,
 * and closes with RESULT_OK once a path succeeds. All clicks go through one onClick switch, and
 * loginType, set by the two mode icons, decides which field loginBtnPressed validates and sends.
 * The WeChat path is a chain of callbacks: wxLogin sends an auth request, and the SDK reply
 * arrives as a WechatLoginEvent on the EventBus registered in initView. getAccess_token,
 * getUserMesg and wechatLogin then call each other in turn from their success callbacks.
 * Successful logins store the token and flags under the "login_msg" preferences, post
 * LoginSuccessEvent and finish; registration and account binding come back through
 * onActivityResult and finish the same way.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.WechatLoginEvent;
import com.prilato.xiangxue.db.CacheCenter;
import com.prilato.xiangxue.event.LoginSuccessEvent;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.util.StatisticsUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for RegistActivity; onActivityResult treats it like BIND_USER and closes this
     * screen when registration returns RESULT_OK.
     */
    private final int REGISTCODE = 100;
    private EditText userNameET, passwordET, smsCodeET;
    private Button loginBtn, sendMsgBtn;
    private ImageView pLoginIV, sLoginIV, wxLoginTv;
    private LinearLayout smsLoginLinear;
    /**
     * Non-null only while the SMS countdown runs. sendSms returns early when it is set, so at most
     * one countdown exists at a time. The last tick, a rejected server reply and onDestroy each
     * cancel it and clear it.
     */
    private Timer timer;
    /**
     * 1 means password login and 2 means SMS-code login. The value is sent as the "type" parameter
     * and picks which field loginBtnPressed requires. It starts at 1, the password path.
     */
    private int loginType = 1;
    private TextView reSetTV;
    /**
     * Gates the send-code button. It is cleared when a countdown starts and set again when the
     * countdown ends or the server reply carries a code other than 1000.
     */
    private boolean canSendSMS = true;

    private static final String TAG = "LoginActivity";

    @Override
    public int getLayoutRes() {
        return R.layout.activity_login;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Registration must happen before any WeChat reply, because the auth result reaches
        // onEventMainThread only through EventBus; onDestroy unregisters to balance it.
        EventBus.getDefault().register(this);
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.registerTv).setOnClickListener(this);
        userNameET = (EditText) findViewById(R.id.userName);
        passwordET = (EditText) findViewById(R.id.password);
        smsCodeET = (EditText) findViewById(R.id.auth_codeEt);
        sendMsgBtn = (Button) findViewById(R.id.sendMsg);
        sendMsgBtn.setOnClickListener(this);
        reSetTV = (TextView) findViewById(R.id.reSetBtn);
        reSetTV.setOnClickListener(this);
        loginBtn = (Button) findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(this);
        pLoginIV = (ImageView) findViewById(R.id.passwordLoginTv);
        sLoginIV = (ImageView) findViewById(R.id.smsLoginTv);
        wxLoginTv = (ImageView) findViewById(R.id.wxLoginTv);
        findViewById(R.id.passwordSw).setOnClickListener(this);
        findViewById(R.id.smsSwitch).setOnClickListener(this);
        findViewById(R.id.wxSwitch).setOnClickListener(this);
        smsLoginLinear = (LinearLayout) findViewById(R.id.smsLoginLinear);
        initData();
    }

    @Override
    public void initEvent() {

    }

    private void initData() {
        // Prefills the phone field with the last saved mobile, defaulting to empty, and puts the
        // cursor after it, which is position 0 when nothing was saved.
        String mobile = SaveUtil.getString(this, "login_msg", "mobile", "");
        userNameET.setText(mobile);
        userNameET.setSelection(mobile.length());
    }

    @Override
    public void chanageBar() {

    }

    @Override
    protected void initStatusBar() {

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                onBackPressed();
                break;
            case R.id.registerTv:
                Intent registIntent = new Intent(LoginActivity.this, RegistActivity.class);
                startActivityForResult(registIntent, REGISTCODE);
                break;
            case R.id.sendMsg:
                // A tap during a running countdown only shows a warning toast and does not request
                // another code.
                if (canSendSMS) {
                    sendSms();
                } else {
                    Toast.makeText(LoginActivity.this, "请不要重复点击！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.reSetBtn:
                StatisticsUtil.statisticsEvent(this, "findPassword");
                Intent reSetIntent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
                reSetIntent.putExtra("type", 1);
                startActivity(reSetIntent);
                break;
            case R.id.loginBtn:
                loginBtnPressed();
                break;
            // Password mode shows the password field and the reset link and hides the SMS row. It
            // also clears any typed password, so an old value is not sent after switching back.
            case R.id.passwordSw:
                loginType = 1;
                smsLoginLinear.setVisibility(View.GONE);
                passwordET.setVisibility(View.VISIBLE);
                reSetTV.setVisibility(View.VISIBLE);
                passwordET.setText("");
                pLoginIV.setBackgroundResource(R.drawable.password_check);
                sLoginIV.setBackgroundResource(R.drawable.sms_normal);
                wxLoginTv.setBackgroundResource(R.drawable.wx_login_icon_normal);
                break;
            // SMS mode does the reverse and clears the code field. With loginType 2,
            // loginBtnPressed requires a code instead of a password.
            case R.id.smsSwitch:
                loginType = 2;
                smsLoginLinear.setVisibility(View.VISIBLE);
                passwordET.setVisibility(View.GONE);
                reSetTV.setVisibility(View.GONE);
                smsCodeET.setText("");
                pLoginIV.setBackgroundResource(R.drawable.password_normal);
                sLoginIV.setBackgroundResource(R.drawable.sms_check);
                wxLoginTv.setBackgroundResource(R.drawable.wx_login_icon_normal);
                break;
            // Only highlights the WeChat icon and starts the auth request. loginType is left
            // unchanged, so the password or SMS form still works if WeChat is abandoned.
            case R.id.wxSwitch:
                pLoginIV.setBackgroundResource(R.drawable.password_normal);
                sLoginIV.setBackgroundResource(R.drawable.sms_normal);
                wxLoginTv.setBackgroundResource(R.drawable.wx_login_icon_pressed);
                wxLogin();
                break;
        }
    }

    /**
     * Starts WeChat authorization. If the WeChat app is missing, it shows a toast and stops.
     * Otherwise it registers the app id and sends a SendAuth request with the snsapi_userinfo
     * scope, which the later profile read in getUserMesg depends on. The reply arrives later,
     * asynchronously.
     */
    private void wxLogin() {
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        boolean appInstalled = api.isWXAppInstalled();
        if (!appInstalled) {
            Toast.makeText(this, "请先下载微信app", Toast.LENGTH_SHORT).show();
            return;
        }
        api.registerApp("YOUR_WECHAT_APP_ID");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
    }

    /**
     * 接受微信登录获取的事件
     * @param event
     */
    public void onEventMainThread(WechatLoginEvent event) {
        // EventBus calls this on the main thread, matched by its method name. Error code 0 is the
        // SDK's success value; only then is the response cast to SendAuth.Resp and its one-time
        // code exchanged for a token. Cancelled or denied results match no case and are ignored.
        switch (event.getBaseResp().errCode) {
            case 0:
                String code = ((SendAuth.Resp) event.getBaseResp()).code;
                //获取Token
                getAccess_token(code);
                break;
        }
    }

    /**
     * 获取微信登录接口凭证
     * @param code
     */
    private void getAccess_token(final String code) {
        // First WeChat step: exchanges the authorization code for an access token. The success
        // callback reads access_token, openid and unionid and passes them to getUserMesg. If any
        // of the three keys is absent, getString throws and a failure toast is shown instead.
        String path = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=" + code + "&grant_type=authorization_code";
        try {
            RequestUtil.getUserWXInfo(new LearnTask.IRequestCallback() {
                @Override
                public void success(Object object) {
                    LogUtils.e("LoginActivity", "getUserWXInfo=access_token response received");
                    try {
                        // Prefixing an empty string turns whatever object the callback delivers
                        // into text before parsing.
                        JSONObject jsonObject = new JSONObject("" + object);
                        String access_token = jsonObject.getString("access_token");
                        String openid = jsonObject.getString("openid");
                        String unionid = jsonObject.getString("unionid");

                        //获取个人信息
                        getUserMesg(access_token, openid, unionid);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(LoginActivity.this, "微信登录失败！", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void error(String msg) {

                }
            }, new HashMap<String, String>(), path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the WeChat identity and profile to the app server. Code 1000 means an account is
     * already linked: the same login state as a password login is stored, and the push alias and
     * tag are set through RequestUtil. Code 1036 opens BindingActivity with the profile so the
     * user can link an account, and its result returns under BIND_USER. Any other code, and any
     * JSON error, leaves the screen unchanged.
     */
    private void wechatLogin(final String openid, final String unionid, final String nickname, final String headimgurl, final int sex) {
        Map<String, String> params = new HashMap<>();
        // The empty-string prefix turns a null openid or unionid into the text "null" rather than
        // putting a null into the map.
        params.put("openid", "" + openid);
        params.put("unionid", "" + unionid);
        params.put("type", "1");
        params.put("model", "1");
        params.put("nickname", nickname);
        params.put("avatar", headimgurl);
        RequestUtil.wechatLogin(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "wechatLogin response received");
                try {
                    JSONObject result = new JSONObject("" + object);
                    if (result.has("code")) {
                        int code = result.getInt("code");
                        switch (code) {
                            case 1000:
                                // Login state read elsewhere in the app: the token, isLogin true,
                                // definition fixed at 3, and canWatch and canDownload reset to
                                // false.
                                SaveUtil.saveString(LoginActivity.this, "login_msg", "token", result.getString("token"));
                                SaveUtil.saveBoolean(LoginActivity.this, "login_msg", "isLogin", true);
                                SaveUtil.saveInt(LoginActivity.this, "login_msg", "definition", 3);
                                SaveUtil.saveBoolean(LoginActivity.this, "login_msg", "canWatch", false);
                                SaveUtil.saveBoolean(LoginActivity.this, "login_msg", "canDownload", false);
                                IcApi.setUserId(result.getString("userid"), LoginActivity.this);
                                CacheCenter.lessonStateChangeNotify(LoginActivity.this);
                                // Saves IcApi.userId after setUserId has assigned it, so the
                                // stored id matches what IcApi holds.
                                SaveUtil.saveString(LoginActivity.this, "login_msg", "userId", IcApi.userId);
                                RequestUtil.setAlias(result.getString("userid"), LoginActivity.this);
                                RequestUtil.setUserTag(false);
                                // setResult comes before finish so the calling screen receives
                                // RESULT_OK; the posted event tells other subscribers that login
                                // happened.
                                setResult(RESULT_OK);
                                EventBus.getDefault().post(new LoginSuccessEvent());
                                finish();
                                break;
                            case 1036:
                                Intent toBindingActivity = new Intent(LoginActivity.this, BindingActivity.class);
                                toBindingActivity.putExtra("openid", openid);
                                toBindingActivity.putExtra("unionid", unionid);
                                toBindingActivity.putExtra("nickname", nickname);
                                toBindingActivity.putExtra("headimgurl", headimgurl);
                                // sex is passed as text, so 1 becomes "1".
                                toBindingActivity.putExtra("sex", "" + sex);
                                startActivityForResult(toBindingActivity, BIND_USER);
                                break;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String msg) {
                Toast.makeText(LoginActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.WECHAT_LOGIN);
    }

    /**
     * Request code for BindingActivity, handled together with REGISTCODE in onActivityResult.
     */
    private static final int BIND_USER = 101;

    /**
     * Joins the prefix, the id, "@" and schoolId, so ("t", "12", "7") gives "t12@7". It returns an
     * empty string when either id or schoolId is null or empty, whatever the prefix.
     */
    private String getAliasOrTags(String prefixStr, String id, String schoolId) {
        if (TextUtils.isEmpty(schoolId) || TextUtils.isEmpty(id)) {
            return "";
        } else {
            return prefixStr + id + "@" + schoolId;
        }

    }

    /**
     * 获取个人信息
     * @param access_token
     * @param openid
     * @param unionid
     */
    private void getUserMesg(final String access_token, final String openid, final String unionid) {
        // Second WeChat step: reads the profile using the access token and openid, then passes
        // nickname, headimgurl and the numeric sex to wechatLogin. A missing key or a non-numeric
        // sex makes the parse throw JSONException, which shows the failure toast.
        String path = "https://api.weixin.qq.com/sns/userinfo?access_token=" + access_token + "&openid=" + openid;
        try {
            RequestUtil.getUserWXInfo(new LearnTask.IRequestCallback() {
                @Override
                public void success(Object object) {
                    LogUtils.e("LoginActivity", "getUserWXInfo=" + object);
                    try {
                        JSONObject jsonObject = new JSONObject("" + object);
                        String nickname = jsonObject.getString("nickname");
                        String headimgurl = jsonObject.getString("headimgurl");
                        int sex = jsonObject.getInt("sex");

                        wechatLogin(openid, unionid, nickname, headimgurl, sex);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(LoginActivity.this, "微信登录失败！", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void error(String msg) {

                }
            }, new HashMap<String, String>(), path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests an SMS login code for the typed number after the same phone checks as
     * loginBtnPressed, and starts the button countdown before the request goes out.
     */
    private void sendSms() {
        String mobileStr = userNameET.getText().toString();
        if (TextUtils.isEmpty(mobileStr)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // Requires 11 characters: a 1, one character from the bracket class such as 3 to 9, then
        // nine digits. For example, "13812345678" passes, and "12812345678" fails on its second
        // digit.
        boolean mobile = mobileStr.matches("^1[3|4|5|6|7|8|9][0-9]{9}$");
        if (!mobile) {
            Toast.makeText(this, "手机号码格式不正确!", Toast.LENGTH_SHORT).show();
            return;
        }
        // An existing timer means a countdown is already running, so the method returns without
        // sending a request.
        if (timer == null) {
            timer = new Timer();
        } else {
            return;
        }
        // Ticks every second after a one-second delay. count starts at 60 and is decremented
        // before it is shown, so the first label is 59S. On the 60th tick, count reaches 0, the
        // label and flag reset, and the timer is cancelled and cleared.
        timer.schedule(new TimerTask() {

            private int count = 60;

            @Override
            public void run() {
                count--;
                // TimerTask runs on a background thread, and views may only change on the UI
                // thread, so each tick posts its work through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (count > 0) {
                            sendMsgBtn.setText(count + "S");
                        } else {
                            canSendSMS = true;
                            sendMsgBtn.setText("获取验证码");
                            timer.cancel();
                            timer = null;
                        }
                    }
                });
            }
        }, 1000, 1000);
        canSendSMS = false;
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobileStr);
        params.put("type", "login");
        // The button is disabled only while the request is in flight, and both callbacks enable it
        // again. canSendSMS still blocks further sends until the countdown ends.
        sendMsgBtn.setEnabled(false);
        RequestUtil.sendSms(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                if (null != sendMsgBtn) {
                    sendMsgBtn.setEnabled(true);
                }
                LogUtils.e(TAG, "getsms object=" + object);
                try {
                    JSONObject result = new JSONObject("" + object);
                    toastErrorMsg(result);
                    if (result.has("code")) {
                        int code = result.getInt("code");
                        switch (code) {
                            case 1000:
                                break;
                            default:
                                // Any code other than 1000 stops the countdown early and restores
                                // the label and flag, so the user can request a code again at
                                // once.
                                if (timer != null) {
                                    timer.cancel();
                                    timer = null;
                                    canSendSMS = true;
                                    sendMsgBtn.setText("获取验证码");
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
                Toast.makeText(LoginActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
                if (null != sendMsgBtn) {
                    sendMsgBtn.setEnabled(true);
                }
            }
        }, params, IcApi.GET_MOBILE_CODE);
    }

    /**
     * Validates the phone number first and then the field for the current loginType, and posts the
     * login. Password mode needs a password and sends "password"; SMS mode needs a code and sends
     * "code". Both modes send mobile, model "1" and type, and each logs its own statistics event
     * before sending.
     */
    private void loginBtnPressed() {
        String userName = userNameET.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        boolean mobile = userName.matches("^1[3|4|5|6|7|8|9][0-9]{9}$");
        if (!mobile) {
            Toast.makeText(this, "手机号码格式不正确!", Toast.LENGTH_SHORT).show();
            return;
        }
        String password = passwordET.getText().toString();
        String smsCode = smsCodeET.getText().toString();
        Map<String, String> params = new HashMap<>();
        params.put("mobile", userName);
        params.put("model", "1");
        switch (loginType) {
            case 1:
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                StatisticsUtil.statisticsEvent(LoginActivity.this, "login_password");
                params.put("password", password);
                break;
            case 2:
                if (TextUtils.isEmpty(smsCode)) {
                    Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                StatisticsUtil.statisticsEvent(LoginActivity.this, "login_code");
                params.put("code", smsCode);
                break;
        }
        params.put("type", "" + loginType);
        // Disabled to block double submission until either callback answers.
        loginBtn.setEnabled(false);
        RequestUtil.requestLogin(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                if (null != loginBtn) {
                    loginBtn.setEnabled(true);
                }
                LogUtils.e(TAG, "requestlogin response received");
                try {
                    JSONObject result = new JSONObject("" + object);
                    toastErrorMsg(result);
                    if (result.has("code")) {
                        int code = result.getInt("code");
                        switch (code) {
                            // Only 1000 is handled as success. Any other code leaves the screen
                            // open with the form as typed.
                            case 1000:
                                SaveUtil.saveString(LoginActivity.this, "login_msg", "token", result.getString("token"));
                                SaveUtil.saveBoolean(LoginActivity.this, "login_msg", "isLogin", true);
                                SaveUtil.saveInt(LoginActivity.this, "login_msg", "definition", 3);
                                SaveUtil.saveBoolean(LoginActivity.this, "login_msg", "canWatch", false);
                                SaveUtil.saveBoolean(LoginActivity.this, "login_msg", "canDownload", false);
                                IcApi.setUserId(result.getString("userid"), LoginActivity.this);
                                CacheCenter.lessonStateChangeNotify(LoginActivity.this);
                                SaveUtil.saveString(LoginActivity.this, "login_msg", "userId", IcApi.userId);
                                setResult(RESULT_OK);
                                // Unlike the WeChat path, the push alias is set directly through
                                // JPush here, with sequence 1 and "xiangxue" prefixed to the user
                                // id. For example, user 42 gets the alias "xiangxue42".
                                JPushInterface.setAlias(LoginActivity.this, 1, "xiangxue" + result.getString("userid"));
                                RequestUtil.setUserTag(false);
                                EventBus.getDefault().post(new LoginSuccessEvent());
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
                if (null != loginBtn) {
                    loginBtn.setEnabled(true);
                }
                Toast.makeText(LoginActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.LOGIN_URL);
    }

    @Override
    protected void onLoginResult(boolean loginSoccess) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics session calls come in pairs: onResume here and onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Registration or binding that returns RESULT_OK counts as a login: the event is posted
        // and this screen closes with RESULT_OK too. Cancelled results leave the screen open for
        // another attempt.
        LogUtils.e(TAG, "resultCode=" + resultCode);
        switch (requestCode) {
            case REGISTCODE:
            case BIND_USER:
                if (resultCode == RESULT_OK) {
                    EventBus.getDefault().post(new LoginSuccessEvent());
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Sets RESULT_CANCELED before closing so the calling screen can tell a back press from a
        // login.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops pending ticks from touching the views of a destroyed
        // activity. Unregistering balances the registration made in initView.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        EventBus.getDefault().unregister(this);
    }
}
