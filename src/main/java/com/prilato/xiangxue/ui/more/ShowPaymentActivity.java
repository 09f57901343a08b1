/*
 * Checkout screen for one content item. It reads id, type, price and title from the launching
 * Intent, shows the yuan price, and after the ratio arrives adds the currency equivalent. The user
 * picks WeChat (payType 1) or in-app currency (payType 2), and the pay button posts an order with
 * payment "1" or "0". The balance is re-read on every onResume, so coming back from
 * RechargeActivity refreshes the button label. Success on either path sets RESULT_OK and finishes;
 * code 1031 offers to open RechargeActivity. The hint text makes the support number a tappable
 * span that places a call, asking for CALL_PHONE first if it is missing.
 */
package com.prilato.xiangxue.ui.more;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.WxPayBean;
import com.prilato.xiangxue.event.WxPayResultEvent;
import com.prilato.xiangxue.ui.activity.BaseActivity;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.PayUtil;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.util.TopBarColorSetUtils;
import com.prilato.xiangxue.util.Util;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买信息选择界面
 */
public class ShowPaymentActivity extends BaseActivity implements View.OnClickListener {
    private TextView priceTv;//学币价格
    private TextView tradeNameTv;//商品名
    private TextView typeTv;//商品类型
    private TextView hintTv;
    private TextView balanceTv;//学币余额
    private Button paymentBtn;//立即付款
    /**
     * Set only through choosePayType, so it is always 1 or 2. It drives both the payment code sent
     * and the button label logic.
     */
    private int payType = 1;//支付方式：1 微信支付；2 学币支付
    private ImageView weixin_payIv;
    private ImageView leanr_payIv;
    /**
     * Last balance parsed from the server. It is compared with price to label the button "购买"
     * (buy) or "充值" (recharge), and is 0 until the first reply.
     */
    private double blance;
    /**
     * Request code passed to requestPermissions when asking for CALL_PHONE.
     */
    private static final int PHONE_CODE = 5;
    /**
     * -1 when the Intent has no id. In that case initData loads nothing and the pay button does
     * nothing.
     */
    private int id;
    /**
     * Derived in queryRatio as rmbPrice / ratio, and 0 until that reply arrives.
     */
    private double price;//学币价格
    private double rmbPrice;//rmb 价格
    private double ratio;
    private String title;
    /**
     * Raw price string from the Intent, shown as-is and parsed into rmbPrice.
     */
    private String currPrice;


    @Override
    public int getLayoutRes() {
        return R.layout.activity_payment;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        findViewById(R.id.orderNumberTv).setVisibility(View.GONE);
        findViewById(R.id.topLine).setVisibility(View.GONE);
        priceTv = (TextView) findViewById(R.id.priceTv);
        tradeNameTv = (TextView) findViewById(R.id.tradeNameTv);
        typeTv = (TextView) findViewById(R.id.typeTv);
        hintTv = (TextView) findViewById(R.id.hintTv);
        weixin_payIv = (ImageView) findViewById(R.id.weixin_payIv);
        leanr_payIv = (ImageView) findViewById(R.id.learn_payIv);
        balanceTv = (TextView) findViewById(R.id.balanceTv);
        paymentBtn = (Button) findViewById(R.id.paymentBtn);
        paymentBtn.setOnClickListener(this);
        findViewById(R.id.backIv).setOnClickListener(this);
        findViewById(R.id.weixinLayout).setOnClickListener(this);
        findViewById(R.id.learnLayout).setOnClickListener(this);
        initData();
    }

    private void initData() {
        setTextClick();
        // Both Intent values default to -1 when absent.
        id = getIntent().getIntExtra("id", -1);
        int ordertype = getIntent().getIntExtra("type", -1);
        currPrice = getIntent().getStringExtra("price");
        title = getIntent().getStringExtra("title");
        if (id != -1) {
            // An empty or missing price leaves rmbPrice at 0, which makes price 0 after the ratio
            // arrives.
            if (!TextUtils.isEmpty(currPrice)) {
                rmbPrice = Double.parseDouble(currPrice);
            }
            // A plain yuan label is shown first; queryRatio replaces it with the
            // yuan-plus-currency form.
            priceTv.setText(currPrice + "元");
            tradeNameTv.setText("商品名：" + title);
            // Type codes 1 to 6 map to labels; any other code leaves typeTv as laid out.
            switch (ordertype) {
                case 1:
                    typeTv.setText("类型:图片配文");
                    break;
                case 2:
                    typeTv.setText("类型:图片配音");
                    break;
                case 3:
                    typeTv.setText("类型:语音连播");
                    break;
                case 4:
                    typeTv.setText("类型:音频");
                    break;
                case 5:
                    typeTv.setText("类型:视频");
                    break;
                case 6:
                    typeTv.setText("类型:图文混排");
                    break;
            }
            // The ratio is fetched only for a valid id, so without one price stays 0.
            queryRatio();
        }
    }

    /**
     * 查询汇率
     */
    private void queryRatio() {
        Map<String, String> params = new HashMap<>();
        RequestUtil.queryRatio(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "queryRatio..." + object);
                try {
                    JSONObject root = new JSONObject(object + "");
                    if (root.has("code")) {
                        int code = root.getInt("code");
                        switch (code) {
                            case 1000:
                                //汇率
                                ratio = root.getDouble("data");
                                // Yuan converted to currency units, for example rmbPrice 9.9 with
                                // ratio 0.1 gives price 99, shown after formatting by
                                // Util.doubleTransform.
                                price = rmbPrice / ratio;
                                priceTv.setText(currPrice + "元(" + Util.doubleTransform(price) + ")学币");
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
        }, params, IcApi.QUERY_RATE);
    }


    private void queryWallet() {
        Map<String, String> params = new HashMap<>();
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        RequestUtil.getBalance(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "getBalance=" + object);
                try {
                    JSONObject root = new JSONObject(object + "");
                    // The code check below runs for every reply, including error ones.
                    toastErrorMsg(root);
                    if (root.has("code")) {
                        int code = root.getInt("code");
                        switch (code) {
                            case 1000:
                                String data = root.getString("data");
                                if (!TextUtils.isEmpty(data) && balanceTv != null) {
                                    balanceTv.setText("余额：" + data + "学币");
                                    // The label is updated only while currency payment is
                                    // selected, because WeChat always shows "购买".
                                    blance = Double.parseDouble(data);
                                    if (payType == 2) {
                                        if (blance >= price) {
                                            paymentBtn.setText("购买");
                                        } else {
                                            paymentBtn.setText("充值");
                                        }
                                    }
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
                Toast.makeText(ShowPaymentActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.GET_BALANCE);
    }

    private void callPhone() {
        // Without permission, this method asks for it and returns. The call is not placed in that
        // pass, so the user has to tap again.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getResources().getString(R.string.watier_phone)));
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            //没有这个权限,需要动态申请权限
            requestPermission(Manifest.permission.CALL_PHONE, PHONE_CODE);
            return;
        }
        startActivity(intent);
    }

    /**
     * 权限申请
     *
     * @param permission 权限名称
     * @param requestCode 返回标识
     */
    private void requestPermission(String permission, int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{permission},
                    requestCode);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{permission},
                    requestCode);
        }
    }

    /**
     * 设置文本点击事件
     */
    private void setTextClick() {
        hintTv.setHighlightColor(getResources().getColor(android.R.color.transparent)); //设置点击后的颜色为透明
        String hintStr = "支付问题请拨打电话:" + getResources().getString(R.string.watier_phone);
        SpannableString spanableInfo = new SpannableString(hintStr);
        CLickListener clickListener = new CLickListener();
        // Index 10 is the length of the prefix "支付问题请拨打电话:", so only the phone number is
        // clickable.
        spanableInfo.setSpan(new Clickable(clickListener), 10, hintStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //设置文本的点击事件
        hintTv.setText(spanableInfo);
        // A ClickableSpan receives taps only when the TextView uses LinkMovementMethod.
        hintTv.setMovementMethod(LinkMovementMethod.getInstance());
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv:
                finish();
                break;
            case R.id.weixinLayout:
                choosePayType(1);
                // WeChat payment is never blocked by the balance, so the label is always "购买".
                paymentBtn.setText("购买");
                break;
            case R.id.learnLayout:
                choosePayType(2);
                // The label is only a local guess; the server still decides, and answers 1031 when
                // the balance is too low.
                if (blance >= price) {
                    paymentBtn.setText("购买");
                } else {
                    paymentBtn.setText("充值");
                }
                break;
            case R.id.paymentBtn:
                if (id != -1) {
                    payment(id);
                }
                break;
        }
    }

    /**
     * 选择支付方式
     *
     * @param type
     */
    private void choosePayType(int type) {
        switch (type) {
            case 1:
                payType = 1;
                weixin_payIv.setVisibility(View.VISIBLE);
                leanr_payIv.setVisibility(View.GONE);
                break;
            case 2:
                payType = 2;
                weixin_payIv.setVisibility(View.GONE);
                leanr_payIv.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 支付
     *
     * @param id: 购买的内容的id
     */
    private void payment(int id) {
        switch (payType) {
            //微信支付
            case 1:
                // The mapping is reversed between fields: payType 1 sends "1" (WeChat) and payType
                // 2 sends "0" (currency).
                Pay(id, "1");
                break;
            //学币支付
            case 2:
                Pay(id, "0");
                break;
        }
    }

    /**
     * 支付请求
     *
     * @param id：所购买内容的id
     * @param payment：支付方式 0 学币支付；1 微信支付
     */
    private void Pay(int id, final String payment) {
        Map<String, String> params = new HashMap<>();
        params.put("trade_type", "APP");
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        params.put("content_id", id + "");
        params.put("payment", payment);
        RequestUtil.getParperOder(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "getParperOder..." + object);
                try {
                    JSONObject root = new JSONObject(object + "");
                    toastErrorMsg(root);
                    if (root.has("code")) {
                        int code = root.getInt("code");
                        switch (code) {
                            case 1000:
                                // payment is captured from the enclosing call, so the reply is
                                // handled according to the method the request was sent with.
                                if ("1".equals(payment)) {
                                    //微信支付
                                    Gson gson = new Gson();
                                    WxPayBean wxPayBean = gson.fromJson(object + "", WxPayBean.class);
                                    if (wxPayBean != null && wxPayBean.getData() != null) {
                                        // The order id comes from the static IcApi.order_id.
                                        // Completion is reported later through a WxPayResultEvent,
                                        // not through this reply.
                                        PayUtil.pay(ShowPaymentActivity.this, wxPayBean.getData(), IcApi.order_id);
                                    }
                                } else if ("0".equals(payment)) {
                                    Toast.makeText(ShowPaymentActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                                    // RESULT_OK tells the launching screen the purchase went
                                    // through.
                                    setResult(RESULT_OK);
                                    finish();
                                }

                                break;
                            // The dialog's message treats 1031 as insufficient balance. Choosing
                            // "是" opens RechargeActivity on top of this screen, and onResume
                            // re-reads the balance when the user returns.
                            case 1031:
                                new AlertDialog.Builder(ShowPaymentActivity.this)
                                        .setTitle("提示：")
                                        .setMessage("余额不足,是否立即充值？")
                                        .setNegativeButton("否", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                Intent rechargeIntent = new Intent(ShowPaymentActivity.this, RechargeActivity.class);
                                                startActivity(rechargeIntent);
                                            }
                                        }).show();

                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String msg) {
                Toast.makeText(ShowPaymentActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.BUY_SHOW_CONTENT);
    }


    /**
     * 微信支付结果回调
     *
     * @param event：支付结果
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(final WxPayResultEvent event) {
        // Only result 0 finishes with RESULT_OK; any other result keeps the screen open so the
        // user can retry.
        if (event.getResult() == 0) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-queried on each resume so a recharge done elsewhere is reflected in the label and
        // balance.
        queryWallet();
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
        EventBus.getDefault().unregister(this);
    }

    /**
     * Bridges a tap on the phone span to callPhone.
     */
    public class CLickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            callPhone();
        }
    }

    /**
     * Span that forwards taps to a View.OnClickListener.
     */
    class Clickable extends ClickableSpan {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Replaces the default link styling without calling super, so the number is drawn in
            // the theme green with no underline.
            ds.setColor(getResources().getColor(R.color.themeGreen)); //设置文本颜色
        }
    }
}
