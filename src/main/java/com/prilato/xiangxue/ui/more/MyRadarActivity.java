/*
 * Fetches the user's radar data once at start and shows one project at a time, with the left and
 * right buttons moving an index through the list. showClassRadar fills in the name, tags,
 * thumbnail, radar chart and test time, and turns each arrow red only when a move that way is
 * possible. Tapping the thumbnail opens LearnActivity for the current project's class, and the
 * details button hands the current DataBean to ContrastRadarActivity. The click handlers read the
 * shared index and radarBean fields and check them first, because the data may not have arrived
 * yet.
 */
package com.prilato.xiangxue.ui.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.RadarBean;
import com.prilato.xiangxue.ui.activity.BaseActivity;
import com.prilato.xiangxue.ui.activity.LearnActivity;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.ImageUtil;
import com.prilato.xiangxue.util.LayoutUtil;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.MyImageLoader;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.util.TopBarColorSetUtils;
import com.prilato.xiangxue.util.Util;
import com.prilato.xiangxue.weight.ChoseView;
import com.prilato.xiangxue.weight.RadarView;
import com.mob.MobSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyRadarActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout noCourseLayout;
    private TextView projectNameTv;
    private TextView tagsTv;
    private ImageButton toLeftBtn;
    private ImageButton toRightBtn;
    private RelativeLayout classLayout;
    private ImageView projectBgIv;
    private RadarView radarView;
    private TextView testTimeTv;
    private ChoseView spotView;
    private RadarBean radarBean;
    /**
     * Position of the project on screen; only showClassRadar changes it.
     */
    private int index;
    /**
     * Screen density, used to turn the 4 dp thumbnail corner radius into pixels.
     */
    private float density;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_my_radar;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        noCourseLayout = (RelativeLayout) findViewById(R.id.noCourseLayout);
        classLayout = (RelativeLayout) findViewById(R.id.ClassLayout);
        projectBgIv = (ImageView) findViewById(R.id.projectBgIv);
        View bgIv = findViewById(R.id.bgIv);
        projectNameTv = (TextView) findViewById(R.id.projectNameTv);
        tagsTv = (TextView) findViewById(R.id.tagsTv);
        spotView = (ChoseView) findViewById(R.id.spotView);
        radarView = (RadarView) findViewById(R.id.radarView);
        testTimeTv = (TextView) findViewById(R.id.testTimeTv);
        findViewById(R.id.showDetailsBtn).setOnClickListener(this);
        toLeftBtn = (ImageButton) findViewById(R.id.toLeftBtn);
        toRightBtn = (ImageButton) findViewById(R.id.toRightBtn);
        projectBgIv.setOnClickListener(this);
        toLeftBtn.setOnClickListener(this);
        toRightBtn.setOnClickListener(this);
        projectBgIv.setOnClickListener(this);
        LayoutUtil.setImageViewHeight(LayoutUtil.Scale.scale1, MobSDK.getContext(), 10, 10, projectBgIv);
        LayoutUtil.setImageViewHeight(LayoutUtil.Scale.scale1, MobSDK.getContext(), 10, 10, bgIv);
        findViewById(R.id.backIv).setOnClickListener(this);
        // Read before initData so that showClassRadar has it when the first response arrives.
        density = getResources().getDisplayMetrics().density;
        initData();
    }

    /**
     * The loading dialog is cancelled on both outcomes, including a response that fails to parse.
     */
    private void initData() {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        RequestUtil.getMyRadar(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "getMyRadar..." + object);
                try {
                    JSONObject root = new JSONObject("" + object);
                    // Called on every response, before the code is checked, including code 1000.
                    toastErrorMsg(root);
                    if (root.has("code")) {
                        int code = root.getInt("code");
                        switch (code) {
                            case 1000:
                                noCourseLayout.setVisibility(View.GONE);
                                Gson gson = new Gson();
                                radarBean = gson.fromJson("" + object, RadarBean.class);
                                // Always starts at the first project.
                                showClassRadar(0);
                                break;
                            case 1026:
                                noCourseLayout.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try block so the dialog also closes when parsing throws
                // JSONException.
                cancelLoading();
            }

            @Override
            public void error(String msg) {
                cancelLoading();
                Toast.makeText(MyRadarActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.GET_MY_RADAR);
    }

    /**
     * Both arrows are reset before the data check, so they are updated even when it returns early.
     * For example, with 3 projects, index 0 gives gray left and red right, and index 2 gives red
     * left and gray right.
     */
    private void showClassRadar(int index) {
        this.index = index;
        if (index > 0) {
            toLeftBtn.setImageResource(R.drawable.left_red);
        } else {
            toLeftBtn.setImageResource(R.drawable.left_gr);
        }
        toRightBtn.setImageResource(R.drawable.right_gr);
        // The index is already stored when this returns, and the texts and chart keep their old
        // values.
        if (radarBean == null || radarBean.getData() == null || radarBean.getData().size() <= index) {
            return;
        }
        if (index < radarBean.getData().size() - 1) {
            toRightBtn.setImageResource(R.drawable.right_red);
        }
        RadarBean.DataBean classBean = radarBean.getData().get(index);
        projectNameTv.setText("" + classBean.getProject_name());
        tagsTv.setText("" + classBean.getTagname());
        MyImageLoader.loadImage(classBean.getThumb(), projectBgIv, ImageUtil.getRoundedOptions((int) (4 * density)));
        // When last_radar is null, the chart and test time keep the previous project's values.
        if (classBean.getLast_radar() != null) {
            // Both arrays follow the order of last_radar, so the i-th name labels the i-th score.
            String[] titles = new String[classBean.getLast_radar().size()];
            double[] currData = new double[classBean.getLast_radar().size()];
            for (int i = 0; i < classBean.getLast_radar().size(); i++) {
                RadarBean.DataBean.LastRadarBean lastRadarBean = classBean.getLast_radar().get(i);
                currData[i] = lastRadarBean.getScore();
                titles[i] = lastRadarBean.getName();
            }
            radarView.setTitles(titles);
            radarView.setData(currData);
            // addtime is in seconds; multiplying by 1000L makes the product a long, so values
            // above about 2,147,483 seconds do not overflow an int.
            testTimeTv.setText(Util.time2String4(classBean.getAddtime() * 1000L));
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
        TopBarColorSetUtils topBarColorSetUtils=new TopBarColorSetUtils();
        topBarColorSetUtils.createStatusView(this,getResources().getColor(R.color.stausBarColor));
    }

    @Override
    protected void onLoginResult(boolean success) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backIv:
                finish();
                break;
            case R.id.projectBgIv:
                // Guards against a click before data arrives or with an index past the list.
                if (radarBean == null || radarBean.getData() == null || radarBean.getData().size() <= index) {
                    return;
                }
                Intent learnIntent = new Intent(this, LearnActivity.class);
                learnIntent.putExtra("classId", "" + radarBean.getData().get(index).getClass_id());
                startActivity(learnIntent);
                break;
            case R.id.toLeftBtn:
                if (index > 0) {
                    showClassRadar(index - 1);
                }
                break;
            case R.id.toRightBtn:
                // Returns when the index is already the last one, e.g. with size 3 and index 2, 3
                // - 1 <= 2.
                if (radarBean == null || radarBean.getData() == null || radarBean.getData().size() - 1 <= index) {
                    return;
                }
                showClassRadar(index + 1);
                break;
            case R.id.showDetailsBtn:
                if (radarBean == null || radarBean.getData() == null || radarBean.getData().size() <= index) {
                    return;
                }
                Intent contrastIntent = new Intent(this, ContrastRadarActivity.class);
                RadarBean.DataBean bean=radarBean.getData().get(index);
                // putExtra accepts a DataBean only because it is Serializable or Parcelable.
                contrastIntent.putExtra("bean", bean);
                startActivity(contrastIntent);
                break;
        }
    }
}
