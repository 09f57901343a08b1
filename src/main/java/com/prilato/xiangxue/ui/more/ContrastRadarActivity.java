/*
 * Draws two radar charts, one for the first radar list and one for the last, from a
 * RadarBean.DataBean passed in the intent under "bean". initData copies each list into parallel
 * title and score arrays for its RadarView and formats the matching date into the text view that
 * goes with it. Nothing is fetched; the screen renders only what the caller serialized into the
 * intent, and a missing bean leaves both charts empty.
 */
package com.prilato.xiangxue.ui.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.RadarBean;
import com.prilato.xiangxue.ui.activity.BaseActivity;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.TopBarColorSetUtils;
import com.prilato.xiangxue.util.Util;
import com.prilato.xiangxue.weight.RadarView;

/**
 * 雷达图对比界面
 */

public class ContrastRadarActivity extends BaseActivity implements View.OnClickListener {

    private RadarView firstRadarView, lastRadarView;
    private TextView firstLearnTimeTv,lastLearnTimeTv;
    private RadarBean.DataBean classBean;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_contrast_radar;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        findViewById(R.id.backIv).setOnClickListener(this);

        firstRadarView = (RadarView) findViewById(R.id.firstRadarView);
        lastRadarView = (RadarView) findViewById(R.id.lastRadarView);
        firstLearnTimeTv=(TextView)findViewById(R.id.firstLearnTimeTv);
        lastLearnTimeTv=(TextView)findViewById(R.id.lastLearnTimeTv);

        initData();
    }

    private void initData() {
        classBean = (RadarBean.DataBean) getIntent().getSerializableExtra("bean");
        LogUtils.e(TAG, "bean=" + classBean);
        // Both charts are skipped unless a first radar list exists, so the last chart is drawn
        // only when first_radar is also present.
        if (classBean != null && classBean.getFirst_radar() != null) {

            if (classBean.getFirst_radar() != null) {
                // titles[i] and currData[i] come from the same entry, so each score stays paired
                // with its axis name; an empty list gives zero-length arrays.
                String[] titles = new String[classBean.getFirst_radar().size()];
                double[] currData = new double[classBean.getFirst_radar().size()];
                for (int i = 0; i < classBean.getFirst_radar().size(); i++) {
                    RadarBean.DataBean.FirstRadarBean firstRadarBean = classBean.getFirst_radar().get(i);
                    currData[i] = firstRadarBean.getScore();
                    titles[i] = firstRadarBean.getName();
                }
                firstRadarView.setTitles(titles);
                firstRadarView.setData(currData);
                // Multiplying by 1000L makes the product a long, so for example 1700000000 becomes
                // 1700000000000 with no int overflow before formatting.
                firstLearnTimeTv.setText(Util.time2String4(classBean.getFirst_radar_date()*1000L));
            }
            if (classBean.getLast_radar() != null) {
                String[] titles = new String[classBean.getLast_radar().size()];
                double[] currData = new double[classBean.getLast_radar().size()];
                for (int i = 0; i < classBean.getLast_radar().size(); i++) {
                    RadarBean.DataBean.LastRadarBean lastRadarBean = classBean.getLast_radar().get(i);
                    currData[i] = lastRadarBean.getScore();
                    titles[i] = lastRadarBean.getName();
                }
                lastRadarView.setTitles(titles);
                lastRadarView.setData(currData);
                // The last date is scaled the same way, in long arithmetic.
                lastLearnTimeTv.setText(Util.time2String4(classBean.getLast_radar_date()*1000L));
            }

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
        // Only the back button is wired to this listener.
        switch (v.getId()) {
            case R.id.backIv:
                finish();
                break;
        }
    }
}
