/*
 * Lets the user write a comment and pick a star score for an item whose type and id come from the
 * launching Intent, then posts it to the server. initView wires the back and send buttons and
 * reads the extras. Pressing send starts the request, sets RESULT_OK and finishes at once, so the
 * result the caller sees does not wait for the server reply. The callback shows a success toast on
 * code 1000 or a failure toast on network error. onResume and onPause report the screen's
 * lifecycle to Umeng's MobclickAgent analytics.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.content.Intent;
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
import com.prilato.xiangxue.weight.StartCountChooseView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendCommentActivity extends BaseActivity implements View.OnClickListener {
    private EditText inputEt;
    private StartCountChooseView starCountView;

    /**
     * Read from the Intent extras in initData and sent as the type and subject_id parameters.
     */
    private String type;
    private String id;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_send_comment;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        findViewById(R.id.backIv).setOnClickListener(this);
        findViewById(R.id.sendBtn).setOnClickListener(this);

        inputEt = (EditText) findViewById(R.id.inputEt);
        starCountView = (StartCountChooseView) findViewById(R.id.starCountView);

        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        id = intent.getStringExtra("id");
    }

    @Override
    public void initEvent() {

    }

    @Override
    protected void onLoginResult(boolean loginSoccess) {

    }

    @Override
    public void chanageBar() {

    }

    @Override
    protected void initStatusBar() {
        TopBarColorSetUtils topBarColorSetUtils = new TopBarColorSetUtils();
        // Tints the status bar with the theme red.
        topBarColorSetUtils.createStatusView(this, getResources().getColor(R.color.themeRed));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv:
                finish();
                break;
            case R.id.sendBtn:
                // The request runs asynchronously, so finish() below does not wait for its
                // callback.
                putComment();
                // Set before finish() so the launching screen receives RESULT_OK as soon as send
                // is pressed.
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    /**
     * 评论课
     */
    private void putComment() {
        final Map<String, String> params = new HashMap<>();
        // The saved login token is used, or an empty string if none is stored.
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        params.put("content", inputEt.getText().toString());
        // The score is the star chooser's current count, sent as text.
        params.put("score", starCountView.getCurrCount() + "");
        // The "" + prefix turns a missing extra into the text "null" instead of a null map value.
        params.put("type", "" + type);
        params.put("subject_id", "" + id);

        RequestUtil.putComment(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "putComment..." + object);
                try {
                    JSONObject root = new JSONObject(object + "");
                    // Every parsed reply is passed to toastErrorMsg before its code is checked.
                    // Code 1000 then also shows the success toast.
                    toastErrorMsg(root);
                    if (root.has("code")) {
                        int code = root.getInt("code");
                        switch (code) {
                            case 1000:
                                Toast.makeText(SendCommentActivity.this, "评论发布成功!", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String msg) {
                Toast.makeText(SendCommentActivity.this, "评论发布失败！", Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.PUT_COMMENT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call below so the analytics library can track time spent on this
        // screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
