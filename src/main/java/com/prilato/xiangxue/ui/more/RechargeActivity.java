/*
 * Screen for buying in-app currency. It fills a grid with preset amounts from
 * RechargeGridViewAdapter, fetches a currency-to-yuan ratio from the server for the adapter and
 * the custom-amount dialog, and keeps the chosen amount in currencyCount. The pay button, or
 * confirming a typed amount, posts a recharge request; a 1000 reply is parsed into WxPayBean and
 * handed to PayUtil.pay. EventBus registration runs from initView to onDestroy, and any
 * WxPayResultEvent closes the screen.
 */
package com.prilato.xiangxue.ui.more;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.WxPayBean;
import com.prilato.xiangxue.event.WxPayResultEvent;
import com.prilato.xiangxue.ui.activity.BaseActivity;
import com.prilato.xiangxue.ui.adapter.RechargeGridViewAdapter;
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

/**
 * 学币充值界面
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener {
    private GridView countGV;
    private RechargeGridViewAdapter adapter;
    /**
     * Yuan per currency unit. It stays 1 until queryRatio answers with code 1000, so early dialog
     * prices are the count itself.
     */
    private double ratio = 1;
    /**
     * The amount sent by the pay button. initData overwrites it with the first preset, and taps or
     * the dialog overwrite it again.
     */
    private int currencyCount = 6;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_recharge;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        findViewById(R.id.backIv).setOnClickListener(this);
        findViewById(R.id.payBtn).setOnClickListener(this);
        countGV = (GridView) findViewById(R.id.countGV);
        initData();
    }

    private void initData() {
        adapter = new RechargeGridViewAdapter(this);
        countGV.setAdapter(adapter);
        // Preselects the first preset, so pressing pay without tapping a cell still sends a valid
        // amount. getData() must not be empty here.
        currencyCount = adapter.getData()[0];
        Map<String, String> params = new HashMap<>();
        // The request needs no parameters. Only code 1000 changes ratio; other codes or a network
        // error leave the previous value in place.
        RequestUtil.queryRatio(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "queryRatio..." + object);
                try {
                    // A null reply becomes the text "null", which fails to parse and lands in the
                    // JSONException handler.
                    JSONObject root = new JSONObject(object + "");
                    if (root.has("code")) {
                        int code = root.getInt("code");
                        switch (code) {
                            case 1000:
                                ratio = root.getDouble("data");
                                if (adapter != null) {
                                    adapter.setRatio(ratio);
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
            }
        }, params, IcApi.QUERY_RATE);
    }

    /**
     * @param countStr 充值学币数量
     */
    private void rechargeBalance(String countStr) {
        Map<String, String> params = new HashMap<>();
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        params.put("trade_type", "APP");
        // The value 1 here is the same value ShowPaymentActivity.Pay sends for WeChat payment.
        params.put("payment", "1");
        params.put("amount", countStr + "");
        RequestUtil.balanceRecharge(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "balanceRecharge..." + object);
                try {
                    JSONObject root = new JSONObject(object + "");
                    toastErrorMsg(root);
                    if (root.has("code")) {
                        int code = root.getInt("code");
                        switch (code) {
                            case 1000:
                                Gson gson = new Gson();
                                // The raw reply is parsed a second time with Gson to get the
                                // payment parameters. The third PayUtil.pay argument is empty
                                // here, whereas ShowPaymentActivity passes IcApi.order_id.
                                WxPayBean wxPayBean = gson.fromJson(object + "", WxPayBean.class);
                                if (wxPayBean != null && wxPayBean.getData() != null) {
                                    PayUtil.pay(RechargeActivity.this, wxPayBean.getData(),"");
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
                Toast.makeText(RechargeActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.BALANCE_RECHATGE);
    }


    @Override
    public void initEvent() {
        countGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                // The last cell opens the custom-amount dialog instead of selecting a preset. For
                // example, with six entries, positions 0 to 4 select an amount and position 5
                // opens the dialog.
                if (position >= adapter.getData().length - 1) {
                    showDialog();
                } else {
                    currencyCount = adapter.getData()[position];
                    // Repaints every cell so only the tapped one has the red stroke and all others
                    // revert to grey.
                    for (int i = 0; i < parent.getCount(); i++) {
                        LinearLayout item_layout = (LinearLayout) parent.getChildAt(i).findViewById(R.id.item_layout);
                        if (position == i) {
                            item_layout.setBackgroundResource(R.drawable.red_crude_stroke_button_shape);
                        } else {
                            item_layout.setBackgroundResource(R.drawable.gr_crude_stroke_button_shape);
                        }
                    }
                }
            }
        });
    }

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.input_recharge_count_dialog_layout);
        builder.setCancelable(false);
        // The dialog's views exist only after show() inflates the layout, so the findViewById
        // calls must come after this line.
        final AlertDialog dialog = builder.show();
        final TextView rmbTv = (TextView) dialog.findViewById(R.id.rmbTv);
        final EditText inputEt = (EditText) dialog.findViewById(R.id.inputEt);
        inputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String s1 = inputEt.getText().toString();
                if (!TextUtils.isEmpty(s1)) {
                    // Live price preview, for example 20 typed with ratio 0.1 shows 2 yuan
                    // formatted by Util.doubleTransform.
                    int count = Integer.parseInt(s1);
                    rmbTv.setText(Util.doubleTransform(count * ratio) + "元");
                } else {
                    rmbTv.setText("0.00元");
                }
            }
        });

        dialog.findViewById(R.id.cancelTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.enterTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first. Empty input then ends without a request; otherwise the
                // typed amount also replaces currencyCount, so a later pay tap repeats it.
                dialog.dismiss();
                String s1 = inputEt.getText().toString();
                if (TextUtils.isEmpty(s1)) {
                    return;
                }
                currencyCount = Integer.parseInt(s1);
                rechargeBalance(currencyCount + "");

            }
        });
    }

    @Override
    public void chanageBar() {

    }

    /**
     * 微信支付结果回调
     *
     * @param event：支付结果
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(final WxPayResultEvent event) {
        // Closes on every payment result, whether it reports success or not.
        finish();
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
            case R.id.payBtn:
                // Sends the selected preset or, after the dialog, the last typed amount.
                rechargeBalance(currencyCount + "");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
