/*
 * Runs the membership renewal screen. It shows the expiry time passed in by the caller and loads
 * month and year prices from the server. The plus/minus buttons and the radio group change a count
 * and a unit, and each change recomputes the total as unit price times count. Confirming works
 * only with the agreement box ticked: it posts token, unit and quantity to the renew endpoint and
 * hands the returned order data to PayUtil.pay. The result arrives later as a WxPayResultEvent on
 * the EventBus, and result 0 closes the screen with RESULT_OK.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.WxPayBean;
import com.prilato.xiangxue.event.WxPayResultEvent;
import com.prilato.xiangxue.ui.more.LoadH5Activity;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.PayUtil;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.util.TopBarColorSetUtils;
import com.prilato.xiangxue.util.Util;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RenewActivity extends BaseActivity implements View.OnClickListener {

    private static final int H5_CODE = 1800;//跳转服务协议的code

    private TextView endTimeTv;
    private RadioGroup radioGroup;
    private RadioButton agreementRb;//选择协议复选框
    private TextView countTv;//服务年/月数量
    private TextView priceTv;

    /**
     * Mirrors agreementRb. The click handler toggles from this flag, because a checked radio
     * button does not uncheck itself on a second click.
     */
    private boolean isChecked = false;
    /**
     * Only "月" and "年" are used. computePrice and renew both switch on this text, so any other
     * value would leave the price unchanged and send no unit.
     */
    private String type = "月";//年 or 月
    /**
     * Never below 1: the minus button stops at 1, and a unit change resets it to 1.
     */
    private int count = 1;//购买年/月的数量

    /**
     * These stay 0 until the price request succeeds, so any total shown before then is 0.
     */
    private double vip_price_month = 0;//vip_price_month VIP价格--月
    private double vip_price_year = 0;//vip_price_year VIP价格--年
    private double vip_price_forever = 0;//vip_price_forever VIP价格--永久

    @Override
    public int getLayoutRes() {
        return R.layout.activity_renew;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        // Registered here and released in onDestroy, so payment results reach onEventMainThread
        // only while this screen exists.
        EventBus.getDefault().register(this);

        endTimeTv = (TextView) findViewById(R.id.endTimeTv);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        agreementRb = (RadioButton) findViewById(R.id.agreementRb);
        countTv = (TextView) findViewById(R.id.countTv);
        priceTv = (TextView) findViewById(R.id.priceTv);

        findViewById(R.id.backIv).setOnClickListener(this);
        findViewById(R.id.addBtn).setOnClickListener(this);
        findViewById(R.id.reduceBtn).setOnClickListener(this);
        findViewById(R.id.enterBtn).setOnClickListener(this);
        findViewById(R.id.showAgreementTv).setOnClickListener(this);
        agreementRb.setOnClickListener(this);

        initData();

    }

    private void initData() {

        // endTime arrives as seconds and is scaled by 1000 before formatting. The default -1, used
        // when the extra is absent, means no membership yet.
        long endTime = getIntent().getLongExtra("endTime", -1);
        if (endTime != -1) {
            endTimeTv.setText(Util.time2String4(endTime * 1000));
        } else {
            endTimeTv.setText("暂未开通会员");
        }

        Map<String, String> params = new HashMap<>();
        RequestUtil.getVipPrice(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "getVipPrice..." + object);
                try {
                    JSONObject root = new JSONObject("" + object);
                    if (root.has("code")) {
                        // Only code 1000 stores the prices and redraws the total. Other codes,
                        // network errors and parse failures keep the zeros.
                        switch (root.getInt("code")) {
                            case 1000:
                                JSONObject data = root.getJSONObject("data");
                                vip_price_month = Double.parseDouble(data.getString("vip_price_month"));
                                vip_price_year = Double.parseDouble(data.getString("vip_price_year"));
                                vip_price_forever = Double.parseDouble(data.getString("vip_price_forever"));
                                computePrice();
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
        }, params, IcApi.GET_VIP_PRICE);


    }

    @Override
    public void initEvent() {

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Changing the unit resets the count. For example, choosing year after picking 3
                // months shows 1 year at the yearly price.
                count = 1;
                switch (checkedId) {
                    case R.id.monthRb:
                        type = "月";
                        break;

                    case R.id.yearRb:
                        type = "年";
                        break;

                    default:
                        break;

                }
                computePrice();
                countTv.setText(count + "/" + type);
            }
        });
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

            case R.id.enterBtn:
                if (agreementRb.isChecked()) {
                    renew();
                } else {
                    Toast.makeText(this, "请先确认并同意人人秀服务协议！", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.reduceBtn:
                // The guard keeps count at 1 or more. Tapping minus at 1 changes nothing.
                if (count > 1) {
                    count--;
                    countTv.setText(count + "/" + type);
                    computePrice();
                }
                break;

            case R.id.addBtn:
                count++;
                countTv.setText(count + "/" + type);
                computePrice();
                break;

            case R.id.agreementRb:
                // By the time this runs the button has already checked itself. Re-applying the
                // state from isChecked makes a second tap clear it.
                if (isChecked) {
                    agreementRb.setChecked(false);
                    isChecked = false;
                } else {
                    agreementRb.setChecked(true);
                    isChecked = true;
                }
                break;

            case R.id.showAgreementTv:
                Intent h5Intent = new Intent(this, LoadH5Activity.class);
                h5Intent.putExtra("path", IcApi.H5_URL2 + "/index/service");
                // Opened for a result so the agreement page can send back an isCheck flag that
                // sets the box; see onActivityResult.
                startActivityForResult(h5Intent, H5_CODE);
                break;

            default:
                break;

        }
    }

    //续费
    private void renew() {

        Map<String, String> params = new HashMap<>();

        // Falls back to an empty string when no token is stored.
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        switch (type) {
            case "年":
                params.put("unit", "year");
                break;

            case "月":
                params.put("unit", "month");
                break;

            default:
                break;

        }
        // For 3 months this sends unit=month and quantity=3. payment and trade_type are fixed
        // values.
        params.put("quantity", count + "");
        params.put("payment", "1");
        params.put("trade_type", "APP");
        RequestUtil.renewMember(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "renewMember==" + object);
                try {
                    JSONObject root = new JSONObject("" + object);
                    if (root.has("code")) {
                        switch (root.getInt("code")) {
                            case 1000:
                                Gson gson = new Gson();
                                // The same reply text is parsed a second time with Gson to get
                                // typed order data for PayUtil.
                                WxPayBean wxPayBean = gson.fromJson("" + object, WxPayBean.class);

                                PayUtil.pay(RenewActivity.this, wxPayBean.getData(), "");
                                break;

                            default:
                                // Only non-1000 codes reach toastErrorMsg here. The price request
                                // never calls it.
                                toastErrorMsg(root);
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
        }, params, IcApi.RENEW_MEMBER);

    }

    //计算开通的费用（根据选择的月数或年数）
    private void computePrice() {


        switch (type) {
            case "月":
                // Example: with a monthly price of 30 and count 3, the label becomes
                // doubleTransform(90.0) followed by 元.
                priceTv.setText(Util.doubleTransform(vip_price_month * count) + "元");
                break;

            case "年":
                priceTv.setText(Util.doubleTransform(vip_price_year * count) + "元");
                break;

            default:
                break;

        }
    }

    public void onEventMainThread(WxPayResultEvent event) {

        // Result 0 counts as paid. Any other value keeps the screen open for another try.
        if (event.getResult() == 0) {
            Toast.makeText(this, "续费成功！", Toast.LENGTH_SHORT).show();
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            Toast.makeText(this, "支付失败,请重试！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The agreement page's answer is applied only on RESULT_OK with data. A missing isCheck
        // extra keeps the current state.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case H5_CODE:
                    if (data != null) {
                        boolean isCheck = data.getBooleanExtra("isCheck", isChecked);
                        if (isCheck) {
                            agreementRb.setChecked(true);
                            isChecked = true;
                        } else {
                            agreementRb.setChecked(false);
                            isChecked = false;
                        }
                    }
                    break;

                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops further event deliveries to this finished activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
