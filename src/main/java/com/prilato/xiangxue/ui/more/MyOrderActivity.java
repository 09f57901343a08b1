/*
 * Shows the user's orders as a paged list, supporting pull-to-refresh, loading more, payment and
 * cancellation. The int field page tracks the last requested page. getContentForPage sets it and
 * sends a request, the footer pull raises it, and the callbacks roll it back when the server has
 * no more data or the request fails. Cancelling an order goes through a confirmation dialog to
 * cancelOrder and then reloads page 1. Refresh and payment-result events from the default EventBus
 * also reload page 1, but only between registration in initView and unregistration in onDestroy.
 */
package com.prilato.xiangxue.ui.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.MyOrderListBean;
import com.prilato.xiangxue.event.NetStateEvent;
import com.prilato.xiangxue.event.RefreshMyOrderListEvent;
import com.prilato.xiangxue.event.WxPayResultEvent;
import com.prilato.xiangxue.ui.activity.BaseActivity;
import com.prilato.xiangxue.ui.adapter.MyOrderListAdapter;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.util.StatisticsUtil;
import com.prilato.xiangxue.util.TopBarColorSetUtils;
import com.prilato.xiangxue.weight.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    private MyOrderListAdapter adapter;
    private RelativeLayout noCourseLayout;
    private View netHintLayout;
    private PullToRefreshView refreshView;
    /**
     * Last requested page, starting at 1; a page-1 reply clears the adapter first, and any other
     * page keeps the existing rows.
     */
    private int page;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_my_order;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        // Must be registered before any RefreshMyOrderListEvent or WxPayResultEvent can trigger a
        // reload.
        EventBus.getDefault().register(this);

        listView = (ListView) findViewById(R.id.listView);
        noCourseLayout = (RelativeLayout) findViewById(R.id.noCourseLayout);
        netHintLayout = findViewById(R.id.netHintLayout);
        refreshView = (PullToRefreshView) findViewById(R.id.refreshView);

        findViewById(R.id.backIv).setOnClickListener(this);

        initData();

        StatisticsUtil.statisticsEvent(this, "page_wodedingdan");
    }

    private void initData() {
        // The loading indicator is dismissed by cancelLoading in both callbacks of the first
        // getContentForPage request.
        showLoading();
        adapter = new MyOrderListAdapter(this, new MyOrderListAdapter.Callback() {
            @Override
            public void click(View v) {
                // The clicked view's tag must hold that row's DataBean; the cast and the getters
                // below depend on it.
                MyOrderListBean.DataBean bean = (MyOrderListBean.DataBean) v.getTag();
                switch (v.getId()){
                    case R.id.toBuyTv://去购买
                        // The payment screen receives the order id, goods name, type and price as
                        // extras.
                        Intent paymentIntent = new Intent(MyOrderActivity.this, PaymentActivity.class);
                        paymentIntent.putExtra("order_id", bean.getOrder_id());
                        paymentIntent.putExtra("goodsname", bean.getGoodname());
                        paymentIntent.putExtra("ordertype", bean.getType());
                        paymentIntent.putExtra("price", bean.getPrice());
                        startActivity(paymentIntent);
                        break;
                    case R.id.cancelOrderTv:
                        // Cancelling is not sent directly; the dialog's confirm button calls
                        // cancelOrder.
                        showDialog("确定取消该订单？", bean.getOrder_id());
                        break;
                }
            }
        });
        listView.setAdapter(adapter);

        getContentForPage(1);
    }

    private void showDialog(String content, String order_id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.assignment_answer_sheet_dialog_layout);
        // Back presses and outside touches do not close the dialog; only the cancel and confirm
        // buttons dismiss it.
        builder.setCancelable(false);
        // The dialog's views exist only after show(), so the lookups below must come after it.
        final AlertDialog dialog = builder.show();
        TextView msg_tv = (TextView) dialog.findViewById(R.id.msg_tv);
        msg_tv.setText(content);
        dialog.findViewById(R.id.cancelTv).setOnClickListener(new View.OnClickListener() {//取消
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView enterTv = (TextView) dialog.findViewById(R.id.enterTv);
        // The order id travels on the confirm button's tag and is read back in its click handler.
        enterTv.setTag(order_id);
        enterTv.setOnClickListener(new View.OnClickListener() {//确定
            @Override
            public void onClick(View v) {

                String order_id = (String) v.getTag();
                // The request is asynchronous, so the dialog closes right away and the list
                // reloads later, in the success callback.
                cancelOrder(order_id);
                dialog.dismiss();
            }
        });

    }

    private void cancelOrder(String order_id) {
        Map<String, String> params = new HashMap();
        // Token from the "login_msg" store, or an empty string when none is saved.
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        params.put("order_id", order_id);

        RequestUtil.cancelOrder(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG,"cancelOrder..." + object);
                try {
                    JSONObject root = new JSONObject(object + "");
                    toastErrorMsg(root);
                    if (root.has("code")) {
                        switch (root.getInt("code")){
                            // Only code 1000 reloads page 1 so the cancelled order's new state
                            // shows; other codes leave the list unchanged.
                            case 1000:
                                getContentForPage(1);
                                break;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String msg) {
                Toast.makeText(MyOrderActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.CANCEL_ORDER);
    }

    private void getContentForPage(int page) {
        // The page is stored before the request so the footer listener and the rollbacks below
        // work from it.
        this.page = page;
        Map<String, String> params = new HashMap();
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        params.put("page", "" + page);
        RequestUtil.getMyOrderList(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG,"getMyOrderList..." + object);
                // Both completion calls run on every reply, ending whichever spinner, header or
                // footer, started the request.
                refreshView.onHeaderRefreshComplete();
                refreshView.onFooterRefreshComplete();
                try {
                    JSONObject root = new JSONObject(object + "");
                    toastErrorMsg(root);
                    if (root.has("code")) {
                        switch (root.getInt("code")){
                            case 1000:
                                Gson gson = new Gson();
                                MyOrderListBean myOrderListBean = gson.fromJson(object + "", MyOrderListBean.class);
                                noCourseLayout.setVisibility(View.GONE);
                                // Here page is the requested page, not the field. A page-1 reply
                                // replaces the list, while later pages add to the rows already
                                // shown.
                                if (page == 1&&adapter!=null) {
                                    adapter.clearData();
                                }
                                initContent(myOrderListBean);
                                break;
                            // The server has no further page, so the field is stepped back. For
                            // example, with page 2 shown, a pull up asks for 3, gets 1014, and
                            // page returns to 2, so the next pull asks for 3 again.
                            case 1014://暂无更多数据
                                MyOrderActivity.this.page--;
                                break;
                            // Clears any rows and shows the empty-state layout.
                            case 1026://该用户下暂无订单！
                                if (adapter != null) {
                                    adapter.clearData();
                                }
                                noCourseLayout.setVisibility(View.VISIBLE);
                                break;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the try/catch, so loading is dismissed even when the reply is not
                // valid JSON.
                cancelLoading();
            }

            @Override
            public void error(String msg) {
                // Only pages past the first are rolled back. For example, a failed request for
                // page 3 leaves page at 2; a failed page-1 request keeps page at 1.
                if (page > 1) {
                    MyOrderActivity.this.page--;
                }
                cancelLoading();
                refreshView.onHeaderRefreshComplete();
                refreshView.onFooterRefreshComplete();
                Toast.makeText(MyOrderActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.MY_ORDER_LIST);
    }

    private void initContent(MyOrderListBean myOrderListBean) {
        // A reply whose data list is null leaves the adapter as it is.
        if (myOrderListBean!=null&& myOrderListBean.getData()!=null&&adapter!=null){
            adapter.setData(myOrderListBean.getData());
        }
    }

    @Override
    public void initEvent() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.e(TAG, "onItemClick..." + position);
                // The bounds check ignores clicks on a position the adapter no longer holds, for
                // example after a reload has shrunk the list.
                if (adapter != null && adapter.getData() != null && adapter.getData().size() > position) {
                    MyOrderListBean.DataBean bean = adapter.getData().get(position);
                    // Status 0 and 1 both open the order details with isPayResult false; any other
                    // status does nothing.
                    switch (bean.getStatus()){
                        case 0:
                            Intent myOrderInent = new Intent(MyOrderActivity.this, OrderResultDetailsActivity.class);
                            myOrderInent.putExtra("order_id",bean.getOrder_id());
                            myOrderInent.putExtra("isPayResult",false);
                            startActivity(myOrderInent);
                            break;
                        case 1:
                            Intent orderResultIntent = new Intent(MyOrderActivity.this, OrderResultDetailsActivity.class);
                            orderResultIntent.putExtra("order_id",bean.getOrder_id());
                            orderResultIntent.putExtra("isPayResult",false);
                            startActivity(orderResultIntent);
                            break;
                    }
                }
            }
        });

        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // A pull down always restarts from page 1, which clears the list when the reply
                // arrives.
                getContentForPage(1);
            }
        });

        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // The field is raised before the request; the 1014 and error paths in
                // getContentForPage undo this.
                MyOrderActivity.this.page++;
                getContentForPage(MyOrderActivity.this.page);
            }
        });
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
    protected void onLoginResult(boolean loginSuccess) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backIv:
                finish();
                break;
        }
    }

    //联网状态被改变 回调
    public void onEventMainThread(NetStateEvent event) {
        LogUtils.e(TAG, "netStateEvent..." + event.isConnected());
        if (event.isConnected()) {//联网成功
            netHintLayout.setVisibility(View.GONE);
        } else {//断网了
            // Shown while disconnected and hidden again once a connected event arrives.
            netHintLayout.setVisibility(View.VISIBLE);
        }
    }

    public void onEventMainThread(RefreshMyOrderListEvent event) {
        getContentForPage(1);
    }

    public void onEventMainThread(WxPayResultEvent event) {
        // Reloads from page 1 so that an order's state after payment appears in the list.
        getContentForPage(1);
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
        // Stops event delivery to this activity once it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
