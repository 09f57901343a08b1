/*
 * Withdrawal screen: it shows the balance passed in by the launching intent, asks the server
 * whether a bank card is bound, and swaps the unbound layout for the card details when one is
 * bound. The upload button checks the typed amount against the parsed balance and a 500 minimum,
 * then posts the withdrawal. On success it returns RESULT_OK and closes. Tapping the unbound
 * layout opens the bind screen for a result, and coming back from it runs the bind check again.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.CheckBindBean;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.util.TopBarColorSetUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 提现页面
 */
public class WithdrawalsActivity extends BaseActivity implements View.OnClickListener {

    private TextView balanceTv;  //余额Tv
    /**
     * The raw extra is shown as-is. The parsed copy in balance is what the amount checks use.
     */
    private String balanceStr;   //余额
    private EditText sumOfMoneyEt;  //要提现的金额Et
    /**
     * Stays 0.0 when the "balance" extra is missing or empty, so any positive amount typed is then
     * rejected as over the balance.
     */
    private double balance;   //账户余额
    private LinearLayout hasBindLayout;   //已绑定布局
    private LinearLayout noBindLayout;    //未绑定布局
    private TextView bankTypeTv;  //银行卡类型
    private TextView bankCardTv;  //银行卡号
    /**
     * Request code for the bind screen, matched in onActivityResult to re-run checkBind.
     */
    private static final int BIND_BANK = 1602;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_withdrawals;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        balanceTv = (TextView) findViewById(R.id.balanceTv);
        sumOfMoneyEt = (EditText) findViewById(R.id.sumOfMoneyEt);
        bankCardTv = (TextView) findViewById(R.id.bankCardTv);
        bankTypeTv = (TextView) findViewById(R.id.bankTypeTv);
        hasBindLayout = (LinearLayout) findViewById(R.id.hasBindLayout);
        noBindLayout = (LinearLayout) findViewById(R.id.noBindLayout);
        noBindLayout.setOnClickListener(this);
        findViewById(R.id.completeTv).setOnClickListener(this);
        findViewById(R.id.uploadBtn).setOnClickListener(this);
        findViewById(R.id.detailsTv).setOnClickListener(this);
        findViewById(R.id.backIv).setOnClickListener(this);
        // Runs after all findViewById calls, so balanceTv and the bind layouts exist before
        // initData and checkBind write to them.
        initData();
    }

    /**
     * @desc 初始化数据
     */
    private void initData() {
        balanceStr = getIntent().getStringExtra("balance");
        // The empty-string prefix turns a missing extra into the text "null" instead of passing
        // null to setText.
        balanceTv.setText("" + balanceStr);
        if (!TextUtils.isEmpty(balanceStr)) {
            balance = Double.parseDouble(balanceStr.trim());
        }
        //检查用户是否已绑定银行卡
        checkBind();
    }

    /**
     * @desc 检查用户是否已绑定银行卡
     */
    private void checkBind() {
        Map<String, String> params = new HashMap<>();
        // Token saved under "login_msg". An empty string is sent when none is stored.
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        RequestUtil.checkBind(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "checkBind..." + object);
                try {
                    JSONObject jsonObject = new JSONObject("" + object);
                    if (jsonObject.has("code")) {
                        // Only code 1000 is turned into a bean. Other codes, a body without
                        // "code", and the empty error callback all leave the default unbound
                        // layout showing.
                        switch (jsonObject.getInt("code")) {
                            case 1000:
                                Gson gson = new Gson();
                                // The same body is parsed twice: once by JSONObject to read the
                                // code, then by Gson into the typed bean.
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
     * @param checkBindBean 对象
     * @desc 初始化内容
     */
    private void initContent(CheckBindBean checkBindBean) {
        // A null at any level of data/bank returns early, which keeps whatever layout is currently
        // visible.
        if (null == checkBindBean || null == checkBindBean.getData() || null == checkBindBean.getData().getBank())
            return;
        CheckBindBean.DataBean.BankBean bankBean = checkBindBean.getData().getBank();
        // Only isbind == 1 changes the views. No branch sets the layouts back to unbound, so a
        // later check that reports unbound leaves them as they are.
        if (bankBean.getIsbind() == 1) {
            noBindLayout.setVisibility(View.GONE);
            hasBindLayout.setVisibility(View.VISIBLE);
            bankTypeTv.setText("" + bankBean.getBankname());
            bankCardTv.setText("" + bankBean.getCard_number());
            bankCardTv.setTextColor(getResources().getColor(R.color.themeblack2));
        }
    }

    @Override
    public void initEvent() {
        sumOfMoneyEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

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
            case R.id.backIv://返回键
                finish();
                break;
            case R.id.uploadBtn://上传
                // Trimmed, so input made only of spaces counts as empty.
                String sumMoneyStr = sumOfMoneyEt.getText().toString().trim();
                if (TextUtils.isEmpty(sumMoneyStr)) {
                    Toast.makeText(this, "请输入提现金额！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The amount is read as whole units. Example with balance 800.5: typing 800
                // passes, since 800 > 800.5 is false and 800 is at least 500; typing 900 fails the
                // balance check.
                int money = Integer.parseInt(sumMoneyStr);
                // The balance check runs before the minimum. With a balance of 200, typing 300
                // shows the balance message, not the minimum message.
                if (money > balance) {
                    Toast.makeText(this, "可提现额度不足！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 500 itself is accepted, because only values strictly below 500 are rejected.
                if (money < 500) {
                    Toast.makeText(this, "单笔提现金额必须超500元！", Toast.LENGTH_SHORT).show();
                    return;
                }
                withdrawCash(money);
                break;
            case R.id.detailsTv://提现明细
                Intent detailsIntent = new Intent(this, DetailsListActivity.class);
                startActivity(detailsIntent);
                break;
            case R.id.completeTv://全部提现
                LogUtils.e(TAG, "completeTv...");
                // The cast truncates, so a balance of 1234.99 fills "1234". A full withdrawal
                // therefore never exceeds the balance.
                sumOfMoneyEt.setText("" + (int) balance);
                // Moves the cursor to the end of the filled text.
                sumOfMoneyEt.setSelection(sumOfMoneyEt.getText().length());
                break;
            case R.id.noBindLayout://未绑定跳转绑定页面
                Intent bindIntent = new Intent(this, BindBankCardActivity.class);
                // Opened for a result so onActivityResult can refresh the bind state once the user
                // returns.
                startActivityForResult(bindIntent, BIND_BANK);
                break;
            default:
                break;
        }
    }

    /**
     * @desc 提现
     * @param money  提现金额
     */
    private void withdrawCash(int money) {
        Map<String, String> params = new HashMap<>();
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        // Sent as an integer string, for example "800".
        params.put("money", "" + money);
        // Fixed value for every withdrawal from this screen.
        params.put("type", "1");
        // Only code 1000 ends the screen. Any other code or a failed request leaves the user here
        // with a failure message.
        RequestUtil.withdrawCash(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "withdrawCash..." + object);
                try {
                    JSONObject jsonObject = new JSONObject("" + object);
                    if (jsonObject.has("code")) {
                        switch (jsonObject.getInt("code")) {
                            case 1000:
                                Toast.makeText(WithdrawalsActivity.this, "提现成功！", Toast.LENGTH_SHORT).show();
                                // Tells the calling screen a withdrawal went through before this
                                // one closes.
                                setResult(RESULT_OK);
                                finish();
                                break;
                            default:
                                // Shows the server's "msg" when present, otherwise a generic
                                // failure text.
                                Toast.makeText(WithdrawalsActivity.this, jsonObject.optString("msg", "提现失败！"), Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String msg) {
                Toast.makeText(WithdrawalsActivity.this, "提现失败！", Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.WITHDRAW_CASH);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked, not resultCode. The bind state is re-queried even when
        // the user backs out without binding.
        if (requestCode == BIND_BANK) {
            checkBind();
        }
    }
}
