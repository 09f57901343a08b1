/*
 * Shows one learning task and its courses. Each time the screen resumes, it clears the course list
 * and requests the task's courses from the server, sending the saved login token and the "taskId"
 * intent extra. A code-1000 reply fills the task header, the progress bar and the counters, and
 * adds one MicroClassItem per course. A code-1006 reply sends the user to log in, and
 * onLoginResult then reopens the screen for the same task. EventBus delivers network-state changes
 * that toggle a hint bar, and on destroy the screen posts a refresh event before it unregisters.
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
import com.prilato.xiangxue.bean.CourseBean;
import com.prilato.xiangxue.event.LoginInvalidEvent;
import com.prilato.xiangxue.event.NetStateEvent;
import com.prilato.xiangxue.event.RefreshLearnActivityEvent;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.util.TopBarColorSetUtils;
import com.prilato.xiangxue.weight.MicroClassItem;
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
 * 微课
 */

public class MicroClassActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "MicroClassActivity";
    private LinearLayout netHintLayout;
    private LinearLayout courseListLayout;
    private TextView taskNameTv;
    private TextView taskEndTimeTv;
    private ProgressBar progressBar;
    private TextView courseCountTv;
    private TextView unFinishedCountTv;
    /**
     * Task id from the intent extra "taskId". A value of -1 means the extra was absent, and then
     * no request is made. It is kept in a field so onLoginResult can reopen the same task.
     */
    private int taskId;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_micro_class;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        // This registration is paired with unregister in onDestroy. Without it, onEventMainThread
        // would never receive NetStateEvent.
        EventBus.getDefault().register(this);

        findViewById(R.id.backIv).setOnClickListener(this);
        netHintLayout = (LinearLayout) findViewById(R.id.netHintLayout);
        courseListLayout = ((LinearLayout) findViewById(R.id.courseListLayout));
        taskNameTv = (TextView) findViewById(R.id.taskNameTv);
        taskEndTimeTv = (TextView) findViewById(R.id.taskEndTimeTv);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        courseCountTv = (TextView) findViewById(R.id.courseCountTv);
        unFinishedCountTv = (TextView) findViewById(R.id.unFinishedCourseCountTv);
    }

    private void initData() {

        showLoading();

        // This is read again on every resume, because initData runs from onResume.
        taskId = getIntent().getIntExtra("taskId", -1);
        LogUtils.e(TAG, "taskId=" + taskId);
        if (taskId != -1) {

            Map<String, String> params = new HashMap<>();
            params.put("token", SaveUtil.getString(this, "login_msg", "token", null));
            params.put("taskid", taskId + "");

            // The reply comes back through the callback. success parses the JSON text, while error
            // only hides loading and shows a toast.
            RequestUtil.getCourseList(new LearnTask.IRequestCallback() {
                @Override
                public void success(Object object) {
                    LogUtils.e(TAG, "getCourseList..." + object);
                    try {
                        // The reply is turned into text and parsed. A missing key or a malformed
                        // body raises JSONException, which is caught below, so the cancelLoading
                        // call after the catch still runs.
                        JSONObject jsonObject = new JSONObject(object + "");
                        toastErrorMsg(jsonObject);

                        if (jsonObject.has("code")) {
                            int code = jsonObject.getInt("code");
                            switch (code) {
                                case 1000:
                                    JSONArray jsonArray = jsonObject.getJSONArray("courselist");
                                    Gson gson = new Gson();
                                    List<CourseBean> courseBeans = new ArrayList<>();
                                    // Each array element is converted to its JSON text and mapped
                                    // onto a CourseBean by Gson, keeping the server's order.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        Object o = jsonArray.get(i);
                                        CourseBean courseBean = gson.fromJson(o + "", CourseBean.class);
                                        courseBeans.add(courseBean);
                                    }

                                    JSONObject taskJson = jsonObject.getJSONObject("taskinfo");
                                    taskNameTv.setText(taskJson.getString("taskname") + "");
                                    taskEndTimeTv.setText("Deadline:" + taskJson.getString("endtime"));

                                    // Because the max is fixed at 100, schedule is read as a
                                    // percentage: a schedule of 40 fills 40 of 100.
                                    progressBar.setMax(100);
                                    progressBar.setProgress(taskJson.getInt("schedule"));

                                    courseCountTv.setText("课程数 " + taskJson.getInt("coursenum"));
                                    unFinishedCountTv.setText("未完成 " + taskJson.getInt("course_notend"));

                                    // Items are appended to a layout that onResume emptied first,
                                    // so returning to the screen does not duplicate courses.
                                    for (int i = 0; i < courseBeans.size(); i++) {
                                        MicroClassItem microClassItem = new MicroClassItem(MicroClassActivity.this, courseBeans.get(i));
                                        courseListLayout.addView(microClassItem);
                                    }

                                    break;

                                case 1006:
                                    Toast.makeText(MicroClassActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                    // LoginInvalidEvent(false) is posted to other subscribers
                                    // before toLogin is called.
                                    EventBus.getDefault().post(new LoginInvalidEvent(false));
                                    toLogin();
                                    break;

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    cancelLoading();
                }

                @Override
                public void error(String msg) {
                    cancelLoading();
                    Toast.makeText(MicroClassActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
                }
            }, params, IcApi.GET_COURST_LIST);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is paired with MobclickAgent.onPause in onPause so the analytics library can
        // measure the visit.
        MobclickAgent.onResume(this);
        // Clearing before initData keeps the list from doubling, because every resume refetches
        // and re-adds all items.
        courseListLayout.removeAllViews();
        initData();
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
        topBarColorSetUtils.createStatusView(this,
                getResources().getColor(R.color.themeRed));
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
     * EventBus calls this on the main thread for each posted NetStateEvent. It shows the hint bar
     * while disconnected and hides it when connected.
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
        // RefreshLearnActivityEvent is posted to other subscribers each time this screen is
        // destroyed, and only then does the screen stop receiving events.
        EventBus.getDefault().post(new RefreshLearnActivityEvent());
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onLoginResult(boolean isSuccess) {
        if (isSuccess) {
            // On a successful login, this starts a new instance of this screen with the stored
            // taskId and finishes the current one, so the new instance requests the course list
            // again.
            Intent intent = new Intent(getActivity(), MicroClassActivity.class);
            intent.putExtra("taskId", taskId);
            startActivity(intent);
            finish();
        }
    }
}
