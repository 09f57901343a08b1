/*
 * Lets the user edit one text value handed in by the caller and hand it back. initView wires the
 * back, save and clear buttons and then calls initData, which reads the "type" and "content"
 * extras, caps the input length by type, fills the field and opens the soft keyboard. Save returns
 * the current text under "content" with RESULT_OK, while back finishes without setting a result.
 */
package com.prilato.xiangxue.ui.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.ui.activity.BaseActivity;
import com.prilato.xiangxue.util.TopBarColorSetUtils;

/**
 * 修改个人资料
 */
public class EditDataActivity extends BaseActivity implements View.OnClickListener {

    private EditText inputEt;
    private TextView titleTv;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_edit_data;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        findViewById(R.id.backIv).setOnClickListener(this);
        findViewById(R.id.saveTv).setOnClickListener(this);
        findViewById(R.id.clearBtn).setOnClickListener(this);

        inputEt = (EditText) findViewById(R.id.inputEt);
        titleTv = (TextView) findViewById(R.id.titleTv);
        // Must run after inputEt is looked up, because initData writes its filter, hint and text
        // straight into the field.
        initData();
    }

    private void initData() {
        // A missing "type" extra defaults to 1, which gives the 10-character limit below.
        int type = getIntent().getIntExtra("type", 1);
        String content = getIntent().getStringExtra("content");

        // For a type outside 1 to 4 no case matches, so length stays 1 and the hint stays empty;
        // type 5, for example, allows a single character.
        int length = 1;
        String hintStr = "";
        switch (type) {
            case 1:
                length = 10;
                hintStr = "不超过10个字";
                break;
            case 2:
                length = 100;
                hintStr = "不超过100个字";
                break;
            case 3:
                length = 50;
                hintStr = "不超过50个字";
                break;
            case 4:
                length = 50;
                hintStr = "不超过50个字";
                break;
        }

        // The filter is set before setText, so preset content is cut to the limit too; 120
        // characters passed in with type 1 show as 10.
        inputEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});

        inputEt.setHint(hintStr);
        // A null "content" extra becomes an empty field.
        inputEt.setText(content == null ? "" : content);
        inputEt.setFocusable(true);
        inputEt.setFocusableInTouchMode(true);
        inputEt.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard request depends on the field having taken focus just above.
        inputManager.showSoftInput(inputEt, 0);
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
                Intent success = new Intent();
                // The result is sent even when the text is empty, so the caller gets "" rather
                // than no extra.
                success.putExtra("content", "" + inputEt.getText().toString());
                setResult(RESULT_OK, success);
                finish();
                break;
            case R.id.clearBtn:
                // Clearing only empties the field; nothing reaches the caller until save is
                // tapped.
                inputEt.setText("");
                break;
        }
    }
}
