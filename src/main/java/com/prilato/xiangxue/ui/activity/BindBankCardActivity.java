/*
 * Collects a card holder name, a card number and a bank/province/city/branch choice, then sends
 * them to the server to bind a bank card. Each of the four choices is made in TextListActivity,
 * launched for a result with a "type" extra of 1 to 4. The city and branch lists are given the
 * parent ids already chosen. onActivityResult stores the returned id and label and clears any
 * choice that depends on the one changed, with -1 meaning "not chosen". uploadInfo checks that all
 * fields are filled, posts to UPLOAD_BANK_INFO, and on code 1000 finishes with RESULT_OK.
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
import android.widget.TextView;
import android.widget.Toast;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.AddressBean;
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

public class BindBankCardActivity extends BaseActivity implements View.OnClickListener {
    /**
     * One request code serves all four pickers; because it differs from LOGIN_CODE (1000), the
     * super.onActivityResult call never treats a picker result as a login result.
     */
    private final int BIND_CODE =1700;
    private TextView bankNameTv;
    private TextView provinceNameTv;
    private TextView cityNameTv;
    private TextView smallBankNameTv;
    private EditText userNameTv;
    private EditText inputBankCardEt;
    /**
     * Each id stays -1 until its picker returns, and is reset to -1 whenever a choice it depends
     * on changes; the click handlers and uploadInfo test for -1.
     */
    private int bankId = -1;
    private int provinceId = -1;
    private int cityId = -1;
    private int smallBankId = -1;


    @Override
    public int getLayoutRes() {
        return R.layout.activity_bind_bank_card;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        userNameTv = (EditText) findViewById(R.id.userNameTv);
        inputBankCardEt = (EditText) findViewById(R.id.inputBankCardEt);
        bankNameTv = (TextView) findViewById(R.id.bankNameTv);
        provinceNameTv = (TextView) findViewById(R.id.provinceNameTv);
        cityNameTv = (TextView) findViewById(R.id.cityNameTv);
        smallBankNameTv = (TextView) findViewById(R.id.smallBankNameTv);

        TextView hint3Tv = (TextView) findViewById(R.id.hint3Tv);
        // The support phone number comes from the watier_phone string resource and is appended to
        // a fixed hint.
        hint3Tv.setText("3、如有任何疑问,请拨打联系电话:"+getResources().getString(R.string.watier_phone));
        findViewById(R.id.backIv).setOnClickListener(this);
        findViewById(R.id.resetBankLayout).setOnClickListener(this);
        findViewById(R.id.provinceNameLayout).setOnClickListener(this);
        findViewById(R.id.cityNameLayout).setOnClickListener(this);
        findViewById(R.id.bankNameLayout).setOnClickListener(this);
        findViewById(R.id.enterBtn).setOnClickListener(this);
    }

    @Override
    public void initEvent() {
        // The watcher only logs the current length; the card number is not formatted or checked
        // while it is typed.
        inputBankCardEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtils.e(TAG, "length="+s.length());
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
        // Adds a status-bar view in stausBarColor; BaseActivity calls this only on API 19 and up,
        // after the translucent flag is set.
        TopBarColorSetUtils topBarColorSetUtils = new TopBarColorSetUtils();
        topBarColorSetUtils.createStatusView(this, getResources().getColor(R.color.stausBarColor));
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
            case R.id.resetBankLayout:
                //选择所属银行
                Intent bankIntent = new Intent(BindBankCardActivity.this, TextListActivity.class);
                // "type" tells TextListActivity which list to show: 1 banks, 2 provinces, 3 cities
                // of the province in "id", 4 branches of the bank in "id" within "cityId".
                bankIntent.putExtra("type",1);
                startActivityForResult(bankIntent,BIND_CODE);
                break;
            case R.id.provinceNameLayout:
                //选择省份
                Intent provinceIntent = new Intent(BindBankCardActivity.this, TextListActivity.class);
                provinceIntent.putExtra("type",2);
                startActivityForResult(provinceIntent,BIND_CODE);
                break;

            case R.id.cityNameLayout:
                //选择城市
                if (provinceId==-1) {
                    Toast.makeText(this,"请先选中省份!",Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent cityIntent = new Intent(BindBankCardActivity.this, TextListActivity.class);
                cityIntent.putExtra("type",3);
                cityIntent.putExtra("id",provinceId);
                startActivityForResult(cityIntent,BIND_CODE);
                break;

            case R.id.bankNameLayout:
                //选择银行支行
                if (bankId==-1) {
                    Toast.makeText(this,"请先选这所属银行！",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (cityId==-1) {
                    Toast.makeText(this,"请先选择要查询的城市！",Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent smallIntent = new Intent(BindBankCardActivity.this, TextListActivity.class);
                smallIntent.putExtra("type",4);
                smallIntent.putExtra("id",bankId);
                smallIntent.putExtra("cityId",cityId);
                startActivityForResult(smallIntent,BIND_CODE);
                break;

            case R.id.enterBtn:
                //提交信息
                uploadInfo();
                break;
        }
    }

    private void uploadInfo(){
        // The name and the card number are trimmed, so input made only of spaces counts as empty.
        String realname = userNameTv.getText().toString().trim();
        if (TextUtils.isEmpty(realname)) {
            Toast.makeText(this,"请填入持卡人姓名！",Toast.LENGTH_SHORT).show();
            return;
        }
        String card_number = inputBankCardEt.getText().toString().trim();
        if (TextUtils.isEmpty(card_number)) {
            Toast.makeText(this,"请填入银行卡号！",Toast.LENGTH_SHORT).show();
            return;
        }
        if (bankId==-1) {
            Toast.makeText(this,"请选择所属银行！",Toast.LENGTH_SHORT).show();
            return;
        }
        // The province and city are required here even though only the bank and branch ids are
        // sent; in practice the city and branch resets in onActivityResult make a branch id valid
        // only for the current province and city.
        if (provinceId==-1||cityId==-1||smallBankId==-1) {
            Toast.makeText(this,"请选择所属支行！",Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String,String> params = new HashMap<>();
        // The token is read from the "login_msg" store and falls back to an empty string if it was
        // never saved.
        params.put("token", SaveUtil.getString(this,"login_msg","token",""));
        params.put("realname",""+realname);
        params.put("card_number",""+card_number);
        params.put("bank",""+bankId);
        params.put("branch_bank",""+smallBankId);
        RequestUtil.uploadBankInfo(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "uploadBankInfo=" + object);
                try {
                    // The callback delivers an Object, which is turned into text before parsing as
                    // JSON.
                    JSONObject root = new JSONObject(""+object);
                    if (root.has("code")) {
                        int code = root.getInt("code");
                        switch (code){
                            // Code 1000 is success: the caller gets RESULT_OK and the screen
                            // closes.
                            case 1000:
                                //成功
                                Toast.makeText(BindBankCardActivity.this,"绑定成功!",Toast.LENGTH_SHORT).show();
                                setResult(RESULT_OK);
                                finish();
                                break;
                            default:
                                // Any other code shows the server's msg, or "绑定失败!" when msg is
                                // missing; a reply without a "code" key shows nothing.
                                Toast.makeText(BindBankCardActivity.this,root.optString("msg","绑定失败!"),Toast.LENGTH_SHORT).show();
                                break;

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Text that is not valid JSON, or a "code" that is not an int, ends here as a
                    // failure toast.
                    Toast.makeText(BindBankCardActivity.this,"绑定失败!",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(String msg) {

            }
        }, params, IcApi.UPLOAD_BANK_INFO);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picker closed without a choice returns a non-OK result, so every selection stays as it
        // was.
        if (resultCode==RESULT_OK) {
            switch (requestCode){
                case BIND_CODE:
                    //选择完以后的返回值
                    if (data!=null) {
                        // A missing "type" extra is read as 1, so the result is treated as a bank
                        // choice.
                        int type = data.getIntExtra("type",1);
                        // Every list type, banks included, returns the same bean class, with the
                        // id in region_id and the label in region_name.
                        AddressBean.ListBean bean = (AddressBean.ListBean) data.getSerializableExtra("bean");
                        switch (type){
                            case 1: //银行列表
                                // Changing the bank clears the branch, because branches belong to
                                // a bank. For example, with bank A and branch X chosen, picking
                                // bank B sets smallBankId to -1, so uploadInfo then asks for a
                                // branch again.
                                bankId = bean.getRegion_id();
                                bankNameTv.setText(""+bean.getRegion_name());
                                smallBankId =-1;
                                smallBankNameTv.setText("");
                                break;
                            case 2://省份
                                // Changing the province clears the city and the branch but keeps
                                // the bank, which does not depend on location.
                                provinceId = bean.getRegion_id();
                                provinceNameTv.setText(""+bean.getRegion_name());
                                cityId =-1;
                                cityNameTv.setText("");
                                smallBankId =-1;
                                smallBankNameTv.setText("");
                                break;
                            case 3://城市
                                // Changing the city clears only the branch, since the branch list
                                // was filtered by the old city.
                                cityId = bean.getRegion_id();
                                cityNameTv.setText(""+bean.getRegion_name());
                                smallBankId =-1;
                                smallBankNameTv.setText("");
                                break;

                            case 4://小分行
                                smallBankId = bean.getRegion_id();
                                smallBankNameTv.setText(""+bean.getRegion_name());
                                break;
                        }
                    }
                    break;
            }
        }
        // The super call runs for every result, so BaseActivity can still handle LOGIN_CODE
        // results after this override.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
