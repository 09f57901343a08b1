/*
 * Shows one notice loaded from the server and, for invitation notices, lets the user accept or
 * decline it. initView binds the views and calls initData, which posts the intent's id, optional
 * msg_type and type, and the saved login token. A response with code 1000 is parsed with Gson and
 * handed to initContent, which fills the text views and stores the notice id in subjectid.
 * subjectid is the state the agree and refuse buttons depend on: until a notice has loaded,
 * onClick ignores them. confirmAddOrganize sends the chosen answer back and shows a toast with the
 * outcome.
 */
package com.prilato.xiangxue.ui.more;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.NoticeDetailsBean;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeDetailsActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleTv;
    private TextView userNameTv;
    private TextView timesTv;
    private TextView contentTv;
    /**
     * Made visible only for type 3 (invitation) notices in initContent; other types leave it as
     * the layout set it.
     */
    private LinearLayout addLayout;
    //暂存id
    private int subjectid = -1;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_notice_details;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        findViewById(R.id.backIv).setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.titleTv);
        userNameTv = (TextView) findViewById(R.id.userNameTv);
        timesTv = (TextView) findViewById(R.id.timesTv);
        contentTv = (TextView) findViewById(R.id.contentTv);
        addLayout = (LinearLayout) findViewById(R.id.addLayout);
        findViewById(R.id.refuseBtn).setOnClickListener(this);
        findViewById(R.id.agreeBtn).setOnClickListener(this);
        // The request starts right after the views are bound, because its callback writes into
        // these fields.
        initData();
        StatisticsUtil.statisticsEvent(this, "gonggao_xiangqing");
    }

    private void initData() {
        // All three extras are read as strings; id is always put into the params, even when null,
        // while msg_type and type are added only when non-empty.
        String id = getIntent().getStringExtra("id");
        String msg_type = getIntent().getStringExtra("msg_type");
        String type = getIntent().getStringExtra("type");
        Map<String, String> params = new HashMap<>();
        // The token comes from the saved login data; if none is saved, the default empty string is
        // sent.
        params.put("token", SaveUtil.getString(NoticeDetailsActivity.this,
                "login_msg", "token", ""));
        params.put("id", id);
        if (!TextUtils.isEmpty(msg_type)) {
            params.put("msg_type", "" + msg_type);
        }
        if (!TextUtils.isEmpty(type)) {
            params.put("type", "" + type);
        }
        // The success callback gets the raw response object, which is turned into text with "" +
        // object before parsing.
        RequestUtil.getNoticeDetails(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "getNoticeDetails..." + object);
                try {
                    JSONObject root = new JSONObject("" + object);
                    // toastErrorMsg from BaseActivity receives the whole response before the code
                    // is checked.
                    toastErrorMsg(root);
                    if (root.has("code")) {
                        // Only code 1000 fills the screen; any other code, or no code at all,
                        // leaves the views as they were and subjectid at -1.
                        switch (root.getInt("code")) {
                            case 1000:
                                Gson gson = new Gson();
                                // The same response text is parsed a second time, now into the
                                // bean, so the code check above and the Gson mapping read
                                // identical input.
                                NoticeDetailsBean beanDetails = gson.fromJson(object + "", NoticeDetailsBean.class);
                                initContent(beanDetails);
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String msg) {
                // A transport error only shows a toast; the screen stays unfilled and the buttons
                // stay inert.
                Toast.makeText(NoticeDetailsActivity.this, "网络请求失败！",
                        Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.NOTICE_DETAILS);
    }

    private void initContent(NoticeDetailsBean beanDetails) {
        // Returning here keeps subjectid at -1, so agree and refuse do nothing.
        if (null == beanDetails || null == beanDetails.getMsginfo()) {
            return;
        }
        subjectid = beanDetails.getMsginfo().getId();
        NoticeDetailsBean.MsginfoBean msginfo = beanDetails.getMsginfo();

        contentTv.setText("" + msginfo.getContent());
        userNameTv.setText("" + msginfo.getFrom());
        // createtime is in seconds, and multiplying by 1000 gives milliseconds, e.g. 1600000000
        // becomes 1600000000000; the long literal makes the product long, so it cannot overflow
        // int.
        timesTv.setText("" + Util.time2String4(msginfo.getCreatetime() * 1000l));
        // Types 1, 2 and 4 show the server title; type 3 is an invitation whose title is built
        // from the sender and which reveals addLayout; any other type leaves titleTv unset.
        switch (msginfo.getType()) {
            case 1:
            case 4:
                titleTv.setText("" + msginfo.getTitle());
                break;
            case 2:
                titleTv.setText("" + msginfo.getTitle());
                break;
            case 3:
                titleTv.setText(msginfo.getFrom() + "向您发来邀请");
                addLayout.setVisibility(View.VISIBLE);
                break;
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv:
                finish();
                break;
            case R.id.refuseBtn:
                // subjectid stays -1 until initContent has run with a valid notice, so a tap
                // before loading does nothing.
                if (subjectid != -1) {
                    confirmAddOrganize(false);
                }
                break;
            case R.id.agreeBtn:
                if (subjectid != -1) {
                    confirmAddOrganize(true);
                }
                break;
        }
    }

    /**
     * Sends the answer for notice subjectid, with select 1 for agree and 2 for refuse; isAgree is
     * final so the callback can choose the matching toast.
     */
    private void confirmAddOrganize(final boolean isAgree) {
        Map<String, String> params = new HashMap<>();
        params.put("id", "" + subjectid);
        params.put("token", SaveUtil.getString(NoticeDetailsActivity.this,
                "login_msg", "token", ""));
        if (isAgree) {
            params.put("select", "1");
        } else {
            params.put("select", "2");
        }
        RequestUtil.confirmAddOrganize(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "confirmAddOrganize..." + object);
                try {
                    JSONObject root = new JSONObject("" + object);
                    // Unlike initData, toastErrorMsg is called here only when the response has a
                    // code.
                    if (root.has("code")) {
                        toastErrorMsg(root);
                        switch (root.getInt("code")) {
                            // Only code 1000 gives a success toast; the screen stays open
                            // afterwards and nothing disables the buttons, so they can be pressed
                            // again.
                            case 1000:
                                if (isAgree) {
                                    Toast.makeText(NoticeDetailsActivity.this, "已成功加入！",
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(NoticeDetailsActivity.this, "已拒绝加入！",
                                            Toast.LENGTH_SHORT).show();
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
                Toast.makeText(NoticeDetailsActivity.this, "网络请求失败!",
                        Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.CONFIRM_ADD_ORGANIZE);
    }
}
