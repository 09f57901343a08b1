/*
 * Form screen that collects six text fields for joining an organization and posts them, together
 * with the stored login token, to the add-organize endpoint. initView wires the back and upload
 * buttons to onClick, onClick reads the fields and hands them to addOrganize, and the request
 * callback decides the outcome. A response with code 1000 sets RESULT_OK and closes the screen;
 * any other code leaves the form open for editing. A non-JSON body or a transport error shows the
 * same network-failure toast.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.prilato.xiangxue.R;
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

public class AddOrganizeActivity extends BaseActivity implements View.OnClickListener {
    private EditText organizeIdEt;
    private EditText companyEt;
    private EditText branchEt;
    private EditText jobEt;
    private EditText nameEt;
    private EditText phoneEt;


    @Override
    public int getLayoutRes() {
        return R.layout.activity_add_organize;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Both buttons route to this activity's onClick, which dispatches on the view id.
        findViewById(R.id.backIv).setOnClickListener(this);
        findViewById(R.id.uploadBtn).setOnClickListener(this);

        organizeIdEt = (EditText) findViewById(R.id.organizeIdEt);
        companyEt = (EditText) findViewById(R.id.companyEt);
        branchEt = (EditText) findViewById(R.id.branchEt);
        jobEt = (EditText) findViewById(R.id.jobEt);
        nameEt = (EditText) findViewById(R.id.nameEt);
        phoneEt = (EditText) findViewById(R.id.phoneEt);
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
    protected void onLoginResult(boolean loginSuccess) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv:
                finish();
                break;
            case R.id.uploadBtn:
                // Field values are read raw, with no trimming or emptiness check, so blank fields
                // are sent as empty strings and any validation is left to the server.
                String organizeId = organizeIdEt.getText().toString();
                String company = companyEt.getText().toString();
                String department = branchEt.getText().toString();
                String position = jobEt.getText().toString();
                String realname = nameEt.getText().toString();
                String contacts = phoneEt.getText().toString();
                addOrganize(organizeId, company, department, position, realname, contacts);
                break;
            default:
                break;
        }
    }

    private void addOrganize(String organizeId, String company, String department, String position, String realname, String contacts) {
        Map<String, String> params = new HashMap<>();
        // The token comes from the "login_msg" store under key "token"; when nothing is stored it
        // falls back to an empty string rather than blocking the request.
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        params.put("organize_id", organizeId + "");
        params.put("company", company + "");
        params.put("department", department + "");
        params.put("position", position + "");
        params.put("realname", realname + "");
        params.put("contacts", contacts + "");

        RequestUtil.addOrganize(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "addOrganize..=" + object);
                try {
                    // The body is turned into a string by concatenation, so a null object becomes
                    // "null", which is not a JSON object and lands in the catch branch.
                    JSONObject root = new JSONObject(object + "");
                    if (root.has("code")) {
                        // toastErrorMsg runs for every response that carries a code, including
                        // 1000, and before the switch; a body without a "code" key does nothing at
                        // all.
                        toastErrorMsg(root);
                        switch (root.getInt("code")) {
                            case 1000:
                                // Only code 1000 reports success to the caller and closes the
                                // screen.
                                setResult(RESULT_OK);
                                finish();
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure is reported with the same message as a failed request, so
                    // the user cannot tell the two apart.
                    Toast.makeText(AddOrganizeActivity.this, "网络请求失败!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(String msg) {
                // Transport errors leave the form and its entered values in place so the user can
                // retry.
                Toast.makeText(AddOrganizeActivity.this, "网络请求失败!", Toast.LENGTH_SHORT).show();
            }
        },params, IcApi.ADD_ORGANIZE);
    }
}
