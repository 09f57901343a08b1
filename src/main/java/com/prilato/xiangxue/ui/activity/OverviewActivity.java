/*
 * Lists the stages of one learning period in a grid and lets the user jump to one. initView reads
 * the serializable "periodBean" extra, titles the page with its project's name and hands the stage
 * list to GridViewOverviewAdapter. initEvent then hooks the grid, so it needs gridView set first.
 * A tap posts the tapped position on the default EventBus as an OverviewItemClickEvent and closes
 * the screen; the back icon just closes it.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.LearnPeriodBean;
import com.prilato.xiangxue.event.OverviewItemClickEvent;
import com.prilato.xiangxue.ui.adapter.GridViewOverviewAdapter;
import com.prilato.xiangxue.util.TopBarColorSetUtils;

import de.greenrobot.event.EventBus;

/**
 * 项目总览: every stage of the project passed as "periodBean". Tapping one sends LearnActivity to
 * that stage and closes the overview.
 */
public class OverviewActivity extends BaseActivity implements View.OnClickListener {

    private GridView gridView;
    private LearnPeriodBean periodBean;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_overview;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        gridView = (GridView) findViewById(R.id.gridView);
        TextView titleTv = (TextView) findViewById(R.id.titleTv);
        findViewById(R.id.backIv).setOnClickListener(this);

        periodBean = (LearnPeriodBean) getIntent().getSerializableExtra("periodBean");
        // Without the extra the grid gets no adapter and stays empty, and the title keeps whatever
        // text the layout gives it.
        if (periodBean != null) {
            if (periodBean.getProject() != null) {
                titleTv.setText("" + periodBean.getProject().getName());
            }
            gridView.setAdapter(new GridViewOverviewAdapter(periodBean.getStage(), this));
        }
    }

    @Override
    public void initEvent() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is the stage's index in periodBean.getStage(), as LearnActivity
                // reads it.
                EventBus.getDefault().post(new OverviewItemClickEvent(position));
                // Finishing right after the post takes the overview off the back stack, so the
                // user lands back on the screen that handles the event.
                finish();
            }
        });
    }

    @Override
    public void chanageBar() {

    }

    @Override
    protected void initStatusBar() {
        TopBarColorSetUtils topBarColorSetUtils = new TopBarColorSetUtils();
        // The status strip uses the theme red here, not the stausBarColor used by the other
        // screens.
        topBarColorSetUtils.createStatusView(this, getResources().getColor(R.color.themeRed));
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
        }
    }
}
