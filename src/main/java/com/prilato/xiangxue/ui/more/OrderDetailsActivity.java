/*
 * Shows a purchase confirmation screen filled from the launching intent's "type", "title",
 * "price", "oldPrice" and "id" extras, and turns the buy button into an order-creation request.
 * The request sends the saved login token with the type and id. On code 1000 it opens
 * PaymentActivity with the order fields from the reply and closes itself. The activity registers
 * with EventBus in initView and unregisters in onDestroy, so during that span any WxPayResultEvent
 * also closes it. onResume and onPause bracket an analytics session.
 */
package com.prilato.xiangxue.ui.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.event.WxPayResultEvent;
import com.prilato.xiangxue.ui.activity.BaseActivity;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.util.StatisticsUtil;
import com.prilato.xiangxue.util.TopBarColorSetUtils;
import com.prilato.xiangxue.util.Util;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * priceTv gets the bare price, while the other three price views get the "学币" unit appended.
     */
    private TextView typeTv, orderNameTv, oldPriceTv, currPriceTv, actual_priceTv, priceTv;
    /**
     * Raw "type" extra, kept as a string: it picks the label in initData and is later sent
     * unchanged as the "type" request parameter.
     */
    private String type;
    private String id;
    /**
     * Filled only from a successful putOrder reply, just before it is forwarded to
     * PaymentActivity.
     */
    private String order_id;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_order_details;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Registering here and unregistering in onDestroy is what lets onEventMainThread receive
        // WxPayResultEvent while this screen exists.
        EventBus.getDefault().register(this);
        typeTv = (TextView) findViewById(R.id.typeTv);
        orderNameTv = (TextView) findViewById(R.id.orderNameTv);
        oldPriceTv = (TextView) findViewById(R.id.oldPriceTv);
        currPriceTv = (TextView) findViewById(R.id.currPriceTv);
        actual_priceTv = (TextView) findViewById(R.id.actual_PriceTv);
        priceTv = (TextView) findViewById(R.id.priceTv);
        findViewById(R.id.buyBtn).setOnClickListener(this);
        findViewById(R.id.backIv).setOnClickListener(this);
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        String title = intent.getStringExtra("title");
        String price = intent.getStringExtra("price");
        String oldPrice = intent.getStringExtra("oldPrice");
        id = intent.getStringExtra("id");
        // Only "1" to "4" set a label; any other value leaves typeTv with whatever text the layout
        // gives it.
        switch (type) {
            case "1":
                typeTv.setText("类型:课程");
                break;
            case "2":
                typeTv.setText("类型:班级");
                break;
            case "3":
                typeTv.setText("类型:考试");
                break;
            case "4":
                typeTv.setText("类型:测评");
                break;
        }

        // String concatenation turns the extra into a String; an absent extra shows as the text
        // "null".
        orderNameTv.setText(title + "");
        oldPriceTv.setText(oldPrice + "学币");
        currPriceTv.setText(price + "学币");
        // The actual price shown is the same current price; no discount is computed on this
        // screen.
        actual_priceTv.setText(price + "学币");
        priceTv.setText(price + "");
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
    protected void onLoginResult(boolean success) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv:
                finish();
                break;
            case R.id.buyBtn:
                // Uses the type and id captured from the intent in initData, not anything typed on
                // screen.
                putOrder(type, id);
                break;
        }
    }


    // 生成订单
    private void putOrder(String type, String subjectid) {
        Map<String, String> params = new HashMap<String, String>();
        // The token is read from the "login_msg" store under "token", and an empty string is sent
        // when none is saved.
        params.put("token", SaveUtil.getString(OrderDetailsActivity.this, "login_msg", "token", ""));
        params.put("type", type);
        params.put("subjectid", subjectid);
        RequestUtil.putOrder(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object result) {
                LogUtils.e(TAG, "putOrder..." + result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result + "");
                    // Every parsed reply goes to toastErrorMsg before its code is examined, so
                    // non-1000 replies get no further handling here.
                    toastErrorMsg(jsonObject);
                    if (jsonObject.has("code")) {
                        int code = jsonObject.getInt("code");
                        // Only 1000 is acted on; any other code does nothing beyond the
                        // toastErrorMsg call above.
                        switch (code) {
                            case 1000:
                                StatisticsUtil.statisticsEvent(OrderDetailsActivity.this,"pay_shengchengdingdan");
                                // A missing "order" object or field throws JSONException, which is
                                // only printed below, so the payment screen is not opened.
                                JSONObject dataObject = jsonObject.getJSONObject("order");
                                order_id = dataObject.getString("order_id");
                                String goodsname = dataObject.getString("goodsname");
                                int ordertype = dataObject.getInt("ordertype");
                                double price = dataObject.getDouble("price");
                                Intent intent = new Intent(OrderDetailsActivity.this, PaymentActivity.class);
                                intent.putExtra("order_id", order_id);
                                intent.putExtra("goodsname", goodsname);
                                intent.putExtra("ordertype", ordertype);
                                // The reply's double price goes through Util.doubleTransform
                                // before being passed as the "price" extra.
                                intent.putExtra("price", Util.doubleTransform(price));
                                startActivity(intent);
                                // Finishing after startActivity means going back from payment
                                // skips this confirmation screen.
                                finish();
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void error(String errorMsg) {
                // errorMsg is not shown; the user always sees the same fixed failure toast.
                Toast.makeText(OrderDetailsActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.PUT_ORDER);
    }

    /**
     * EventBus calls this on the main thread by method-name convention, and it finishes for any
     * WxPayResultEvent regardless of its contents.
     */
    public void onEventMainThread(WxPayResultEvent event) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with MobclickAgent.onResume so the analytics session closes when the screen leaves
        // the foreground.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering must happen here, matching the register in initView, or EventBus would
        // keep delivering to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
