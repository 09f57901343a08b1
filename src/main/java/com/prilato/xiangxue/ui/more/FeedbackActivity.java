/*
 * Collects free-text feedback from the user and submits it to the server. initData reads the
 * "type" extra (default 1) and the "id" extra, and only type 1 sets the title and hint. The upload
 * button routes the typed text by type to uploadFeedback. That method posts the saved login token
 * and the text through RequestUtil, and closes the screen only when the reply's code is 1000. A
 * network failure shows a toast and leaves the text in place so it can be sent again.
 */
package com.prilato.xiangxue.ui.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.ui.activity.BaseActivity;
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
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleTv;
    private EditText inputEt;

    /**
     * 1：意见反馈
     */
    private int type = 1;
    private String id;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_feedback;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        findViewById(R.id.backIv).setOnClickListener(this);
        findViewById(R.id.uploadBtn).setOnClickListener(this);

        titleTv = (TextView) findViewById(R.id.titleTv);
        inputEt = (EditText) findViewById(R.id.inputEt);

        initData();
    }

    private void initData() {
        // Overwrites the field's default of 1; any other type leaves the title and hint as they
        // come from the layout.
        type = getIntent().getIntExtra("type", 1);
        id = getIntent().getStringExtra("id");
        switch (type) {
            case 1:
                titleTv.setText("意见反馈");
                inputEt.setHint("输入你想反馈的内容");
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
                String str = inputEt.getText().toString();
                // Only type 1 has a handler, so for other types the upload tap does nothing.
                switch (type) {
                    case 1:
                        uploadFeedback(str);
                        break;
                }
                break;
        }
    }

    /**
     * 上传反馈
     */
    private void uploadFeedback(String content) {
        Map<String, String> params = new HashMap<>();
        // The token comes from the "login_msg" store; when none is saved an empty string is sent.
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        params.put("content", "" + content);

        RequestUtil.uploadTextContent(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "uploadFeedback=" + object);

                try {
                    // The reply is turned into a string and parsed; a reply that is not JSON ends
                    // in the catch block and nothing is shown to the user.
                    JSONObject root = new JSONObject("" + object);
                    if (root.has("code")) {
                        // Every reply that has a code goes through the inherited toastErrorMsg
                        // before the switch, the success code included.
                        toastErrorMsg(root);
                        switch (root.getInt("code")) {
                            case 1000:
                                Toast.makeText(FeedbackActivity.this, "提交成功！", Toast.LENGTH_SHORT).show();
                                // Only code 1000 closes the screen; any other code keeps it open
                                // with the typed text.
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
                // The screen stays open on failure, so tapping upload again resends the same text.
                Toast.makeText(FeedbackActivity.this, "提交失败，请检查网络", Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.UPLOAD_FEEDBACK);
    }
}
