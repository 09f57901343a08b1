/*
 * Loads and shows one order's details from the server, keyed by the "order_id" intent extra. When
 * "isPayResult" is true the fetch waits 2000 ms on a Timer and then runs on the UI thread;
 * otherwise it starts at once. A code 1000 reply is parsed by Gson into orderDetailsBean, which
 * initContent renders. The buy and cancel buttons read that same field, so both do nothing until a
 * fetch succeeds. Confirmed cancellation calls cancelOrder, which on success finishes the screen
 * and posts RefreshMyOrderListEvent. onDestroy cancels any pending timer.
 */
package com.prilato.xiangxue.ui.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prilato.xiangxue.LearnApplication;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.OrderDetailsBean;
import com.prilato.xiangxue.event.RefreshMyOrderListEvent;
import com.prilato.xiangxue.ui.activity.BaseActivity;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.util.StatisticsUtil;
import com.prilato.xiangxue.util.TopBarColorSetUtils;
import com.prilato.xiangxue.util.Util;
import com.prilato.xiangxue.weight.OrderDetailsCourseItem;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderResultDetailsActivity extends BaseActivity implements View.OnClickListener {


    private TextView statusTv, typeTv, orderNumberTv, createTimeTv, payTimeTv, payCountTv,priceTv;
    /**
     * Null until refreshContent gets a 1000 reply; onClick and the dialog's confirm button both
     * check it before use.
     */
    private OrderDetailsBean orderDetailsBean;
    private LinearLayout courseLineraLayout;
    private RelativeLayout priceLayout;
    private LinearLayout payTimeLayout;

    /**
     * Created only on the pay-result path, so it stays null otherwise and onDestroy must
     * null-check it.
     */
    private Timer timer;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_order_result_details;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        courseLineraLayout = (LinearLayout) findViewById(R.id.courseLineraLayout);
        statusTv = (TextView) findViewById(R.id.statusTv);
        typeTv = (TextView) findViewById(R.id.typeTv);
        orderNumberTv = (TextView) findViewById(R.id.orderNumberTv);
        createTimeTv = (TextView) findViewById(R.id.createTimeTv);
        payTimeTv = (TextView) findViewById(R.id.payTimeTv);
        payCountTv = (TextView) findViewById(R.id.payCountTv);
        priceLayout = (RelativeLayout) findViewById(R.id.priceLayout);
        payTimeLayout = (LinearLayout) findViewById(R.id.payTimeLayout);
        priceTv = (TextView) findViewById(R.id.priceTv);
        findViewById(R.id.backIv).setOnClickListener(this);
        findViewById(R.id.buyBtn).setOnClickListener(this);
        findViewById(R.id.cancelBtn).setOnClickListener(this);
        initData();
        // initData only starts the request and returns, so this page event is recorded before the
        // order data arrives.
        StatisticsUtil.statisticsEvent(OrderResultDetailsActivity.this,"page_dingdanxiangqing");
    }

    private void initData() {
        // Declared final so the anonymous TimerTask and Runnable below can capture it.
        final String order_id = getIntent().getStringExtra("order_id");
        boolean isPayResult = getIntent().getBooleanExtra("isPayResult",false);
        // Loading is shown before the branch, so it also covers the 2000 ms wait on the pay-result
        // path.
        showLoading();
        if(isPayResult){
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask.run executes on the Timer's own background thread; posting to the
                    // UI thread makes the delayed request start where the immediate path starts
                    // it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshContent(order_id);
                        }
                    });
                }
            },2000);
        }else{
            refreshContent(order_id);
        }
    }

    private void refreshContent(String order_id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", SaveUtil.getString(OrderResultDetailsActivity.this, "login_msg", "token", ""));
        params.put("order_id", order_id);
        RequestUtil.getOrderDetails(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object result) {
                LogUtils.e(TAG, "getOrderDetails..." + result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result + "");
                    toastErrorMsg(jsonObject);
                    if (jsonObject.has("code")) {
                        // Loading is dismissed when the response has "code", when it is not JSON,
                        // or on a network error. A JSON reply without "code" leaves it
                        // showing.
                        cancelLoading();
                        int code = jsonObject.getInt("code");
                        switch (code) {
                            case 1000:
                                Gson gson = new Gson();
                                // The whole response text is parsed a second time, by Gson into
                                // the bean, after code 1000 was confirmed with JSONObject.
                                orderDetailsBean = gson.fromJson(result + "", OrderDetailsBean.class);
                                initContent(orderDetailsBean);
                                break;
                            default:
                                // getString throws when "msg" is absent, which lands in the catch
                                // below and shows the generic failure toast.
                                String msg = jsonObject.getString("msg");
                                if (!TextUtils.isEmpty(msg)) {
                                    Toast.makeText(OrderResultDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
                                }
                                break;
                        }
                    }

                } catch (JSONException e) {
                    // Also reached when "code" is not an int; loading is dismissed here since the
                    // branch above may not have run.
                    e.printStackTrace();
                    cancelLoading();
                    Toast.makeText(OrderResultDetailsActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(String errorMsg) {
                Toast.makeText(OrderResultDetailsActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
                cancelLoading();
            }
        }, params, IcApi.ORDER_DETAILS);
    }

    private void initContent(OrderDetailsBean orderDetailsBean) {
        if(orderDetailsBean!=null&&orderDetailsBean.getData()!=null){
            OrderDetailsBean.DataBean dataBean = orderDetailsBean.getData();
            // Only status 0 (unpaid: pay time hidden, price area shown) and 1 (paid: pay time
            // shown, price area hidden) change the layout; other values keep the layout defaults.
            switch (dataBean.getStatus()){
                case 0:
                    statusTv.setText("待支付");
                    statusTv.setTextColor(getResources().getColor(R.color.themeRed));
                    payTimeLayout.setVisibility(View.GONE);
                    priceLayout.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    statusTv.setText("购买成功");
                    statusTv.setTextColor(getResources().getColor(R.color.themeGreen));
                    // The timestamp is in seconds; multiplying by 1000L makes the product long, so
                    // 1500000000 becomes 1500000000000 ms instead of overflowing int arithmetic.
                    payTimeTv.setText("付款时间:"+ Util.time2String3(dataBean.getPaytime()*1000L));
                    priceLayout.setVisibility(View.GONE);
                    break;
            }
            // Same numeric type codes 1 to 4 that OrderDetailsActivity receives as strings.
            switch (dataBean.getType()){
                case 1:
                    typeTv.setText("类型:课程");
                    break;
                case 2:
                    typeTv.setText("类型:班级");
                    break;
                case 3:
                    typeTv.setText("类型:考试");
                    break;
                case 4:
                    typeTv.setText("类型:测评");
                    break;
            }
            orderNumberTv.setText("订单号:"+dataBean.getOrder_id());
            LogUtils.e(TAG,"createTime="+dataBean.getCreatetime()+"  paytime="+dataBean.getPaytime());
            // Same seconds-to-milliseconds conversion as the pay time above.
            createTimeTv.setText("创建时间:"+ Util.time2String3(dataBean.getCreatetime()*1000L));
            payCountTv.setText(dataBean.getMoney()+"学币");
            priceTv.setText(dataBean.getMoney()+"");
            if(dataBean.getGoodlist()!=null){
                // Item views are appended, not replaced. Here the fetch runs once per initData, so
                // the list is built once.
                for(int i = 0; i < dataBean.getGoodlist().size(); i++){
                    OrderDetailsBean.DataBean.GoodlistBean goodlistBean = dataBean.getGoodlist().get(i);
                    // The order type is passed so each item view knows which kind of goods it
                    // shows.
                    OrderDetailsCourseItem orderDetailsCourseItem = new OrderDetailsCourseItem(this,goodlistBean,dataBean.getType());
                    courseLineraLayout.addView(orderDetailsCourseItem);
                }
            }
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
                // Taps before a successful fetch are ignored because the bean is still null.
                if(orderDetailsBean!=null&&orderDetailsBean.getData()!=null){
                    OrderDetailsBean.DataBean dataBean = orderDetailsBean.getData();
                    Intent intent = new Intent(OrderResultDetailsActivity.this, PaymentActivity.class);
                    intent.putExtra("order_id", dataBean.getOrder_id());
                    intent.putExtra("goodsname", dataBean.getOrdername());
                    intent.putExtra("ordertype", dataBean.getType());
                    // getMoney is passed as is, without the Util.doubleTransform step
                    // OrderDetailsActivity applies.
                    intent.putExtra("price", dataBean.getMoney());
                    startActivity(intent);
                    // Unlike OrderDetailsActivity, this screen stays open after starting payment,
                    // and the instance is stored in LearnApplication's static orderResultActivity
                    // field.
                    LearnApplication.orderResultActivity = OrderResultDetailsActivity.this;
                }
                break;
            case R.id.cancelBtn:
                // Cancellation only happens after the user confirms in this dialog.
                showDialog("确定取消该订单？");
                break;
        }
    }

    //取消订单
    private void cancelOrder(String order_id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", SaveUtil.getString(OrderResultDetailsActivity.this, "login_msg", "token", ""));
        params.put("order_id", order_id);
        RequestUtil.cancelOrder(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object result) {
                LogUtils.e(TAG, "cancelOrder..." + result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result + "");
                    toastErrorMsg(jsonObject);
                    if (jsonObject.has("code")) {
                        int code = jsonObject.getInt("code");
                        switch (code) {
                            case 1000:
                                // The RefreshMyOrderListEvent post still goes out after finish(),
                                // so subscribers can reload their order list.
                                finish();
                                EventBus.getDefault().post(new RefreshMyOrderListEvent());
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String errorMsg) {
                Toast.makeText(OrderResultDetailsActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.CANCEL_ORDER);
    }

    private void showDialog(String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.assignment_answer_sheet_dialog_layout);
        // Not cancelable, so the dialog closes only through its cancel or confirm text views.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.show();
        // Lookups on the dialog work here because builder.show() has already inflated the layout
        // set with setView.
        TextView msg_tv = (TextView) dialog.findViewById(R.id.msg_tv);
        msg_tv.setText(content);
        dialog.findViewById(R.id.cancelTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.enterTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The bean is checked again because it is read at confirm time, not when the
                // dialog opened.
                if(orderDetailsBean!=null&&orderDetailsBean.getData()!=null){
                    cancelOrder(orderDetailsBean.getData().getOrder_id());
                }

            }
        });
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
        super.onDestroy();
        // Cancelling stops a still-pending 2000 ms task from posting a refresh after the activity
        // is destroyed.
        if(timer!=null){
            timer.cancel();
            timer = null;
        }
    }


}
