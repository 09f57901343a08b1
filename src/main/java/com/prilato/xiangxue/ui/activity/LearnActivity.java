/*
 * Shows one learning project's stages as a horizontal strip of numbered nodes, and below it a list
 * of the selected stage's tasks, each opening its own screen when tapped. initView registers with
 * EventBus and builds the list header, then initData loads the project through refreshProject. On
 * code "1000", refreshContent selects the last stage with status 2, and changeStage rebuilds the
 * strip through addAllViews, which calls refreshStageTask to load that stage's tasks into the
 * adapter. A sequence counter drops task responses that are overtaken by a newer request. Overview
 * clicks, refresh requests and network changes arrive as EventBus events, and onDestroy cancels
 * the project request, the timer and the registration.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.LearnPeriodBean;
import com.prilato.xiangxue.bean.TaskBean;
import com.prilato.xiangxue.event.LoginInvalidEvent;
import com.prilato.xiangxue.event.NetStateEvent;
import com.prilato.xiangxue.event.OverviewItemClickEvent;
import com.prilato.xiangxue.event.RefreshLearnActivityEvent;
import com.prilato.xiangxue.ui.adapter.LearnCourseAdapter;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.util.StatisticsUtil;
import com.prilato.xiangxue.util.TopBarColorSetUtils;
import com.prilato.xiangxue.weight.LearnCheckView;
import com.mob.MobSDK;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LearnActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = "LearnFragment";

    /**
     * Screen width in pixels. Every stage node is width / 5 wide, so five nodes fill the strip,
     * and scroll offsets and the progress line are multiples of that column width.
     */
    private int width;
    /**
     * Display density, used to turn the selected node's size and margins and the line offset into
     * pixels.
     */
    private float density;

    private LinearLayout learn_levelLy;
    private View learn_line;
    /**
     * Set by getCheckView to the 1-based number of the most recently built selected node.
     */
    private int currIndex;

    private Button overviewBtn;

    /**
     * The same list object as periodBean's stages. addAllViews does nothing while it is null, that
     * is, before the first successful project response.
     */
    private List<LearnPeriodBean.StageBean> stageList; //节点list

    /**
     * Created lazily by the first changeStage and reused for every later scroll; onDestroy cancels
     * it.
     */
    private Timer timer;

    /**
     * Holds only the latest project request, so onDestroy can cancel it. Task requests are not
     * stored.
     */
    private LearnTask learnTask;
    private ProgressBar progressBar;
    private LearnPeriodBean periodBean;

    private TextView projectNameTv; //项目名称
    private HorizontalScrollView stageScrollView; //阶段滚动视图

    private LearnCourseAdapter adapter;
    private ListView courseListView;

    private View headerView;
    private LinearLayout netHintLayout;
    /**
     * Incremented by every refreshStageTask call. A task response updates the list only if this
     * still equals the value taken when its request was made.
     */
    private int taskRequestSeq;

    @Override
    public int getLayoutRes() {

        return R.layout.activity_learn;
    }

    @Override
    public Activity getActivity() {
        return LearnActivity.this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        EventBus.getDefault().register(this);
        // The header must exist before initData, which adds it to the list.
        headerView = initTopView();
        width = getResources().getDisplayMetrics().widthPixels;
        density = getResources().getDisplayMetrics().density;

        findViewById(R.id.backIv).setOnClickListener(this);
        netHintLayout = (LinearLayout) findViewById(R.id.netHintLayout);
        courseListView = (ListView) findViewById(R.id.courseListView);

        initData();
    }

    //课程listview头部
    private View initTopView() {

        View view = View.inflate(this, R.layout.learn_activity_top_view,
                null);

        learn_levelLy = (LinearLayout) view.findViewById(R.id.learn_levelLinearLayout);
        learn_line = view.findViewById(R.id.learn_line);

        projectNameTv = (TextView) view.findViewById(R.id.projectNameTv); //项目名称
        stageScrollView = (HorizontalScrollView) view.findViewById(R.id.stageScrollView); //阶段滚动视图

        view.findViewById(R.id.overviewBtn).setOnClickListener(this);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        return view;

    }

    private void initData() {
        showLoading();
        // Sent as "classid" with the project request and passed on again when the screen
        // relaunches after login.
        classId = getIntent().getStringExtra("classId");
        // Defaults to true, so only a launch that passes false (as onLoginResult does) skips
        // recording the page event.
        boolean isFirst = getIntent().getBooleanExtra("isFirst",true);
        if(isFirst){
            StatisticsUtil.statisticsEvent(this, "page_xuexilvcheng");
        }
        // The adapter starts with null data, which is why the item click handler checks getData()
        // for null.
        adapter = new LearnCourseAdapter(null, LearnActivity.this);
        courseListView.setAdapter(adapter);
        courseListView.addHeaderView(headerView);


        refreshProject();
    }
    /*
     * 初始化点击事件
*/
    @Override
    public void initEvent() {
        courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the list header
                int index = position - 1;
                // The adapter's stage state is the stage status passed in by refreshStageContent.
                // Status 3 is the locked state (notUnlock), so no task of a locked stage opens;
                // the toast also shows on a tap of the header.
                if (adapter != null && adapter.getStageState() == 3) {
                    Toast.makeText(LearnActivity.this, "请先完成前面的任务！", Toast.LENGTH_SHORT).show();
                } else if (index >= 0 && adapter != null && adapter.getData() != null && adapter.getData().size() > index) {
                    List<TaskBean> taskBeans = adapter.getData();
                    // The task's type id chooses the screen. Types 3 and 7 share
                    // OnlineTestListActivity, told apart by "exam" and "evaluate"; types 4 and 6
                    // share AssessmentActivity, told apart by "evaluation" and "experience". Any
                    // other type id does nothing.
                    switch (taskBeans.get(index).getTypeid()) {
                        case 1://微课
                            StatisticsUtil.statisticsEvent(MobSDK.getContext(), "page_weike");
                            Intent microClassIntent = new Intent(getActivity(), MicroClassActivity.class);
                            microClassIntent.putExtra("taskId", taskBeans.get(index).getTaskid());
                            startActivity(microClassIntent);
                            break;
                        case 2://作业
                            StatisticsUtil.statisticsEvent(MobSDK.getContext(), "page_zuoye");
                            Intent homeworkIntent = new Intent(getActivity(), HomeWorkActivity.class);
                            homeworkIntent.putExtra("taskId", taskBeans.get(index).getTaskid());
                            startActivity(homeworkIntent);
                            break;
                        case 3://线上考试
                            StatisticsUtil.statisticsEvent(MobSDK.getContext(), "page_kaoshi");
                            Intent testIntent = new Intent(getActivity(), OnlineTestListActivity.class);
                            testIntent.putExtra("taskId", taskBeans.get(index).getTaskid());
                            testIntent.putExtra("type", "exam");
                            startActivity(testIntent);
                            break;

                        case 4://课程效果评估
                            StatisticsUtil.statisticsEvent(MobSDK.getContext(), "page_xiaoguopinggu");
                            Intent assessmentIntent = new Intent(getActivity(), AssessmentActivity.class);
                            assessmentIntent.putExtra("type", "evaluation");
                            assessmentIntent.putExtra("taskId", taskBeans.get(index).getTaskid());
                            startActivity(assessmentIntent);
                            break;

                        case 5://在线辅导
                            StatisticsUtil.statisticsEvent(MobSDK.getContext(), "page_fudao");
                            Intent rutoringIntent = new Intent(getActivity(), OnlineTutoringActivity.class);
                            rutoringIntent.putExtra("taskId", taskBeans.get(index).getTaskid());
                            startActivity(rutoringIntent);
                            break;

                        case 6://心得体会
                            StatisticsUtil.statisticsEvent(MobSDK.getContext(), "page_xinde");
                            Intent experienceIntent = new Intent(getActivity(), AssessmentActivity.class);
                            experienceIntent.putExtra("type", "experience");
                            experienceIntent.putExtra("taskId", taskBeans.get(index).getTaskid());
                            startActivity(experienceIntent);
                            break;

                        case 7://课程测试
                            StatisticsUtil.statisticsEvent(MobSDK.getContext(), "page_ceshi");
                            Intent evaluateTestIntent = new Intent(getActivity(), OnlineTestListActivity.class);
                            LogUtils.e("print","taskId="+taskBeans.get(index).getTaskid());
                            evaluateTestIntent.putExtra("taskId", taskBeans.get(index).getTaskid());
                            evaluateTestIntent.putExtra("type", "evaluate");
                            startActivity(evaluateTestIntent);

                            break;

                    }

                }
            }
        });
    }

    @Override
    public void chanageBar() {

    }

    @Override
    protected void initStatusBar() {
        TopBarColorSetUtils topBarColorSetUtils = new TopBarColorSetUtils();
        // Tints the status bar with the theme red colour.
        topBarColorSetUtils.createStatusView(this, getResources().getColor(R.color.themeRed));
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.backIv:
                finish();
                break;
            case R.id.overviewBtn: //总览

                StatisticsUtil.statisticsEvent(LearnActivity.this, "page_xiangmuzonglan");
                // periodBean stays null until the first successful project response, so a tap
                // before then only records the statistics event.
                if (null != periodBean) {
                    Intent overviewIntent = new Intent(getActivity(), OverviewActivity.class);
                    overviewIntent.putExtra("periodBean", periodBean);
                    startActivity(overviewIntent);
                }

                break;
        }
    }

    //刷新项目阶段节点数据
    public void refreshProject() {
        // Set before the request so that a RefreshLearnActivityEvent arriving mid-request does not
        // start a second one. Both the success and error callbacks clear it.
        isreFreshing = true;
        String token = SaveUtil.getString(this, "login_msg", "token", null);
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // If the intent had no "classId" extra, classId is null, and string concatenation sends
        // the text "null".
        params.put("classid", classId+"");
        // Each refresh replaces learnTask, so only the latest project request can be cancelled in
        // onDestroy.
        learnTask = RequestUtil.getProject(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {

                LogUtils.e(TAG, "project object=" + object);

                try {

                    JSONObject objRoot = new JSONObject(object + "");
                    toastErrorMsg(objRoot);
                    if (objRoot.has("code")) {
                        String codeStr = objRoot.getString("code");
                        if (!TextUtils.isEmpty(codeStr)) {
                            // Here the code is compared as a string, while refreshStageTask reads
                            // it with getInt.
                            switch (codeStr) {
                                case "1000":

                                    Gson gsonTask = new Gson();
                                    String data = objRoot.getString("data");
                                    // Replaces the whole project state. refreshContent then reads
                                    // the stage list from this field.
                                    periodBean = gsonTask.fromJson(data, LearnPeriodBean.class);
                                    initContent(periodBean);
                                    refreshContent(periodBean);

                                    break;
                                case "1006":
                                    // On "1006" this request only shows the message; the task
                                    // request additionally logs out.
                                    Toast.makeText(LearnActivity.this, objRoot.getString("msg"), Toast.LENGTH_SHORT).show();
                                    break;

                            }
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The flag is cleared after the try block, so a malformed response still allows
                // the next refresh.
                isreFreshing = false;
                cancelLoading();
            }

            @Override
            public void error(String msg) {
                cancelLoading();
                Toast.makeText(LearnActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
                isreFreshing = false;
            }
        }, params, IcApi.GET_PROJECT);
    }


    private void initContent(LearnPeriodBean periodBean) {


    }

    //刷新内容
    private void refreshContent(LearnPeriodBean periodBean) {

        // Reads the field, not the parameter. In the only shown call both are the same object,
        // just assigned in refreshProject.
        LearnPeriodBean.ProjectBean projectBean = this.periodBean.getProject();

        if (projectBean != null) {
            projectNameTv.setText(projectBean.getName());
        }
        //进度
        if (periodBean.getProject() != null) {
            // The project's schedule value is used directly as the bar's progress.
            progressBar.setProgress(periodBean.getProject().getSchedule());
        }
        stageList = this.periodBean.getStage();
        if (stageList != null) {
            int currItem = 0;
            // Keeps the index of the last stage with status 2. For example, statuses [1, 2, 2, 3]
            // give currItem 2; if no stage has status 2, the first stage (0) is selected.
            for (int i = 0; i < stageList.size(); i++) {
                LearnPeriodBean.StageBean stageBean = stageList.get(i);
                if (stageBean.getStatus() == 2) {
                    currItem = i;
                }
            }
            changeStage(currItem);
        }


    }

    //判断跳转的scrolview偏移量
    private int getscrollWidth(int position) {

        int scrollWidth = 0;

        // The offset puts the centre of the node at index position at the screen centre: the node
        // centre is pageWidth * (position + 0.5) and the screen centre is 2.5 columns. With width
        // 1080, pageWidth is 216, and position 4 gives 972 − 540 = 432, two columns. Positions
        // below 3 give zero or a negative value, so the strip stays at 0.
        if (position >= 3) {
            int pageWidth = width / 5;
            int needScrollx = (int) (pageWidth * (position + 0.5));
            scrollWidth = (int) (needScrollx - pageWidth * 2.5);
        }

        return scrollWidth;
    }


    //切换节点
    public void changeStage(int position) {

        // Rebuilds the strip with the chosen node selected and starts that stage's task request
        // before the scroll is scheduled.
        addAllViews(position);

        final int scollX = getscrollWidth(position);

        if (timer == null) {
            timer = new Timer();
        }


        // Delayed 300 ms so the scroll follows the views just added. Timer tasks run off the UI
        // thread, hence runOnUiThread. Each call schedules a new one-shot task on the same timer.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            stageScrollView.scrollTo(scollX, 0);
                        }
                    });

                }

            }
        }, 300);
    }

    //普通view
    private View getNormalView(int index, Status status) {
        TextView textView = new TextView(this);
        // Numbers below 10 get a leading zero, so 7 shows as "07" and 12 as "12".
        if (index >= 0 && index < 10) {
            textView.setText("0" + index);
        } else {
            textView.setText(index + "");
        }

        textView.setTextSize(17);
        textView.setTextColor(getResources().getColor(R.color.themeblack2));
        switch (status) {
            case finish:
                textView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.key_black), null, null);
                break;
            case unlock:
                textView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.unlock_black), null, null);
                break;
            case notUnlock:
                textView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.lock_black), null, null);
                break;
        }
        textView.setCompoundDrawablePadding(11);

        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width / 5,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        // These margins are raw pixels, while the selected node's margin is scaled by density.
        params.topMargin = 66;
        params.bottomMargin = 13;
        textView.setLayoutParams(params);
        // The tag holds the 1-based node number. The click handler subtracts one to get the list
        // index, then rebuilds the strip and reloads tasks for that stage. Unlike changeStage,
        // this does not scroll.
        textView.setTag(index);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (int) v.getTag();
                learn_levelLy.removeAllViews();
                addAllViews(index - 1);
            }
        });
        return textView;
    }

    private void addAllViews(int position) {
        if (stageList != null) {
            // The strip is rebuilt from scratch with one view per stage of status 1, 2 or 3. A
            // stage with any other status gets no view, so later nodes move left one column.
            learn_levelLy.removeAllViews();
            for (int i = 0; i < stageList.size(); i++) {
                LearnPeriodBean.StageBean stageBean = stageList.get(i);
                int status = stageBean.getStatus();

                switch (status) {
                    case 1:
                        if (i == position) {
                            // Node labels are 1-based, while position and i are 0-based list
                            // indexes.
                            learn_levelLy.addView(getCheckView(Status.finish, i + 1));
                        } else {
                            learn_levelLy.addView(getNormalView(i + 1, Status.finish));
                        }
                        break;
                    case 2:
                        if (i == position) {
                            learn_levelLy.addView(getCheckView(Status.unlock, i + 1));
                        } else {
                            learn_levelLy.addView(getNormalView(i + 1, Status.unlock));
                        }
                        break;
                    case 3:
                        if (i == position) {
                            learn_levelLy.addView(getCheckView(Status.notUnlock, i + 1));
                        } else {
                            learn_levelLy.addView(getNormalView(i + 1, Status.notUnlock));
                        }
                        break;
                }


            }
            // Called even when position is outside the list; refreshStageTask then returns without
            // sending.
            refreshStageTask(position);

        }
    }


    //刷新当前节点阶段的任务
    private void refreshStageTask(final int position) {

        // The counter is bumped before the range check below, so even a call that sends nothing
        // makes any earlier pending response stale.
        final int seq = ++taskRequestSeq;
        Map<String, String> params = new HashMap<>();
        String token = SaveUtil.getString(this, "login_msg", "token", null);
        // Without periodBean only the token is sent. A position outside the stage list sends
        // nothing.
        if (this.periodBean != null) {
            if (position < 0 || position >= this.periodBean.getStage().size()) {
                return;
            }
            // Both IDs come from the selected stage, so the request names exactly one stage of the
            // project.
            int projectId = this.periodBean.getStage().get(position).getProjectid();
            //阶段ID
            int stageId = this.periodBean.getStage().get(position).getId();

            params.put("stageId", stageId + "");
            params.put("projectId", projectId + "");

        }
        params.put("token", token);

        RequestUtil.getTask(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {

                List<TaskBean> taskbeans = new ArrayList<>();
                LogUtils.e("print", "getTask1..." + object);
                try {
                    JSONObject objRoot = new JSONObject(object + "");
                    toastErrorMsg(objRoot);
                    if (objRoot.has("code")) {
                        // org.json's getInt also accepts numeric strings, so both 1000 and "1000"
                        // match here.
                        int code = objRoot.getInt("code");
                        switch (code) {
                            case 1000:
                                JSONArray data = objRoot.getJSONArray("data");
                                Gson gsonTask = new Gson();
                                // Each array element is turned back into JSON text through string
                                // conversion and then parsed into a TaskBean with Gson.
                                for (int i = 0; i < data.length(); i++) {
                                    Object task = data.get(i);
                                    TaskBean taskBean = gsonTask.fromJson(task + "", TaskBean.class);
                                    taskbeans.add(taskBean);
                                }
                                break;

                            case 1006:
                                Toast.makeText(LearnActivity.this, objRoot.getString("msg"), Toast.LENGTH_SHORT).show();
                                // Posts the login-invalid event and opens login. After a
                                // successful login, onLoginResult relaunches this screen.
                                EventBus.getDefault().post(new LoginInvalidEvent(false));
                                toLogin();
                                break;
                        }

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Only the list update is skipped for stale responses; the toasts and the 1006
                // logout above still happen. For example, taps on stages 2 and 3 give seq 1 and 2,
                // and if the first response arrives last it is dropped.
                if (seq != taskRequestSeq) {
                    return;
                }
                // The stage status becomes the adapter's stage state, which the item click handler
                // checks before opening a task.
                int status = LearnActivity.this.periodBean.getStage().get(position).getStatus();

                // For a code other than 1000, or a JSON error, the list is still updated, with an
                // empty task list.
                refreshStageContent(status, taskbeans);
            }

            @Override
            public void error(String msg) {
                // Error responses are not checked against the sequence number, so a stale failure
                // still shows the toast.
                Toast.makeText(LearnActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.GET_TASK);

    }

    private void refreshStageContent(int status, List<TaskBean> tasks) {

        if (null != adapter) {
            adapter.setData(status, tasks);


        }


    }


    //设置选中图标
    public View getCheckView(Status status, int position) {

        this.currIndex = position;
        LearnCheckView learnCheckView = new LearnCheckView(this, status, position);
        int pageWidth = width / 5;
        // The selected node is one column wide and 71 dp tall, with a 30 dp top margin, in place
        // of the normal node's wrap-content height and pixel margins.
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(width / 5, (int) (71 * density));
        layoutParams.topMargin = (int) (30 * density);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) learn_line
                .getLayoutParams();
        // Stretches the progress line so it ends near the centre of the selected node, shifted
        // left by 10.75 dp. With width 1080, density 3 and position 3: 2 * 216 + 108 − 32.25 =
        // 507.75, stored as 507. The line's existing layout params object is changed in place.
        params.width = (int) ((position - 1) * pageWidth + pageWidth / 2 - 10.75 * density);

        learnCheckView.setLayoutParams(layoutParams);

        return learnCheckView;
    }

    /**
     * Maps stage status 1, 2 and 3 in addAllViews to finish, unlock and notUnlock, which choose
     * the node's key, open-lock or closed-lock icon.
     */
    public enum Status {
        finish, unlock, notUnlock
    }

    /**
     * 接受总览项点击事件
     */
    public void onEventMainThread(OverviewItemClickEvent event) {
        // The event position goes to changeStage as a 0-based stage index, so the strip rebuilds,
        // scrolls and reloads tasks for that stage.
        changeStage(event.getPosition());
    }

    /**
     * 网络状态
     */
    public void onEventMainThread(NetStateEvent event) {

        LogUtils.e(TAG, "netStateEvent..." + event.isConnected());
        // The offline hint is shown only while the posted state is disconnected.
        if (event.isConnected()) {
            netHintLayout.setVisibility(View.GONE);

        } else {

            netHintLayout.setVisibility(View.VISIBLE);

        }

    }

    /**
     * True from the start of refreshProject until its response or error arrives.
     */
    private boolean isreFreshing = false;

    public void onEventMainThread(RefreshLearnActivityEvent event) {


        // A refresh request is ignored while a project request is running, not queued.
        if (!isreFreshing) {
            refreshProject();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics session for this screen; onPause ends it.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != learnTask) {
            // Cancels the project request only; a task request in flight can still call back.
            learnTask.cancel(true);
        }
        if (null != timer) {
            // Cancelling the timer discards any scroll still waiting to run.
            timer.cancel();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onLoginResult(boolean loginSoccess) {
        if(loginSoccess){
            // After a successful login, the screen relaunches with the same classId and isFirst
            // set to false, so the page event is not recorded again, and this instance finishes
            // instead of refreshing in place.
            Intent learnIntent = new Intent(LearnActivity.this,LearnActivity.class);
            learnIntent.putExtra("classId",classId);
            learnIntent.putExtra("isFirst",false);
            startActivity(learnIntent);
            finish();

        }
    }

    /**
     * Replaced in initData with the intent extra, which may be null.
     */
    private String classId = "";
}
