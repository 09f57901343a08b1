/*
 * Shows the courses of one tutoring task: a header with the task name and deadline, then one row
 * view per course. Each onResume empties the row container and calls initData, so every return to
 * the screen rebuilds the list from a fresh reply. On code 1006 the screen posts LoginInvalidEvent
 * and opens login, and a successful login restarts this activity with the same taskId. The
 * activity stays registered on EventBus from initView to onDestroy so it can show the network
 * banner, and it posts a refresh event when it closes.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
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
import com.prilato.xiangxue.weight.TotoringListItemView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineTutoringActivity extends BaseActivity {
    private LinearLayout tutoringListLayout;
    private TextView taskNameTv;
    private int taskId;
    private LinearLayout netHintLayout;
    private TextView deadlineTv;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_online_tutoring;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        tutoringListLayout = (LinearLayout) findViewById(R.id.tutoringListLayout);
        taskNameTv = (TextView) findViewById(R.id.taskNameTv);
        netHintLayout = (LinearLayout) findViewById(R.id.netHintLayout);
        deadlineTv = (TextView) findViewById(R.id.deadlineTv);
        // The back icon goes through onBackPressed, so it behaves like the system back button.
        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initData() {
        // taskId is read from the intent again on every resume. -1 means no request is sent, and
        // the container stays empty.
        taskId = getIntent().getIntExtra("taskId", -1);
        LogUtils.e(TAG, "taskId=" + taskId);
        if (taskId != -1) {
            showLoading();
            Map<String, String> params = new HashMap<>();
            // Unlike the other screens, the default here is null, so without a saved token the map
            // holds a null value; HashMap accepts null values.
            params.put("token", SaveUtil.getString(this, "login_msg", "token", null));
            params.put("taskid", taskId + "");
            RequestUtil.getCourseList(new LearnTask.IRequestCallback() {
                @Override
                public void success(Object object) {
                    LogUtils.e(TAG, "getCourseList..." + object);
                    try {
                        JSONObject root = new JSONObject(object + "");
                        toastErrorMsg(root);
                        if (root.has("code")) {
                            int code = root.getInt("code");
                            switch (code) {
                                case 1000:  //成功
                                    // Every course is parsed before taskinfo is read. If taskinfo
                                    // is missing, the exception skips adding rows, so the list
                                    // stays empty even though the courses were parsed.
                                    JSONArray courselist = root.getJSONArray("courselist");
                                    Gson gson = new Gson();
                                    List<CourseBean> courseBeans = new ArrayList<CourseBean>();
                                    for (int i = 0; i < courselist.length(); i++) {
                                        Object o = courselist.get(i);
                                        CourseBean bean = gson.fromJson(o + "", CourseBean.class);
                                        courseBeans.add(bean);
                                    }
                                    JSONObject taskinfo = root.getJSONObject("taskinfo");
                                    taskNameTv.setText(taskinfo.getString("taskname") + "");
                                    deadlineTv.setText("Deadline:" + taskinfo.getString("endtime"));
                                    for (int i = 0; i < courseBeans.size(); i++) {
                                        // One row view per course, in the order the server sent
                                        // them.
                                        tutoringListLayout.addView(new TotoringListItemView(OnlineTutoringActivity.this, courseBeans.get(i)));
                                    }
                                    break;
                                case 1006:
                                    Toast.makeText(OnlineTutoringActivity.this, root.getString("msg"), Toast.LENGTH_SHORT).show();
                                    EventBus.getDefault().post(new LoginInvalidEvent(false));
                                    toLogin();
                                    break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after the try/catch, so the indicator is hidden even when parsing
                    // fails.
                    cancelLoading();
                }

                @Override
                public void error(String msg) {
                    // On failure only the loading indicator is hidden; the container, already
                    // emptied by onResume, stays empty.
                    cancelLoading();
                }
            }, params, IcApi.GET_ONLINE_TUTORING_LIST);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Emptied before initData, so rows from an earlier reply do not stay on screen.
        tutoringListLayout.removeAllViews();
        initData();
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

    /**
     * Delivered on the main thread by EventBus because of the method name, so the banner can be
     * shown or hidden here directly.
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
        // Posted before unregistering, so listeners elsewhere can refresh after this screen
        // closes.
        EventBus.getDefault().post(new RefreshLearnActivityEvent());
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected void onLoginResult(boolean loginSoccess) {
        if (loginSoccess) {
            // Starts this screen again with the same taskId and finishes the current one, so the
            // list loads under the new login.
            Intent rutoringIntent = new Intent(getActivity(), OnlineTutoringActivity.class);
            rutoringIntent.putExtra("taskId", taskId);
            startActivity(rutoringIntent);
            finish();
        }
    }
}
