/*
 * Shows the user's balance, fetched with the saved token, and opens the recharge and detail
 * screens. The activity registers with EventBus in initView and unregisters in onDestroy, so
 * onEventMainThread receives WxPayResultEvent only in between. A result of 0 reloads the balance
 * and shows a success toast; any other value shows a failure toast.
 */
package com.prilato.xiangxue.ui.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWalletActivity extends BaseActivity implements View.OnClickListener {
    private TextView balanceTv;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_my_wallet;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Must stay paired with the unregister call in onDestroy, or the default bus keeps holding
        // this activity.
        EventBus.getDefault().register(this);
        balanceTv = (TextView) findViewById(R.id.balanceTv);
        findViewById(R.id.rechargeBtn).setOnClickListener(this);
        findViewById(R.id.backIv).setOnClickListener(this);
        findViewById(R.id.detailedTv).setOnClickListener(this);
        initData();
    }

    /**
     * Runs at start and again after each successful payment event, so the label shows the latest
     * balance.
     */
    private void initData() {
        Map<String,String> params=new HashMap<>();
        params.put("token", SaveUtil.getString(this,"login_msg","token",""));
        RequestUtil.getBalance(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG,"getBalance="+object);
                try {
                    JSONObject root = new JSONObject("" + object);
                    // Called on every response before the code is checked, so any message from the
                    // server is shown even with code 1000.
                    toastErrorMsg(root);
                    if (root.has("code")) {
                        int code = root.getInt("code");
                        switch (code) {
                            case 1000:
                                String data = root.getString("data");
                                // An empty data string leaves the previous label text unchanged.
                                if (!TextUtils.isEmpty(data)&&balanceTv!=null){
                                    balanceTv.setText(data+"学币");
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
                // Failure only shows a toast; the balance is not requested again until another
                // payment succeeds or the screen reopens.
                Toast.makeText(MyWalletActivity.this,"网络请求失败",Toast.LENGTH_SHORT).show();
            }
        },params, IcApi.GET_BALANCE);
    }

    @Override
    public void initEvent() {

    }

    @Override
    public void chanageBar() {

    }

    @Override
    protected void initStatusBar() {

    }

    @Override
    protected void onLoginResult(boolean success) {

    }
    /**
     * The greenrobot EventBus calls methods named onEventMainThread on the main thread, so the
     * toast and view updates here are allowed.
     */
    public void onEventMainThread(WxPayResultEvent event){
        switch (event.getResult()){
            // 0 means the payment succeeded
            case 0:
                initData();
                Toast.makeText(this,"充值成功！",Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(this,"充值失败！",Toast.LENGTH_SHORT).show();
                break;
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.backIv:
                finish();
                break;
            case R.id.rechargeBtn:
                Intent rechargeIntent=new Intent(this,RechargeActivity.class);
                startActivity(rechargeIntent);
                break;
            case R.id.detailedTv:
                Intent detaileIntent=new Intent(this,DetailedActivity.class);
                startActivity(detaileIntent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
