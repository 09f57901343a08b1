/*
 * Shows one note, received as the serializable "bean" extra, and lets the user edit and save it.
 * Tapping change swaps the title and content text views for edit fields filled with the shown text
 * and opens the keyboard. Tapping save sends the token, the title, the content and the note id; a
 * response with code 1000 returns RESULT_OK and closes the screen.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.NoteListBean;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.util.TopBarColorSetUtils;
import com.prilato.xiangxue.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 笔记详情
 */

public class NoteDetailsActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleTv;
    private TextView timeTv;
    private TextView contentTv;
    private TextView changeTv;
    private TextView saveTv;
    private NoteListBean.ListBean bean;
    private EditText content_inputEt;
    private EditText input_titleEt;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_note_details;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        titleTv = (TextView) findViewById(R.id.titleTv);
        timeTv = (TextView) findViewById(R.id.timeTv);
        contentTv = (TextView) findViewById(R.id.contentTv);
        content_inputEt = (EditText) findViewById(R.id.content_inputEt);
        input_titleEt = (EditText) findViewById(R.id.input_titleEt);
        changeTv = (TextView) findViewById(R.id.changeTv);
        saveTv = (TextView) findViewById(R.id.saveTv);
        findViewById(R.id.backIv).setOnClickListener(this);
        changeTv.setOnClickListener(this);
        saveTv.setOnClickListener(this);
        initData();
    }

    private void initData() {
        // If the extra is missing, bean stays null: the text views keep their layout contents and
        // save sends nothing.
        bean = (NoteListBean.ListBean) getIntent().getSerializableExtra("bean");
        if (bean != null) {
            titleTv.setText(bean.getTitle() + "");
            // updatetime is in seconds and is multiplied by 1000L to get milliseconds. The L
            // literal makes the product a long, so 3,000,000 seconds gives 3,000,000,000 ms, past
            // the int maximum.
            timeTv.setText(Util.time2String3(bean.getUpdatetime() * 1000L) + "");
            contentTv.setText(bean.getContent() + "");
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
            case R.id.saveTv:
                // Reads the edit fields, which hold the note's text only after change has been
                // tapped.
                String titleStr = input_titleEt.getText().toString();
                String contentStr = content_inputEt.getText().toString();
                if (bean != null) {
                    uploadContent(titleStr, contentStr, bean.getId());
                }
                break;
            case R.id.changeTv:
                // Copies the text currently shown into the edit fields, then swaps which views are
                // visible.
                String title = titleTv.getText().toString();
                String content = contentTv.getText().toString();
                titleTv.setVisibility(View.GONE);
                input_titleEt.setVisibility(View.VISIBLE);
                contentTv.setVisibility(View.GONE);
                content_inputEt.setVisibility(View.VISIBLE);
                changeTv.setVisibility(View.GONE);
                saveTv.setVisibility(View.VISIBLE);

                input_titleEt.setText(title + "");
                content_inputEt.setText(content + "");
                // Focus is enabled and requested first so that showSoftInput has a focused field
                // to attach to.
                content_inputEt.setFocusable(true);
                content_inputEt.setFocusableInTouchMode(true);
                content_inputEt.requestFocus();
                InputMethodManager inputManager =
                        (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(content_inputEt, 0);
                break;
        }
    }

    /**
     * 编辑笔记
     */
    private void uploadContent(String title, String content, int id) {
        // Sends the edited title and content with noteid; the server result decides whether the
        // screen closes.
        Map<String, String> params = new HashMap<>();
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        params.put("title", title);
        params.put("content", content + "");
        params.put("noteid", id + "");
        RequestUtil.changeNote(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "changeNote=" + object);
                try {
                    JSONObject root = new JSONObject(object + "");
                    if (root.has("code")) {
                        // The server message is shown for any response that has a code, success
                        // included. Only 1000 sets RESULT_OK and finishes; otherwise the screen
                        // stays in edit mode so the user can save again.
                        toastErrorMsg(root);
                        switch (root.getInt("code")) {
                            case 1000:
                                setResult(Activity.RESULT_OK);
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
        }, params, IcApi.CHANGE_NOTE);
    }


}
