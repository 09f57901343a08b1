/*
 * Drives the settings screen. On start it shows the saved video definition, the two Wi-Fi
 * switches, the app version and the cache size, and asks the server which bank card and WeChat
 * account are bound. Changes to the radio group and the switches are written straight back to the
 * "login_msg" store. Binding WeChat runs as a chain: an auth request to the WeChat app, a response
 * event matched by a random state, a code-for-token request, a user-info request, then
 * BindingActivity. Bank binding opens BindBankCardActivity, and a RESULT_OK from either binding
 * runs checkBind again to refresh the labels.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.CheckBindBean;
import com.prilato.xiangxue.bean.WechatLoginEvent;
import com.prilato.xiangxue.db.CacheCenter;
import com.prilato.xiangxue.event.PauseDownloadQueueEvent;
import com.prilato.xiangxue.event.RefreshMoreFragmentEvent;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.util.StatisticsUtil;
import com.prilato.xiangxue.util.TopBarColorSetUtils;
import com.prilato.xiangxue.util.Util;
import com.prilato.xiangxue.util.VersionUpdate;
import com.prilato.xiangxue.weight.SwitchView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for startActivityForResult. onActivityResult matches them to tell which
     * binding screen returned, and both lead to a fresh checkBind.
     */
    private static final int BIND_USER = 101;
    private static final int BIND_BANK = 1601;
    private RadioGroup radioGroup;
    private SwitchView lockSwitchView;
    private SwitchView downloadSwitchView;
    private TextView localVersionTv;
    private TextView cacheSizeTv;
    private TextView wxTv;
    private TextView bankCardTv;
    /**
     * Random state sent with the latest WeChat auth request. A response is accepted only if its
     * state equals this value, and the value is cleared after the first match so a repeated
     * response is ignored.
     */
    private String wxAuthState;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_setting;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Registration is needed for onEventMainThread to receive WechatLoginEvent, and it is
        // undone in onDestroy.
        EventBus.getDefault().register(this);
        findViewById(R.id.backIv).setOnClickListener(this);
        findViewById(R.id.outLoginBtn).setOnClickListener(this);
        findViewById(R.id.clearCache).setOnClickListener(this);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        lockSwitchView = (SwitchView) findViewById(R.id.lockSwitchView);
        downloadSwitchView = (SwitchView) findViewById(R.id.downloadSwitchView);
        wxTv = (TextView) findViewById(R.id.wxTv);
        bankCardTv = (TextView) findViewById(R.id.bankCardTv);
        findViewById(R.id.checkVersionLayout).setOnClickListener(this);
        findViewById(R.id.resetPasswordLayout).setOnClickListener(this);
        findViewById(R.id.bindWxLayout).setOnClickListener(this);
        findViewById(R.id.bindBankCardLayout).setOnClickListener(this);
        localVersionTv = (TextView) findViewById(R.id.localVersionTv);
        cacheSizeTv = (TextView) findViewById(R.id.cacheSizeTv);
        initData();
        StatisticsUtil.statisticsEvent(this, "page_shezhi");
    }

    private void initData() {
        // Definitions 1, 2 and 3 map to Fluent, HD and Ultra HD. With nothing stored it falls back
        // to 3, and any other stored value leaves no button checked.
        int definition = SaveUtil.getInt(this, "login_msg", "definition", 3);
        switch (definition) {
            case 1:
                radioGroup.check(R.id.Fluent);
                break;
            case 2:
                radioGroup.check(R.id.HD);
                break;
            case 3:
                radioGroup.check(R.id.Ultra_HD);
                break;
        }
        lockSwitchView.setOpen(SaveUtil.getBoolean(this, "login_msg",
                "canWatch", false));
        downloadSwitchView.setOpen(SaveUtil.getBoolean(this,
                "login_msg",
                "canDownload", false));
        localVersionTv.setText(Util.getVersionName(this));
        computeCacheSize();
        checkBind();
    }

    /**
     * Posts the saved token to the bind-check endpoint and parses the reply as JSON first. Only a
     * code of 1000 is mapped to CheckBindBean and shown. Other codes, a missing code or
     * unparseable text leave the labels unchanged.
     */
    private void checkBind() {
        Map<String, String> params = new HashMap<>();
        String token = SaveUtil.getString(this, "login_msg", "token", "");
        params.put("token", token);
        RequestUtil.checkBind(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "checkBind..." + object);
                try {
                    JSONObject jsonObject = new JSONObject("" + object);
                    if (jsonObject.has("code")) {
                        switch (jsonObject.getInt("code")) {
                            case 1000:
                                Gson gson = new Gson();
                                CheckBindBean checkBindBean = gson.fromJson("" + object, CheckBindBean.class);
                                initContent(checkBindBean);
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

            }
        }, params, IcApi.CHECK_BIND);
    }

    /**
     * Each label is rewritten only when its section is present and isbind equals 1. Otherwise it
     * keeps whatever the layout or an earlier call set.
     */
    private void initContent(CheckBindBean checkBindBean) {
        if (checkBindBean != null && checkBindBean.getData() != null) {
            if (checkBindBean.getData().getBank() != null) {
                CheckBindBean.DataBean.BankBean bank = checkBindBean.getData().getBank();
                if (bank.getIsbind() == 1) {
                    bankCardTv.setText(bank.getBankname() + " " + bank.getCard_number());
                    bankCardTv.setTextColor(getResources().getColor(R.color.themeblack2));
                }
            }

            if (checkBindBean.getData().getWechat() != null) {
                CheckBindBean.DataBean.WechatBean wechat = checkBindBean.getData().getWechat();
                if (wechat.getIsbind() == 1) {
                    wxTv.setText(wechat.getNickname() + "");
                    wxTv.setTextColor(getResources().getColor(R.color.themeblack2));
                }

            }

        }
    }


    /**
     * Picks the largest unit with a nonzero whole value, truncating by integer division. For
     * example, 5,500,000 bytes gives 5,500,000 / 1,048,576 = 5, shown as "5MB". 1,572,864 bytes
     * (1.5 MB) shows "1MB". 2,048 bytes is 0 MB but 2 KB, so "2KB". 500 bytes falls through to
     * "500B".
     */
    private void computeCacheSize() {
        long cacheSize = SaveUtil.getCacheSize(this);
        if (cacheSize / (1024 * 1024) > 0) {
            cacheSizeTv.setText(cacheSize / (1024 * 1024) + "MB");
        } else if (cacheSize / (1024) > 0) {
            cacheSizeTv.setText(cacheSize / (1024) + "KB");
        } else {
            cacheSizeTv.setText(cacheSize + "B");
        }

    }


    @Override
    public void initEvent() {
        // Each choice stores the same definition code that initData reads back (1 Fluent, 2 HD, 3
        // Ultra HD) and records an analytics event.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.Fluent:
                        StatisticsUtil.statisticsEvent(SettingActivity.this, "shezhi_qingxidu_liuchang");
                        SaveUtil.saveInt(SettingActivity.this, "login_msg", "definition", 1);
                        break;
                    case R.id.HD:
                        StatisticsUtil.statisticsEvent(SettingActivity.this, "shezhi_qingxidu_gaoqing");
                        SaveUtil.saveInt(SettingActivity.this, "login_msg", "definition", 2);
                        break;
                    case R.id.Ultra_HD:
                        SaveUtil.saveInt(SettingActivity.this, "login_msg", "definition", 3);
                        StatisticsUtil.statisticsEvent(SettingActivity.this, "shezhi_qingxidu_chaoqing");
                        break;
                }
            }
        });

        // Both switches persist every state change, but an analytics event is sent only when a
        // switch is turned on.
        lockSwitchView.setOnSwitchStateChangeListener(new SwitchView.IOnSwitchStateChangeListener() {
            @Override
            public void OnSwitchStateChange(boolean isOpen, SwitchView switchView) {
                SaveUtil.saveBoolean(SettingActivity.this, "login_msg", "canWatch", isOpen);
                if (isOpen) {
                    StatisticsUtil.statisticsEvent(SettingActivity.this, "shezhi_wifi_bofang");
                }
            }
        });
        downloadSwitchView.setOnSwitchStateChangeListener(new SwitchView.IOnSwitchStateChangeListener() {
            @Override
            public void OnSwitchStateChange(boolean isOpen, SwitchView switchView) {
                SaveUtil.saveBoolean(SettingActivity.this, "login_msg", "canDownload", isOpen);
                if (isOpen) {
                    StatisticsUtil.statisticsEvent(SettingActivity.this, "shezhi_wifi_xiazai");
                }
            }
        });
    }

    @Override
    public void chanageBar() {

    }

    @Override
    protected void initStatusBar() {
        TopBarColorSetUtils topBarColorSetUtils = new TopBarColorSetUtils();
        // Colours the status bar area with the theme red.
        topBarColorSetUtils.createStatusView(this, getResources().getColor(R.color.themeRed));
    }

    @Override
    protected void onLoginResult(boolean loginSoccess) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv:
                finish();
                break;
            case R.id.clearCache:
                StatisticsUtil.statisticsEvent(SettingActivity.this, "shezhi_qingkonghuancun");
                clearCache();
                break;
            case R.id.checkVersionLayout:
                VersionUpdate.versionCheck(this, false);
                break;
            case R.id.resetPasswordLayout:
                Intent reSetIntent = new Intent(this, ResetPasswordActivity.class);
                reSetIntent.putExtra("type", 2);
                startActivity(reSetIntent);
                break;
            case R.id.bindWxLayout:
                wxLogin();
                break;
            case R.id.bindBankCardLayout:
                Intent bindIntent = new Intent(this, BindBankCardActivity.class);
                // Started for result so that a successful binding comes back through
                // onActivityResult with BIND_BANK and refreshes the card label.
                startActivityForResult(bindIntent, BIND_BANK);
                break;

            // Logout first asks the download handler to pause. It then clears the user id and
            // resets the stored settings to the same defaults initData falls back to: definition 3
            // and both switches off.
            case R.id.outLoginBtn:
                StatisticsUtil.statisticsEvent(this, "logout");
                EventBus.getDefault().post(new PauseDownloadQueueEvent(false));//当前正在下载的课程要通知到处理类请求对下载课程进行暂停
                SaveUtil.saveBoolean(this, "login_msg", "isLogin", false);
                IcApi.setUserId("", this);
                SaveUtil.saveString(this, "login_msg", "userId", IcApi.userId);
                SaveUtil.saveInt(this, "login_msg", "definition", 3);
                SaveUtil.saveBoolean(this, "login_msg", "canWatch", false);
                SaveUtil.saveBoolean(this, "login_msg", "canDownload", false);
                RequestUtil.setUserTag(true);
                RequestUtil.deleteAlias(this);


                CacheCenter.lessonStateChangeNotify(this);
                EventBus.getDefault().post(new RefreshMoreFragmentEvent());
                // loginOut reads the saved token to build its request, so it has to run before the
                // token is overwritten with null on the next line.
                loginOut();
                SaveUtil.saveString(this, "login_msg", "token", null);
                finish();
                break;

        }
    }

    /**
     * Starts the WeChat authorization flow. If the WeChat app is not installed, it shows a toast
     * asking the user to install it and sends nothing.
     */
    private void wxLogin() {
        IWXAPI mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",
                true);
        boolean isInstalled = mWxApi.isWXAppInstalled();
        if ((!isInstalled)) {
            Toast.makeText(this, "请先下载微信app", Toast.LENGTH_SHORT).show();
            return;
        }
        mWxApi.registerApp("YOUR_WECHAT_APP_ID");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // 130 random bits written in base 32 give a string of up to 26 characters.
        // onEventMainThread compares this string against the state echoed back in the response.
        wxAuthState = new BigInteger(130, new SecureRandom()).toString(32);
        req.state = wxAuthState;
        mWxApi.sendReq(req);
    }

    /**
     * EventBus delivers this on the main thread because of the method name, so the toasts and the
     * startActivity call further down run on the UI thread. errCode 0 is success, -4 and -2 both
     * show the failure toast, and any other code is ignored.
     */
    public void onEventMainThread(WechatLoginEvent wechatLoginEvent) {
        SendAuth.Resp resp;
        switch (wechatLoginEvent.getBaseResp().errCode) {
            case -4:
                Toast.makeText(this, "授权失败！", Toast.LENGTH_SHORT).show();
                break;
            case 0:
                resp = (SendAuth.Resp) wechatLoginEvent.getBaseResp();
                // A response whose state does not match the pending request, or one that arrives
                // when no request is pending, is dropped without any message.
                if (wxAuthState == null || !wxAuthState.equals(resp.state)) {
                    break;
                }
                wxAuthState = null;
                String code = resp.code;
                getAccess_token(code);
                break;
            case -2:
                Toast.makeText(this, "授权失败！", Toast.LENGTH_SHORT).show();
                break;
        }

    }

    /**
     * Exchanges the one-time authorization code at the WeChat OAuth endpoint for access_token,
     * openid and unionid, then passes all three to getUserMesg. If any of the three keys is
     * missing, getString throws and the failure toast is shown instead.
     */
    private void getAccess_token(String code) {
        final String path = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=" + code + "&grant_type=authorization_code";
        try {
            RequestUtil.getUserWXInfo(new LearnTask.IRequestCallback() {
                @Override
                public void success(Object object) {
                    LogUtils.e(TAG, "getUserWXInfo");
                    try {
                        JSONObject jsonObject = new JSONObject("" + object);
                        String access_token = jsonObject.getString("access_token");
                        String openid = jsonObject.getString("openid");
                        String unionid = jsonObject.getString("unionid");
                        getUserMesg(access_token, openid, unionid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(SettingActivity.this, "授权失败！", Toast.LENGTH_SHORT).show();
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
     * Fetches the WeChat profile with the token and openid, then opens BindingActivity for result.
     * It passes the profile plus the openid and unionid carried over from the token step. sex
     * travels as a string, so 1 becomes "1". A missing field shows the failure toast and nothing
     * is opened.
     */
    private void getUserMesg(String access_token, final String openid, final String unionid) {
        final String path = "https://api.weixin.qq.com/sns/userinfo?access_token=" + access_token + "&openid=" + openid;
        try {
            RequestUtil.getUserWXInfo(new LearnTask.IRequestCallback() {
                @Override
                public void success(Object object) {
                    LogUtils.e(TAG, "getUserWXInfo=" + object);
                    try {
                        JSONObject jsonObject = new JSONObject("" + object);
                        String nickname = jsonObject.getString("nickname");
                        String headimgurl = jsonObject.getString("headimgurl");
                        int sex = jsonObject.getInt("sex");
                        Intent intent = new Intent(SettingActivity.this, BindingActivity.class);
                        intent.putExtra("openid", openid);
                        intent.putExtra("unionid", unionid);
                        intent.putExtra("nickname", nickname);
                        intent.putExtra("fromSet", true);
                        intent.putExtra("headimgurl", headimgurl);
                        intent.putExtra("sex", sex + "");
                        startActivityForResult(intent, BIND_USER);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(SettingActivity.this, "授权失败！", Toast.LENGTH_SHORT).show();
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
     * Sends the saved token with model 1 to the logout endpoint. The reply is only logged, so the
     * local logout in onClick goes ahead whatever the server answers.
     */
    private void loginOut() {
        Map<String, String> params = new HashMap<>();
        String token = SaveUtil.getString(this, "login_msg", "token", "");
        params.put("token", token);
        params.put("model", "1");
        RequestUtil.loginOut(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "loginOut..." + object);
            }

            @Override
            public void error(String msg) {

            }
        }, params, IcApi.LOGIN_OUT);
    }

    /**
     * The cache is cleared only after the positive button is pressed. The size label is recomputed
     * right after, so it shows whatever SaveUtil.clearCache left behind.
     */
    private void clearCache() {
        new AlertDialog.Builder(this)
                .setTitle("提示：")
                .setMessage("确定清理掉缓存吗？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        SaveUtil.clearCache(SettingActivity.this);
                        computeCacheSize();
                    }
                }).show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful result triggers a refresh. Cancelling either binding screen leaves the
        // labels as they were.
        if (resultCode == RESULT_OK) {//绑定完后刷新一下
            switch (requestCode) {
                case BIND_USER:
                    checkBind();
                    break;
                case BIND_BANK:
                    checkBind();
                    break;
                default:
                    break;
            }
        }


        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page tracking is paired: onResume here and onPause below each report to
        // MobclickAgent.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops EventBus from holding a reference to this activity and from
        // delivering WechatLoginEvent to a destroyed screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
