/*
 * Lets the user report a piece of content. A TabLayout picks one of three reasons, a free-text
 * field holds the required complaint text, and optional name and phone fields add contact details.
 * initView binds the views, builds the tabs and reads the reported item's id from the launching
 * Intent's "id" extra, while initEvent keeps the reason field in step with the selected tab.
 * Pressing upload checks the text in onClick and hands everything to uploadComplaint, which posts
 * it with the stored login token and closes the screen once the server answers with code 1000.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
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

public class ComplaintActivity extends BaseActivity implements View.OnClickListener{

    private TabLayout tabLayout;
    /**
     * Starts as the first tab's label, so a complaint sent before any tab change still carries the
     * reason that tab shows.
     */
    private String reason="侵权";
    private EditText inputContentEt,nameEt,phoneNumberEt;
    /**
     * Id of the item being reported, taken from the "id" extra and sent as content_id.
     */
    private String id;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_complaint;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        tabLayout= (TabLayout) findViewById(R.id.tabLayout);
        inputContentEt= (EditText) findViewById(R.id.inputContentEt);
        nameEt= (EditText) findViewById(R.id.nameEt);
        phoneNumberEt= (EditText) findViewById(R.id.phoneNumberEt);
        findViewById(R.id.backIv).setOnClickListener(this);
        findViewById(R.id.uploadBtn).setOnClickListener(this);
        // Tab order matters: onTabSelected maps positions 0, 1 and 2 to these same three labels,
        // so adding or reordering tabs here means changing that switch too.
        tabLayout.addTab(tabLayout.newTab().setText("侵权"));
        tabLayout.addTab(tabLayout.newTab().setText("涉嫌违法"));
        tabLayout.addTab(tabLayout.newTab().setText("内容低俗"));
        id=getIntent().getStringExtra("id");
    }

    @Override
    public void initEvent() {
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Copies the selected tab's label into reason; for example, choosing the second
                // tab (position 1) makes uploadComplaint send that tab's text as the reason
                // parameter.
                switch (tab.getPosition()){
                    case 0:
                        reason="侵权";
                        break;
                    case 1:
                        reason="涉嫌违法";
                        break;
                    case 2:
                        reason="内容低俗";
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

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
        switch (v.getId()){
            case R.id.backIv:
                finish();
                break;
            case R.id.uploadBtn:
                String content=inputContentEt.getText().toString();
                // Only the complaint text is required; an empty field shows a toast and stops
                // before any request is made.
                if (TextUtils.isEmpty(content)){
                    Toast.makeText(this,"请输入投诉的具体原因！",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Name and phone are optional and are sent as empty strings when left blank.
                String nameStr=nameEt.getText().toString();
                if (TextUtils.isEmpty(nameStr)){
                    nameStr="";
                }
                String phoneNumberStr=phoneNumberEt.getText().toString();
                if (TextUtils.isEmpty(phoneNumberStr)){
                    phoneNumberStr="";
                }
                uploadComplaint(id,content,nameStr,phoneNumberStr);
                break;
        }
    }

    private void uploadComplaint(String id,String content, String nameStr, String phoneNumberStr) {
        Map<String, String> params = new HashMap<>();
        // The token comes from the "login_msg" store with an empty default, so the request is
        // still sent when no token is saved.
        params.put("token", SaveUtil.getString(this, "login_msg", "token",""));
        params.put("content", "" + content);
        params.put("content_id", "" + id);
        params.put("reason", "" +reason);
        params.put("name", nameStr);
        params.put("mobile", phoneNumberStr);

        // The reply is parsed as JSON text, and toastErrorMsg receives every reply that has a
        // code. Only code 1000 counts as success: it shows a confirmation toast and closes the
        // screen, while any other code leaves the screen open with the input intact.
        RequestUtil.uploadTextContent(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "uploadTextContent=" + object);
                JSONObject root = null;
                try {
                    root = new JSONObject(object + "");
                    if (root.has("code")) {
                        toastErrorMsg(root);
                        switch (root.getInt("code")) {
                            case 1000:
                                Toast.makeText(ComplaintActivity.this,"提交成功！",Toast.LENGTH_SHORT).show();
                                finish();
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
        }, params, IcApi.UPLOAD_COMPLAINT);

    }
}
