/*
 * Shows the user's balance, yesterday's earnings and membership state, loaded by one token-bearing
 * request in initData, and sends taps on to the detail, withdrawal, renewal, writing and reading
 * screens. initContent copies the response into the text views and into isMember, vipEndTime and
 * withdrawalBalance. The click handler later reads these fields to decide whether withdrawal can
 * open and whether renewal gets an end time. When withdrawal or renewal returns RESULT_OK, or a
 * login succeeds, initData runs again. It runs without the loading dialog in the first two cases
 * and with it after a login.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.EveryBodyBalanceBean;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*余额*/

public class EverybodyShowBalanceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for startActivityForResult; onActivityResult tells the two returns apart by
     * them.
     */
    private static final int RENEW_CODE = 1500;

    private static final int WITHDRAWALS_CODE = 1603;
    private TextView balanceTv;//余额
    private TextView earnings_yesterdayTv;
    private TextView timesTv;
    private TextView changeStateTv;
    private TextView my_writing;//我的笑写
    private TextView my_readTv;
    private boolean isMember = false;//是否是会员
    /**
     * Withdrawable amount as text. It stays null until loaded, and the withdraw button does
     * nothing until then.
     */
    private String withdrawalBalance;
    private long vipEndTime = -1;//会员到期时间 -1 代表没有到期时间

    @Override
    public int getLayoutRes() {
        return R.layout.activity_everybody_show_balance;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        balanceTv = (TextView) findViewById(R.id.balanceTv);
        earnings_yesterdayTv = (TextView) findViewById(R.id.earnings_yesterdayTv);
        timesTv = (TextView) findViewById(R.id.timesTv);
        changeStateTv = (TextView) findViewById(R.id.changeStateTv);
        my_writing = (TextView) findViewById(R.id.my_writing);
        my_readTv = (TextView) findViewById(R.id.my_readTv);
        findViewById(R.id.rechargeBtn).setOnClickListener(this);//提现
        findViewById(R.id.backIv).setOnClickListener(this);
        findViewById(R.id.detailedTv).setOnClickListener(this);//收益明细
        findViewById(R.id.memberLayout).setOnClickListener(this);
        my_writing.setOnClickListener(this);//我的笑写
        my_readTv.setOnClickListener(this);

        initData(true);
    }

    /**
     * Passing false skips the dialog, which is how refreshes after a returning screen run.
     */
    private void initData(boolean isLoading) {
        Map<String, String> params = new HashMap<>();
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        if (isLoading) {
            showLoading();
        }
        RequestUtil.getShowInfo(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                // The dialog is cancelled before parsing, so it closes for any response body.
                cancelLoading();
                LogUtils.e(TAG, "getShowInfo=" + object);
                try {
                    JSONObject root = new JSONObject("" + object);
                    if (root.has("code")) {
                        int code = root.getInt("code");
                        switch (code) {
                            case 1000:
                                Gson gson = new Gson();
                                EveryBodyBalanceBean everyBodyBalanceBean = gson.fromJson("" + object, EveryBodyBalanceBean.class);
                                initContent(everyBodyBalanceBean);
                                break;
                            case 1006:
                                // Code 1006 only opens login here, with no toast and no event.
                                toLogin();
                                break;

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not valid JSON is reported with the same message as a network
                    // failure.
                    Toast.makeText(EverybodyShowBalanceActivity.this, "网络请求失败!", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void error(String msg) {
                cancelLoading();
                Toast.makeText(EverybodyShowBalanceActivity.this, "网络请求失败!", Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.GET_SHOW_INFO);

    }

    private void initContent(EveryBodyBalanceBean everyBodyBalanceBean) {
        if (everyBodyBalanceBean != null) {
            if(everyBodyBalanceBean.getList()!=null){
                // Values other than 0 and 1 leave the member views and fields as they were.
                int isvip = everyBodyBalanceBean.getList().getIsvip();
                if(isvip==0){
                   isMember=false;
                    timesTv.setText("");
                    changeStateTv.setText("去开通");
                }else if(isvip==1){//0表示不是会员，1表示是会员
                   isMember=true;
                     vipEndTime = everyBodyBalanceBean.getList().getVip_end();
                    // The L suffix makes the multiplication run in long, so 1,500,000,000 becomes
                    // 1,500,000,000,000 without int overflow.
                    timesTv.setText("到期时间:"+Util.time2String4(everyBodyBalanceBean.getList().getVip_end()*1000L));
                    changeStateTv.setText("续费");
                }
            }
            // The money part is handled apart from the list part, and either one may be absent.
            if (everyBodyBalanceBean.getMoney() != null){
                EveryBodyBalanceBean.MoneyBean moneyBean = everyBodyBalanceBean.getMoney();
                withdrawalBalance = moneyBean.getCash_money();
                balanceTv.setText(moneyBean.getMoney()+"");
                earnings_yesterdayTv.setText("昨日收益:"+moneyBean.getYes_money());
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

    }

    @Override
    protected void onLoginResult(boolean result) {
        if(result){
            initData(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backIv:
                finish();
                break;
            case R.id.detailedTv:
                Intent intent = new Intent(EverybodyShowBalanceActivity.this, ProfitDetialsListActivity.class);
                startActivity(intent);
                break;
            case R.id.rechargeBtn:
                if(!TextUtils.isEmpty(withdrawalBalance)){
                    Intent withdrawalsIntent = new Intent(EverybodyShowBalanceActivity.this, WithdrawalsActivity.class);
                    withdrawalsIntent.putExtra("balance",withdrawalBalance);
                    startActivityForResult(withdrawalsIntent, WITHDRAWALS_CODE);

                }
                break;
            case R.id.memberLayout://续费
                Intent renewIntent = new Intent(EverybodyShowBalanceActivity.this, RenewActivity.class);
                // The end time is passed only for a member whose end time was loaded; otherwise
                // renewal starts with no extra.
                if(isMember&&vipEndTime!=-1) {
                    renewIntent.putExtra("endTime", vipEndTime);
                }
                startActivityForResult(renewIntent, RENEW_CODE);
                break;
            case R.id.my_writing://我的笑写
                Intent i = new Intent(EverybodyShowBalanceActivity.this, MyWrittingActivity.class);
                startActivity(i);
                break;
            case R.id.my_readTv:
                Intent j = new Intent(EverybodyShowBalanceActivity.this, MyReadActivity.class);
                startActivity(j);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK returns refresh the data; a cancelled withdrawal or renewal leaves the
        // shown values as they are.
        if(resultCode==RESULT_OK) {
            switch (requestCode) {
                case RENEW_CODE:
                    initData(false);
                    break;
                case WITHDRAWALS_CODE://提现成功刷新数据
                    initData(false);
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
