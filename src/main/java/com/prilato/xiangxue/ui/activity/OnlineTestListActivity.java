/*
 * Shows the exams or evaluations of one learning task: a header with the task name, deadline,
 * progress and counts, then one row view per item. The taskId and type extras shape the request,
 * and type also chooses the endpoint and the title. Each onResume empties the row container and
 * calls initData, so the list is rebuilt from a fresh reply whenever the screen comes back to the
 * front. On code 1006 the screen posts LoginInvalidEvent and opens login, and a successful login
 * restarts this activity with the same extras. The activity stays registered on EventBus from
 * initView to onDestroy so it can follow network state.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.ExamlistBean;
import com.prilato.xiangxue.event.LoginInvalidEvent;
import com.prilato.xiangxue.event.NetStateEvent;
import com.prilato.xiangxue.event.RefreshLearnActivityEvent;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.util.TopBarColorSetUtils;
import com.prilato.xiangxue.weight.TestListItemView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc: 在线考试页面
 */

public class OnlineTestListActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout courseListLayout;
    /**
     * -1 when the intent has no taskId; initData then sends no request.
     */
    private int taskId;
    private List<ExamlistBean> examlistBeanList;
    private TextView taskNameTv;
    private TextView endTimeTv;
    private TextView testCountTv;
    private TextView passTestCountTv;
    private TextView unFinishedTestCountTv;
    private ProgressBar progressBar;
    /**
     * Compared with "exam" and "evaluate" to pick the endpoint and title, and passed on to each
     * row view.
     */
    private String type;
    private LinearLayout netHintLayout;
    private TextView titleTv;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_test_list;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Paired with unregister in onDestroy; without it onEventMainThread would receive no
        // network events.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        taskId = intent.getIntExtra("taskId", -1);
        type = intent.getStringExtra("type");
        courseListLayout = (LinearLayout) findViewById(R.id.courseListLayout);
        taskNameTv = (TextView) findViewById(R.id.taskNameTv);
        endTimeTv = (TextView) findViewById(R.id.endTimeTv);
        testCountTv = (TextView) findViewById(R.id.testCountTv);
        passTestCountTv = (TextView) findViewById(R.id.passTestCountTv);
        unFinishedTestCountTv = (TextView) findViewById(R.id.unFinishedTestCountTv);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        netHintLayout = (LinearLayout) findViewById(R.id.netHintLayout);
        titleTv = (TextView) findViewById(R.id.titleTv);
        findViewById(R.id.backIv).setOnClickListener(this);
    }

    private void initData() {
        if (taskId != -1) {
            showLoading();
            Map<String, String> params = new HashMap<>();
            params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
            params.put("taskid", "" + taskId);
            String path = "";
            // The literal comes first, so a missing type extra (null) does not throw.
            if ("exam".equals(type)) {
                path = IcApi.GET_TEST_LIST;
                titleTv.setText("考试");
            } else if ("evaluate".equals(type)) {
                path = IcApi.GET_EVALUATE_LIST;
                titleTv.setText("测评");
            }
            RequestUtil.getTestList(new LearnTask.IRequestCallback() {
                @Override
                public void success(Object object) {
                    LogUtils.e(TAG, "getTestList..." + object);
                    try {
                        JSONObject root = new JSONObject(object + "");
                        // Called for every parsed reply, before the code is checked.
                        toastErrorMsg(root);
                        if (root.has("code")) {
                            int code = root.getInt("code");
                            switch (code) {
                                case 1000:  //获取成功
                                    // A missing key in taskinfo or examlist throws JSONException,
                                    // which is caught below and stops the header and rows partway
                                    // through; the loading indicator is still cancelled.
                                    JSONObject taskinfo = root.getJSONObject("taskinfo");
                                    taskNameTv.setText(taskinfo.getString("taskname") + "");
                                    endTimeTv.setText("Deadline:" + taskinfo.getString("endtime"));
                                    int examnum = taskinfo.getInt("examnum");
                                    int exam_pass = taskinfo.getInt("exam_pass");
                                    int exam_notend = taskinfo.getInt("exam_notend");
                                    // Passed straight to the bar as its progress value, so it is
                                    // read against the bar's maximum.
                                    int schedule = taskinfo.getInt("schedule");
                                    progressBar.setProgress(schedule);
                                    testCountTv.setText("考试数 " + examnum);
                                    passTestCountTv.setText("通过数 " + exam_pass);
                                    unFinishedTestCountTv.setText("未完成 " + exam_notend);

                                    JSONArray examlist = root.getJSONArray("examlist");
                                    Gson gson = new Gson();
                                    // A new list for each reply, replacing the one from the
                                    // previous load.
                                    examlistBeanList = new ArrayList<ExamlistBean>();
                                    if (examlist != null) {
                                        for (int i = 0; i < examlist.length(); i++) {
                                            // Each array element is turned back into JSON text and
                                            // parsed by Gson into a bean.
                                            ExamlistBean examlistBean = gson.fromJson(examlist.get(i) + "", ExamlistBean.class);
                                            examlistBeanList.add(examlistBean);
                                        }
                                        for (int i = 0; i < examlistBeanList.size(); i++) {
                                            // Rows are added in array order. onResume empties the
                                            // container before each request, so rows from an
                                            // earlier reply do not pile up.
                                            TestListItemView view = new TestListItemView(OnlineTestListActivity.this, examlistBeanList.get(i), type);
                                            courseListLayout.addView(view);
                                        }
                                    }
                                    break;
                                case 1006: //失效
                                    Toast.makeText(OnlineTestListActivity.this, root.getString("msg"), Toast.LENGTH_SHORT).show();
                                    EventBus.getDefault().post(new LoginInvalidEvent(false));
                                    toLogin();
                                    break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Placed after the try/catch, so the indicator is hidden both after normal
                    // handling and after a parse error.
                    cancelLoading();
                }

                @Override
                public void error(String msg) {
                    cancelLoading();
                    Toast.makeText(OnlineTestListActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
                }
            }, params, path);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Emptied before initData, so after each resume the screen shows only the rows from the
        // newest reply.
        courseListLayout.removeAllViews();
        initData();
        // Opens the analytics page session; onPause closes it.
        MobclickAgent.onResume(this);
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
        topBarColorSetUtils.createStatusView(this, getResources().getColor(R.color.themeRed));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv:
                finish();
                break;

        }
    }

    /**
     * EventBus 2 delivers events on the main thread to methods named onEventMainThread, so the
     * views can be changed here directly.
     */
    public void onEventMainThread(NetStateEvent event) {
        LogUtils.e(TAG, "netStateEvent..." + event.isConnected());
        if (event.isConnected()) {
            netHintLayout.setVisibility(View.GONE);
        } else {
            netHintLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posted before this activity unregisters, so other screens that listen for it can refresh
        // once this one closes.
        EventBus.getDefault().post(new RefreshLearnActivityEvent());
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected void onLoginResult(boolean loginSoccess) {
        if (loginSoccess) {
            // After a successful login the same screen starts again with the same taskId and type,
            // and this instance finishes, so the list loads again under the new login. A failed
            // login leaves the screen as it is.
            Intent testIntent = new Intent(getActivity(), OnlineTestListActivity.class);
            testIntent.putExtra("taskId", taskId);
            testIntent.putExtra("type", type);
            startActivity(testIntent);
            finish();
        }
    }
}
