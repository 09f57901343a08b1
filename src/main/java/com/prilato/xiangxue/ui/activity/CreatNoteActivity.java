/*
 * Lets the user write a note with a title and body and save it to the server. initView binds the
 * two text fields and the back and save buttons. Pressing save reads both fields in onClick and
 * passes them to uploadContent, which posts them with the stored login token to the CHANGE_NOTE
 * endpoint. A reply with code 1000 sets RESULT_OK and closes the screen, so an activity that
 * started this one for a result learns the save went through. A network error shows a toast and
 * keeps the screen open.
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

public class CreatNoteActivity extends BaseActivity implements View.OnClickListener{

    private EditText titleEt,contentEt;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_creat_note;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        findViewById(R.id.backIv).setOnClickListener(this);
        findViewById(R.id.saveTv).setOnClickListener(this);
        titleEt= (EditText) findViewById(R.id.titleEt);
        contentEt= (EditText) findViewById(R.id.contentEt);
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
        switch (v.getId()){
            case R.id.backIv:
                finish();
                break;
            case R.id.saveTv:
                // Both fields are sent as typed, with no emptiness check, so an empty title or
                // body goes to the server unchanged.
                String title=titleEt.getText().toString();
                String content=contentEt.getText().toString();
                uploadContent(title,content);
                break;

        }
    }

    private void uploadContent(String title,String mcontent) {
        Map<String, String> params = new HashMap<>();
        // The token is read from the "login_msg" store under key "token", with an empty string
        // when none is saved.
        params.put("token", SaveUtil.getString(this, "login_msg", "token",""));
        params.put("title", title);
        params.put("content", "" + mcontent);

        RequestUtil.changeNote(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "changeNote=" + object);
                JSONObject root = null;
                try {
                    root = new JSONObject(object + "");
                    if (root.has("code")) {
                        toastErrorMsg(root);
                        // Any code other than 1000 leaves the result unset and the screen open;
                        // toastErrorMsg runs first for every reply that carries a code.
                        switch (root.getInt("code")) {
                            case 1000:
                                setResult(RESULT_OK);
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
                LogUtils.e(TAG, "changeNote error=" + msg);
                Toast.makeText(CreatNoteActivity.this, "网络请求失败!", Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.CHANGE_NOTE);
    }
}
