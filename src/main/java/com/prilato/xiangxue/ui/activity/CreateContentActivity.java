/*
 * Shows a full-screen chooser with three buttons, photoTextRb, photoAudioRb and audioFreeRb. Each
 * is wired in initView to this activity's onClick, which tells them apart by view id.
 * initStatusBar is left empty, so unlike the other screens no coloured status view is created.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.prilato.xiangxue.R;

public class CreateContentActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public int getLayoutRes() {
        return R.layout.activity_create_content;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Passing FLAG_FULLSCREEN as both value and mask hides the status bar for this window
        // only, leaving other window flags as they were.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        findViewById(R.id.photoTextRb).setOnClickListener(this);
        findViewById(R.id.photoAudioRb).setOnClickListener(this);
        findViewById(R.id.audioFreeRb).setOnClickListener(this);
    }

    @Override
    public void initEvent() {

    }

    @Override
    public void chanageBar() {

    }

    @Override
    protected void initStatusBar() {

    }

    @Override
    protected void onLoginResult(boolean loginSuccess) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.photoTextRb:
                break;
            case R.id.photoAudioRb:
                break;
            case R.id.audioFreeRb:
                break;

        }
    }
}
