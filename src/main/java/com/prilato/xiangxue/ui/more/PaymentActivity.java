/*
 * Shows the order passed in the launching Intent and lets the user pay it either through the
 * weixin path or from the in-app coin balance. initView wires the click targets and fills in the
 * order text. onResume queries the balance again each time; when balance payment is selected, the
 * reply switches the button between buying and recharging. The pay button dispatches on payType to
 * a server request. A successful balance payment opens the order result screen and posts a
 * WxPayResultEvent, and every WxPayResultEvent delivered through EventBus closes this screen.
 * Registration with EventBus happens in initView and is undone in onDestroy.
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
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends BaseActivity implements View.OnClickListener {
    private Button paymentBtn;
    private TextView priceTv;
    private TextView orderNumberTv;
    private TextView tradeNameTv;
    private TextView typeTv;
    private TextView hintTv;
    private ImageView weixin_payIv;
    private ImageView leanr_payIv;
    private TextView balanceTv;
    /**
     * Starts at 1, so the pay button takes the weixin path until learnLayout is tapped and
     * choosePayType(2) runs.
     */
    private int payType = 1;
    /**
     * Request code sent with the CALL_PHONE permission request from callPhone.
     */
    private static final int PHONE_CODE = 5;
    private String order_id;
    private String currPrice;
    private double price; // 交易时的价格
    /**
     * Stays 0.0 until the first balance reply arrives. Until then, for example with price 30, the
     * check 0 < 30 labels the balance button "充值".
     */
    private double blance; // 余额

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
        // Registered before any request is made, so a pay-result event posted while this screen
        // exists reaches onEventMainThread; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        priceTv = (TextView) findViewById(R.id.priceTv);
        orderNumberTv = (TextView) findViewById(R.id.orderNumberTv);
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
        // Runs after every findViewById above, because initData and setTextClick write into those
        // views.
        initData();
    }

    private void initData() {
        setTextClick();
        order_id = getIntent().getStringExtra("order_id");
        String goodsname = getIntent().getStringExtra("goodsname");
        int ordertype = getIntent().getIntExtra("ordertype", 0);
        currPrice = getIntent().getStringExtra("price");
        // price is parsed only when the extra is non-empty, so "12.5" gives 12.5. A missing extra
        // leaves price at 0.0, and then any balance, even 0, passes the balance checks.
        if (!TextUtils.isEmpty(currPrice)){
            price = Double.parseDouble(currPrice);
        }
        priceTv.setText(currPrice + "学币");
        orderNumberTv.setText("订单号：" + order_id);
        tradeNameTv.setText("商品名：" + goodsname);
        // An ordertype outside 1 to 4, including the default 0 when the extra is absent, leaves
        // typeTv with its layout text.
        switch (ordertype) {
            case 1://课程
                typeTv.setText("类型:课程");
                break;
            case 2://班级
                typeTv.setText("类型:班级");
                break;
            case 3://考试
                typeTv.setText("类型:考试");
                break;
            case 4://测评
                typeTv.setText("类型:测评");
                break;
            default:
                break;
        }
    }

    // 查询钱包
    private void queryWallet() {
        Map<String, String> params = new HashMap<>();
        // The token comes from the "login_msg" store, with an empty string when no login is saved.
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        RequestUtil.getBalance(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "getBalance=" + object);
                try {
                    JSONObject root = new JSONObject("" + object);
                    toastErrorMsg(root);
                    if (root.has("code")) {
                        switch (root.getInt("code")) {
                            case 1000:
                                String data = root.getString("data");
                                // An empty data value leaves the earlier balance text and blance
                                // unchanged.
                                if (!TextUtils.isEmpty(data)&&balanceTv!=null){
                                    balanceTv.setText("余额：" + data + "学币");
                                    blance = Double.parseDouble(data);
                                    // The button label is changed here only when balance payment
                                    // is selected; in weixin mode it stays "购买". Example: data
                                    // "20" against price 30 gives "充值".
                                    if (payType == 2) {
                                        if (blance >= price) {
                                            paymentBtn.setText("购买");
                                        } else {
                                            paymentBtn.setText("充值");
                                        }
                                    }
                                }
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
                Toast.makeText(PaymentActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.GET_BALANCE);
    }

    private void callPhone() {
        // ACTION_CALL dials the number from R.string.watier_phone directly, without the dialer
        // confirming, which is why CALL_PHONE permission is checked first.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" +
                getResources().getString(R.string.watier_phone)));
        // Without the permission, only the request is made and the call intent is not started in
        // this branch.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission
                .CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.CALL_PHONE, PHONE_CODE);
        } else {
            startActivity(intent);
        }
    }

    /**
     * Requests one permission with the given request code, so the result can be matched to
     * PHONE_CODE.
     */
    private void requestPermission(String permission, int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    private void setTextClick() {
        // A transparent highlight keeps the tapped span from showing a colored background.
        hintTv.setHighlightColor(getResources().getColor(android.R.color.transparent));
        String hintStr = "支付问题请拨打电话:" + getResources().getString(R.string.watier_phone);
        SpannableString spanableInfo = new SpannableString(hintStr);
        CLickListener cLickListener = new CLickListener();
        // 电话号码部分可点击
        spanableInfo.setSpan(new Clickable(cLickListener), 10, hintStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        hintTv.setText(spanableInfo);
        hintTv.setMovementMethod(LinkMovementMethod.getInstance()); // 开始响应点击事件
    }

    /**
     * Lets a text span forward its taps to an ordinary View.OnClickListener.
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
            ds.setColor(getResources().getColor(R.color.themeGreen));
        }
    }
    /**
     * Span listener that places the support call on tap.
     */
    public class CLickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            callPhone();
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
    protected void onLoginResult(boolean isRelogin) {

    }

    @Override
    public void onClick(View v) {
        // The weixin choice always shows "购买". The balance choice compares the last queried
        // balance with price, for example 50 ≥ 30 gives "购买" and 10 < 30 gives "充值".
        switch (v.getId()) {
            case R.id.backIv:
                finish();
                break;
            case R.id.weixinLayout:
                choosePayType(1);
                paymentBtn.setText("购买");
                break;
            case R.id.learnLayout:
                choosePayType(2);
                if (blance >= price) {
                    paymentBtn.setText("购买");
                } else {
                    paymentBtn.setText("充值");
                }
                break;
            case R.id.paymentBtn:
                // Nothing happens on tap when the Intent carried no order_id.
                if (!TextUtils.isEmpty(order_id)) {
                    payment(order_id);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the check icon of the chosen method and hides the other one. Any type other than 1 or
     * 2 leaves payType and both icons unchanged.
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
            default:
                break;
        }
    }

    /**
     * Dispatches on payType; any value other than 1 or 2 does nothing.
     */
    private void payment(String order_id) {
        switch (payType) {
            case 1:
                weixinPay(order_id);
                break;
            case 2:
                balancePay(order_id);
                break;
            default:
                break;
        }
    }

    private void balancePay(final String order_id){
        // Uses the balance from the last query. The server can still refuse with code 1031, which
        // is handled below with a recharge dialog.
        if (blance < price) { // 余额不足时跳转充值界面
            Intent rechargeIntent = new Intent(this, RechargeActivity.class);
            startActivity(rechargeIntent);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        params.put("orderid", order_id);
        RequestUtil.balancePay(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(PaymentActivity.TAG, "balancePay=" + object);
                try {
                    JSONObject root = new JSONObject("" + object);
                    // A reply without "code" and any code other than 1000 or 1031 are ignored
                    // silently; malformed JSON is only printed.
                    if (root.has("code")) {
                        int code = root.getInt("code");
                        switch (code) {
                            case 1000:
                                if (!TextUtils.isEmpty(order_id)) {
                                    // isPayResult true is passed along with the order id to the
                                    // result screen.
                                    Intent resultIntent = new Intent(PaymentActivity.this, OrderResultDetailsActivity.class);
                                    resultIntent.putExtra("order_id", order_id);
                                    resultIntent.putExtra("isPayResult", true);
                                    startActivity(resultIntent);
                                    // This activity's own onEventMainThread receives the event and
                                    // finishes, so the result screen replaces the payment screen
                                    // in the back stack.
                                    EventBus.getDefault().post(new WxPayResultEvent(0));
                                }
                                break;
                            case 1031:
                                new AlertDialog.Builder(PaymentActivity.this)
                                        .setTitle("提示：")
                                        .setMessage("余额不足,是否立即充值？")
                                        .setNegativeButton("否", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                Intent rechargeIntent = new Intent(PaymentActivity.this, RechargeActivity.class);
                                                startActivity(rechargeIntent);
                                            }
                                        })
                                        .show();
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
                Toast.makeText(PaymentActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.BALANCE_PAY);
    }

    private void weixinPay(final String order_id){
        Map<String, String> params = new HashMap<>();
        // The request sends trade_type "APP" and payment "1" along with the token and order id.
        params.put("trade_type", "APP");
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        params.put("orderid", order_id);
        params.put("payment", "1");
        RequestUtil.getParperOder(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(PaymentActivity.TAG, "getParperOder..." + object);
                try {
                    JSONObject root = new JSONObject("" + object);
                    // The JSON is checked for a code before the same text is parsed again with
                    // Gson into WxPayBean.
                    toastErrorMsg(root);
                    if (root.has("code")) {
                        switch (root.getInt("code")) {
                            case 1000:
                                Gson gson = new Gson();
                                WxPayBean wxPayBean = gson.fromJson("" + object, WxPayBean.class);
                                if (wxPayBean != null && wxPayBean.getData() != null) {
                                    // Called only when the bean and its data are non-null; the
                                    // order id goes along with the payment data.
                                    PayUtil.pay(PaymentActivity.this, wxPayBean.getData(), order_id);
                                }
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
                Toast.makeText(PaymentActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.GET_PARPER_ODER);
    }

    /**
     * Every WxPayResultEvent closes this screen, whatever value it carries. EventBus delivers
     * onEventMainThread handlers on the main thread.
     */
    public void onEventMainThread(WxPayResultEvent event) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Querying on every resume refreshes blance and the button label after the user returns
        // from RechargeActivity.
        queryWallet(); // 查询余额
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
        // Unregistering here matches the register call in initView, so no more events reach a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
