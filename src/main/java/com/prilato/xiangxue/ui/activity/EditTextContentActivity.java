/*
 * Lets the user edit a piece of text and returns it to the calling screen. initView reads the
 * "position" and "contentStr" extras and pre-fills the field with the cursor at the end. initEvent
 * keeps a counter in "n/150" form up to date. Save returns the text and the unchanged position as
 * a RESULT_OK result, and back finishes without setting any result.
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

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.util.TopBarColorSetUtils;

public class EditTextContentActivity extends BaseActivity implements View.OnClickListener {

    private EditText inputEt;
    private TextView countTv;
    /**
     * This is the caller's index, or -1 when the extra is missing. It is sent back unchanged so
     * the caller can tell which entry the text belongs to.
     */
    private int position;
    @Override
    public int getLayoutRes() {
        return R.layout.activity_edit_text_content;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        inputEt = (EditText) findViewById(R.id.inputEt);
        countTv = (TextView) findViewById(R.id.countTv);
        findViewById(R.id.saveTv).setOnClickListener(this);
        findViewById(R.id.backIv).setOnClickListener(this);
        position = getIntent().getIntExtra("position", -1);
        String contentStr = getIntent().getStringExtra("contentStr");
        // When the initial text is missing or empty, the counter keeps the text from the layout
        // until the first edit.
        if (!TextUtils.isEmpty(contentStr)) {
            inputEt.setText(contentStr + "");
            inputEt.setSelection(contentStr.length());
            countTv.setText(contentStr.length() + "/150");
        }
    }

    @Override
    public void initEvent() {
        inputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter only shows the length against 150; this code does not limit how much
                // can be typed.
                int size = s.toString().length();
                countTv.setText(size+"/150");
            }

            @Override
            public void afterTextChanged(Editable s) {}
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
    protected void onLoginResult(boolean isServerLoginSuccess) {

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.backIv:
                finish();
                break;
            case R.id.saveTv:
                // The text is returned even when it is empty.
                String contentStr = inputEt.getText().toString();
                Intent intent = new Intent();
                intent.putExtra("contentStr",contentStr);
                intent.putExtra("position",position);
                // Only this path sets a result, so leaving through backIv gives the caller the
                // default canceled result.
                setResult(RESULT_OK,intent);
                finish();
                break;
        }
    }
}
