/*
 * Shows one project's detail page and forwards to the learning screen when the server says the
 * user has already joined. On creation it reads the "projectId" extra and requests the project
 * content. On a 1000 response it fills the header and builds three fragment tabs from the parsed
 * bean, or it forwards to LearnActivity when the project reports a nonzero class id. The activity
 * is registered with EventBus from initView until onDestroy. Network-state events toggle an
 * offline hint, and a WeChat-pay result of 0 sets a flag so each later onResume reloads the
 * content, which can then take the forward path.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.ClassDetailBean;
import com.prilato.xiangxue.event.NetStateEvent;
import com.prilato.xiangxue.event.RefreshLearnFragmentEvent;
import com.prilato.xiangxue.event.WxPayResultEvent;
import com.prilato.xiangxue.ui.adapter.CoursedetailFragmentAdapter;
import com.prilato.xiangxue.ui.fragment.AddConditionFragment;
import com.prilato.xiangxue.ui.fragment.ProjectHarvestFragment;
import com.prilato.xiangxue.ui.fragment.ProjectOverviewFragment;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.ImageUtil;
import com.prilato.xiangxue.util.LayoutUtil;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.MyImageLoader;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.util.ShareUtil;
import com.prilato.xiangxue.util.StatisticsUtil;
import com.prilato.xiangxue.util.TopBarColorSetUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程详情
 */

public class ClassDetailsActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ClassDetailsActivity";

    private TextView projectNameTv;
    private ImageView classBgIv;
    private TabLayout classTabLayout;
    private ViewPager classViewPager;

    /**
     * Stays null until a 1000 response is parsed, which is why the share branch of onClick checks
     * it and its project before use.
     */
    private ClassDetailBean classDetailBean;
    /**
     * Taken from the launching intent and reused for reloads, the share URL and the class list; a
     * missing extra leaves it null.
     */
    private String projectid = "";
    private LinearLayout netHintLayout;
    /**
     * Only a pay result of 0 sets this, and nothing clears it, so once true every later onResume
     * refetches the content.
     */
    private boolean toLearn = false;
    /**
     * Copied from the last response; a nonzero value means the user has joined, and the activity
     * then forwards to LearnActivity.
     */
    private int class_id = 0;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_class_details;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Registering first lets both onEventMainThread handlers receive events for the whole
        // lifetime of the screen; onDestroy unregisters.
        EventBus.getDefault().register(this);
        projectNameTv = (TextView)findViewById(R.id.projectNameTv);
        findViewById(R.id.backIv).setOnClickListener(this);
        findViewById(R.id.chooseClassBtn).setOnClickListener(this);
        findViewById(R.id.shareIv).setOnClickListener(this);
        classBgIv = (ImageView)findViewById(R.id.classIv);
        classTabLayout = (TabLayout)findViewById(R.id.classTabLayout);
        classViewPager = (ViewPager)findViewById(R.id.classViewPager);
        netHintLayout = (LinearLayout)findViewById(R.id.netHintLayout);
        initData();

        //统计
        StatisticsUtil.statisticsEvent(this,"xiangmuxiangqing");
    }

    private void initData() {
        // The loading indicator is cancelled by either callback: the success path cancels it after
        // parsing, also when parsing throws JSONException, and the error path cancels it before
        // its toast.
        showLoading();
        projectid = getIntent().getStringExtra("projectId");
        getClassContent(projectid);
        // These tabs only show while loading; setupWithViewPager in initFragment rebuilds the tab
        // row from the pager adapter.
        classTabLayout.addTab(classTabLayout.newTab().setText("项目总览"));
        classTabLayout.addTab(classTabLayout.newTab().setText("参加条件"));
        classTabLayout.addTab(classTabLayout.newTab().setText("项目收获"));

        LayoutUtil.setImageViewHeight(LayoutUtil.Scale.scale1,this,0,0,classBgIv);
    }

    /**
     * 获取课程内容
     * @param projectid
     */
    private void getClassContent(String projectid) {
        final Map<String,String> params = new HashMap<String,String>();
        params.put("projectid",projectid);
        params.put("token", SaveUtil.getString(this,"login_msg","token",""));
        RequestUtil.getClassContent(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG,"getClassContent..."+object);
                String json = ""+object;
                try {
                    JSONObject root = new JSONObject(json);
                    // Called for every parsed response, before the code is inspected.
                    toastErrorMsg(root);
                    // Only code 1000 is handled; any other code, or no code, skips straight to
                    // cancelLoading.
                    if(root.has("code")) {
                        int code = root.getInt("code");
                        switch (code) {
                            case 1000:
                                Gson gson = new Gson();
                                // Only the "data" object is mapped into the bean, not the whole
                                // response.
                                classDetailBean = gson.fromJson(""+root.getJSONObject("data"), ClassDetailBean.class);
                                if(classDetailBean.getProject()!=null) {
                                    projectNameTv.setText(""+classDetailBean.getProject().getName());
                                    class_id = classDetailBean.getProject().getClass_id();
                                    LogUtils.e(TAG,"class_id="+class_id);
                                    // Opens LearnActivity with the id as a string extra, finishes
                                    // this screen and posts a refresh event; execution still
                                    // continues below and builds the header image and fragments.
                                    if(class_id!=0) { //已参加
                                        Intent addIntent = new Intent(ClassDetailsActivity.this,LearnActivity.class);
                                        addIntent.putExtra("classId",""+class_id);
                                        startActivity(addIntent);
                                        finish();
                                        EventBus.getDefault().post(new RefreshLearnFragmentEvent());
                                    }
                                }
                                // The thumbnail and fragment code below dereference getProject(),
                                // so a response without a project stops here with the tabs still
                                // empty.
                                if(classDetailBean.getProject()==null) {
                                    break;
                                }
                                String thumb = classDetailBean.getProject().getThumb();
                                if(!TextUtils.isEmpty(thumb)) {

                                    // Only values starting with "http" are loaded; anything else
                                    // leaves the image view unchanged.
                                    if(thumb.startsWith("http")) {
                                        MyImageLoader.loadImage(thumb,classBgIv, ImageUtil.getDefaultOptions());
                                    }
                                }
                                // Runs on every successful load, including reloads from onResume,
                                // and each time installs a new adapter.
                                initFragment(classDetailBean);
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after success and after a JSON parse failure alike.
                cancelLoading();
            }

            @Override
            public void error(String msg) {
                cancelLoading();
                Toast.makeText(ClassDetailsActivity.this,"网络请求失败！",Toast.LENGTH_SHORT).show();
            }
        },params, IcApi.GET_PROJECT_CONTENT);
    }

    //设置Tab
    private void initFragment(ClassDetailBean classDetailBean) {
        // Needs a non-null project, which the caller has checked. Each fragment gets its data
        // through an arguments Bundle, so ClassDetailBean and its project must be Serializable.
        // The list order must match titleList and the positions used in onPageSelected.
        List<Fragment> fragments = new ArrayList<>();
        ProjectOverviewFragment projectOverviewFragment = new ProjectOverviewFragment();
        Bundle args = new Bundle();
        args.putSerializable("classBean",classDetailBean);
        projectOverviewFragment.setArguments(args);

        //参加条件
        AddConditionFragment addConditionFragment = new AddConditionFragment();
        Bundle args2 = new Bundle();
        args2.putString("demand",classDetailBean.getProject().getDemand());
        args2.putSerializable("project",classDetailBean.getProject());
        addConditionFragment.setArguments(args2);

        //项目收获
        ProjectHarvestFragment projectHarvestFragment = new ProjectHarvestFragment();
        Bundle args3 = new Bundle();
        args3.putSerializable("project",classDetailBean.getProject());
        args3.putString("harvest",classDetailBean.getProject().getHarvest());
        projectHarvestFragment.setArguments(args3);

        fragments.add(projectOverviewFragment);
        fragments.add(addConditionFragment);
        fragments.add(projectHarvestFragment);

        List<String> titleList = new ArrayList<>();
        titleList.add("项目总览");
        titleList.add("参加条件");
        titleList.add("项目收获");

        // The adapter is given the fragments and titleList as two parallel lists, so the two must
        // keep the same order and length.
        CoursedetailFragmentAdapter adapter = new CoursedetailFragmentAdapter(getSupportFragmentManager(),fragments,titleList);
        classViewPager.setAdapter(adapter);
        classTabLayout.setupWithViewPager(classViewPager);
    }

    @Override
    public void initEvent() {
        classViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions follow the order in initFragment: 0 overview, 1 join conditions, 2
                // harvest. Each selection logs one statistics event, and other positions log
                // nothing.
                switch (position) {
                    case 0:
                        StatisticsUtil.statisticsEvent(ClassDetailsActivity.this, "xiangmuxiangqing_zonglan");
                        break;
                    case 1:
                        StatisticsUtil.statisticsEvent(ClassDetailsActivity.this,"xiangmuxiangqing_canjiatiaojian");
                        break;
                    case 2:
                        StatisticsUtil.statisticsEvent(ClassDetailsActivity.this,"xiangmuxiangqing_xiangmushouhuo");
                        break;
                    default:break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void chanageBar() {
    }

    @Override
    protected void initStatusBar() {
        TopBarColorSetUtils topBarColorSetUtils = new TopBarColorSetUtils();
        topBarColorSetUtils.createStatusView(this,getResources().getColor(R.color.themeRed));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv:
                finish();
                break;
            case R.id.shareIv: //分享
                if(classDetailBean!=null && classDetailBean.getProject()!=null) {
                    // For example, a project id of "12" gives IcApi.H5_URL +
                    // "/study/classinfo/id/12.html".
                    String url = IcApi.H5_URL + "/study/classinfo/id/" + projectid + ".html";
                    ShareUtil.getShareContent(this,url,classDetailBean.getProject().getName(),classDetailBean.getProject().getThumb(),"3");
                }
                break;
            case R.id.chooseClassBtn: //选择班级
                // TextUtils.isEmpty also covers a null id from a missing extra, in which case the
                // button does nothing.
                if(!TextUtils.isEmpty(projectid)) {
                    Intent classIntent = new Intent(this,ClassListActivity.class);
                    classIntent.putExtra("projectId",projectid);
                    startActivity(classIntent);
                }
                break;
            default:break;
        }
    }

    public void onEventMainThread(NetStateEvent netStateEvent) {
        LogUtils.e(TAG,"netStateEvent..."+netStateEvent.isConnected());
        // The offline hint follows each network-state event: hidden when connected, shown
        // otherwise.
        if(netStateEvent.isConnected()) { //连接可用
            netHintLayout.setVisibility(View.GONE);
        }else {
            netHintLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Only after a successful payment; a normal resume does not refetch.
        if(toLearn) {
            getClassContent(projectid);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onLoginResult(boolean loginSoccess) {
        // Only other subscribers are told to refresh; this screen does not reload on login.
        if(loginSoccess) {
            EventBus.getDefault().post(new RefreshLearnFragmentEvent());
        }
    }

    public void onEventMainThread(WxPayResultEvent wxPayResultEvent) {
        // Only a result of 0 arms the reload; other results are ignored.
        if(wxPayResultEvent.getResult() == 0) {
            toLearn = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
