/*
 * Shows the result of one evaluation, chosen by the "id" intent extra. Three requests are sent
 * together and fetch the result, the recommended projects and the recommended courses. Their
 * callbacks can arrive in any order, so each recommendation list is stored in a pending field and
 * applied either at once or later, when the result callback builds the sections. initContent
 * stacks four sections in one scroll view and keeps them in a list that a scroll listener uses to
 * keep two tab bars in step with the scroll position, while tab taps scroll to a section. The
 * isscrollByUser flag is shared by the touch, scroll and tab listeners so that none of them echoes
 * another.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.EvaluaResultBean;
import com.prilato.xiangxue.bean.RecommendClassBean;
import com.prilato.xiangxue.bean.RecommendCourseBean;
import com.prilato.xiangxue.event.LoginInvalidEvent;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.util.ShareUtil;
import com.prilato.xiangxue.util.TopBarColorSetUtils;
import com.prilato.xiangxue.weight.MyScrollView;
import com.prilato.xiangxue.weight.RadarView;
import com.prilato.xiangxue.weight.TestResultCourseItem;
import com.prilato.xiangxue.weight.TestResultProjectItem;
import com.prilato.xiangxue.weight.TestResultTextItem;
import com.prilato.xiangxue.weight.TestResultdetailsItem;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluaResultActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout no_keyLayout;//无结果时显示的布局
    private LinearLayout resultContentLayout;//结果内容布局

    private TabLayout tabLayout;//标题切换
    private TabLayout topTabLayout;
    private MyScrollView myScrollView;
    private LinearLayout topLinearLayout;
    private RadarView radarView;//雷达图

    private TestResultTextItem overviewItem;
    private TestResultdetailsItem detailsView;
    private TestResultProjectItem projectItem;
    private TestResultCourseItem courseItem;

    /**
     * Multiplies the fixed 94 * 2 scroll offset used below; at density 3.0 the offset is 564.
     */
    private float density;
    /**
     * Set to true at declaration and in initView and never set false in this class; initContent
     * builds sections only while it is true.
     */
    private boolean showResult = true;
    /**
     * Sections in tab order: overview, details, projects, courses. The details entry is null when
     * the result has no dimension list.
     */
    private List<View> views;
    /**
     * True while a finger is on the scroll view or while selectTabsFromScroll is selecting tabs.
     * The tab listeners scroll only while it is false.
     */
    private boolean isscrollByUser=false;
    /**
     * Read by the share button, which does nothing until the result request succeeds with code
     * 1000.
     */
    private EvaluaResultBean evaluaResultBean;
    /**
     * Recommendation data that can arrive before initContent has created projectItem and
     * courseItem.
     */
    private RecommendClassBean pendingClassBean;
    private RecommendCourseBean pendingCourseBean;
    /**
     * Also passed on when the activity restarts itself after a login.
     */
    private String id;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_test_result;
    }

    @Override
    public Activity getActivity() {
        return EvaluaResultActivity.this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        showResult = true;
        density = getResources().getDisplayMetrics().density;

        no_keyLayout = (LinearLayout) findViewById(R.id.no_keyLayout);
        resultContentLayout = (LinearLayout) findViewById(R.id.resultContentLayout);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        topTabLayout = (TabLayout) findViewById(R.id.topTabLayout);
        myScrollView = (MyScrollView) findViewById(R.id.scrollView);
        topLinearLayout = (LinearLayout) findViewById(R.id.topLinearLayout);
        radarView = (RadarView) findViewById(R.id.radarView);

        findViewById(R.id.backIv).setOnClickListener(this);
        findViewById(R.id.shareIv).setOnClickListener(this);

        // Requests are sent only after all views are bound, because the callbacks write to them.
        initData();
    }

    private void initData() {
        // The loading dialog is shown once and only the result request's callbacks cancel it; the
        // two recommendation requests leave it alone.
        showLoading();
        id = getIntent().getStringExtra("id");
        // All three requests share this one map. If the extra is missing, "examid" becomes the
        // text "null".
        Map<String, String> params = new HashMap<>();
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        params.put("examid", ""+id);
        params.put("type", "7");

        RequestUtil.getEvaluaResult(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "getEvaluaResult..." + object);
                try {
                    // The body is parsed twice: first as plain JSON to read the code, then by Gson
                    // into the bean, for code 1000 only.
                    JSONObject root = new JSONObject("" + object);
                    toastErrorMsg(root);
                    if (root.has("code")) {
                        int code = root.getInt("code");
                        // Codes other than 1000 and 1006 change nothing visible, so the result
                        // area stays empty.
                        switch (code){
                            case 1000:
                                Gson gson = new Gson();
                                evaluaResultBean = gson.fromJson("" + object, EvaluaResultBean.class);
                                initContent(evaluaResultBean);
                                break;
                            // Shows the server message, posts LoginInvalidEvent(false) and opens
                            // login.
                            case 1006:
                                Toast.makeText(EvaluaResultActivity.this, root.getString("msg"), Toast.LENGTH_SHORT).show();
                                EventBus.getDefault().post(new LoginInvalidEvent(false));
                                toLogin();
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after a handled code and also after a JSON parse failure, so the dialog
                // never stays up once a response has arrived.
                cancelLoading();
            }

            @Override
            public void error(String msg) {
                Toast.makeText(EvaluaResultActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
                cancelLoading();
            }
        }, params, IcApi.GET_EVALUA_RESULT);

        // Only a success here stores and applies data. A failure shows a toast and leaves the
        // layout as it is.
        RequestUtil.getRecommendCourse(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "getRecommendCourse..." + object);
                try {
                    JSONObject root = new JSONObject("" + object);
                    toastErrorMsg(root);
                    if (root.has("code")) {
                        int code = root.getInt("code");
                        switch (code){
                            case 1000:
                                Gson gson = new Gson();
                                RecommendCourseBean recommendCourseBean = gson.fromJson("" + object, RecommendCourseBean.class);
                                initCourseListContent(recommendCourseBean);
                                break;

                            case 1006:
                                Toast.makeText(EvaluaResultActivity.this, root.getString("msg"), Toast.LENGTH_SHORT).show();
                                EventBus.getDefault().post(new LoginInvalidEvent(false));
                                toLogin();
                                break;
                            default:
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String msg) {
                Toast.makeText(EvaluaResultActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.RECOMMEND_COURSE);

        RequestUtil.getRecommendClass(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "getRecommendClass..." + object);
                try {
                    JSONObject root = new JSONObject("" + object);
                    toastErrorMsg(root);
                    if (root.has("code")) {
                        int code = root.getInt("code");
                        switch (code){
                            case 1000:
                                Gson gson = new Gson();
                                RecommendClassBean recommendClassBean = gson.fromJson("" + object, RecommendClassBean.class);
                                iniClassListContent(recommendClassBean);
                                break;
                            case 1006:
                                Toast.makeText(EvaluaResultActivity.this, root.getString("msg"), Toast.LENGTH_SHORT).show();
                                EventBus.getDefault().post(new LoginInvalidEvent(false));
                                toLogin();
                                break;
                            default:
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String msg) {
                Toast.makeText(EvaluaResultActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }
        }, params, IcApi.RECOMMEND_PROJECT);
    }

    /**
     * 推荐项目
     */
    private void iniClassListContent(RecommendClassBean recommendClassBean) {
        // projectItem is created only in initContent. This data is kept and applied there if the
        // result response has not been handled yet.
        pendingClassBean = recommendClassBean;
        if (projectItem != null) {
            projectItem.setData(this, recommendClassBean);
        }
    }

    /**
     * 推荐课程
     */
    private void initCourseListContent(RecommendCourseBean recommendCourseBean) {
        // Same pattern as the project list: the data is kept for initContent and applied now if
        // courseItem already exists.
        pendingCourseBean = recommendCourseBean;
        if (courseItem != null) {
            courseItem.setData(this, recommendCourseBean);
        }
    }

    /**
     * 设置测试结果内容
     */
    private void initContent(EvaluaResultBean evaluaResultBean) {
        // A missing bean or result object shows the no-result layout instead. No tabs, sections or
        // listeners are created in that case.
        if (showResult&&evaluaResultBean!=null&&evaluaResultBean.getResult()!=null) {
            EvaluaResultBean.ResultBean resultBean = evaluaResultBean.getResult();
            // Both bars get the same four tabs in the same order. The listeners select the other
            // bar's tab by the same position, and these positions match the indexes in views.
            tabLayout.addTab(tabLayout.newTab().setText("总览"));
            tabLayout.addTab(tabLayout.newTab().setText("详情介绍"));
            tabLayout.addTab(tabLayout.newTab().setText("推荐项目"));
            tabLayout.addTab(tabLayout.newTab().setText("推荐课程"));
            topTabLayout.addTab(topTabLayout.newTab().setText("总览"));
            topTabLayout.addTab(topTabLayout.newTab().setText("详情介绍"));
            topTabLayout.addTab(topTabLayout.newTab().setText("推荐项目"));
            topTabLayout.addTab(topTabLayout.newTab().setText("推荐课程"));

            overviewItem = new TestResultTextItem(this, "总览",
                    resultBean.getPaper_conclu() + "", evaluaResultBean.getResult_remark());
            resultContentLayout.addView(overviewItem);

            /**
             * 详情介绍与 雷达图数据
             */
            if (resultBean.getDimens_conclu() != null) {
                // Both arrays are sized to the dimension count, and index i of each comes from
                // dimension i. Three dimensions give three scores and three titles.
                String[] titles = new String[resultBean.getDimens_conclu().size()];
                double[] currData = new double[resultBean.getDimens_conclu().size()];
                detailsView = new TestResultdetailsItem(this, "详情介绍");
                for (int i = 0; i < resultBean.getDimens_conclu().size(); i++) {
                    EvaluaResultBean.ResultBean.DimensConcluBean dimensConcluBean =
                            resultBean.getDimens_conclu().get(i);
                    currData[i] = dimensConcluBean.getScore();
                    titles[i] = dimensConcluBean.getName();
                    detailsView.addView(dimensConcluBean.getName(),
                            dimensConcluBean.getContent());

                }
                resultContentLayout.addView(detailsView);
                radarView.setData(currData);
                radarView.setTitles(titles);
            }


            // These two items are created whether or not their data has arrived. Data that is
            // already pending is applied at once.
            projectItem = new TestResultProjectItem(this);
            resultContentLayout.addView(projectItem);
            if (pendingClassBean != null) {
                projectItem.setData(this, pendingClassBean);
            }

            courseItem = new TestResultCourseItem(this);
            resultContentLayout.addView(courseItem);
            if (pendingCourseBean != null) {
                courseItem.setData(this, pendingCourseBean);
            }
            // The index order must match tab positions 0 to 3. detailsView may still be null here.
            views = new ArrayList<>();
            views.add(overviewItem);
            views.add(detailsView);
            views.add(projectItem);
            views.add(courseItem);
            // The listeners are attached only after views is filled, because the scroll listener
            // reads it.
            initViewEvent();
        } else {
            no_keyLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void initEvent() {

    }


    private void initViewEvent() {
        myScrollView.setOnScollChangedListener(new MyScrollView.OnScollChangedListener() {
            // Index of the section whose tabs were last selected. It starts at 0, which matches
            // the first tab that TabLayout selects when the tabs are added.
            private int lastIndex;

            @Override
            public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy) {
                // The pinned tab bar shows once the scroll passes the scaled offset; at density
                // 2.0 that means y above 376.
                if (y > 94 * density * 2) {
                    topLinearLayout.setVisibility(View.VISIBLE);
                } else {
                    topLinearLayout.setVisibility(View.GONE);
                }

                // At or above the overview's top, tab 0 is chosen. Otherwise the first section
                // whose vertical span contains y wins: with details at 800, height 600 and y =
                // 1000, index 1 is chosen.
                if (y <= views.get(0).getY()) {
                    if(lastIndex != 0){
                        selectTabsFromScroll(0);
                    }
                    lastIndex = 0;
                } else {
                    // A y in a gap, or below the last section, matches nothing and keeps the
                    // previous tabs.
                    for (int i = 1; i < views.size(); i++) {
                        View view = views.get(i);
                        // 没有详情数据时对应的视图为空
                        if (view != null && y > view.getY() && y < (view.getY() + view.getHeight())) {
                            if(i!=lastIndex) {
                                // Selecting a tab fires the tab listeners. isscrollByUser is held
                                // true meanwhile, so they do not scroll the view back.
                                selectTabsFromScroll(i);
                            }
                            lastIndex = i;
                            break;
                        }
                    }
                }
            }
        });

        myScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                switch (action) {
                    //按下拖动事件
                    case MotionEvent.ACTION_DOWN:
                        isscrollByUser=true;
                        break;
                    //停止拖动事件
                    case MotionEvent.ACTION_UP:
                        isscrollByUser=false;
                        break;
                }
                // Returning false lets the scroll view still handle the touch; this listener only
                // records whether a finger is down.
                return false;
            }
        });

        topTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Acts only on taps. During a drag or inside selectTabsFromScroll it does nothing.
                if(!isscrollByUser) {
                    switch (tab.getPosition()) {
                        case 0:
                            if (overviewItem != null) {
                                // The overview scrolls to its own top; the other sections scroll
                                // to their top plus the scaled 94 * 2 offset.
                                myScrollView.scrollTo(0, (int) overviewItem.getY());
                            }
                            break;
                        case 1:
                            if (detailsView != null) {
                                myScrollView.scrollTo(0, (int) (detailsView.getY() + 94 * density * 2));
                            }
                            break;

                        case 2:
                            if (projectItem != null) {
                                myScrollView.scrollTo(0, (int) (projectItem.getY() + 94 * density * 2));
                            }
                            break;
                        case 3:
                            if (courseItem != null) {
                                myScrollView.scrollTo(0, (int) (courseItem.getY() + 94 * density * 2));
                            }
                            break;
                    }
                    // Mirrors the choice onto the lower bar. Its listener then selects this tab
                    // again, which is already selected, so TabLayout reports a reselection that is
                    // ignored and the exchange stops.
                    tabLayout.getTabAt(tab.getPosition()).select();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Same logic as the top bar's listener, with the two bars' roles swapped.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if(!isscrollByUser) {
                    switch (tab.getPosition()) {
                        case 0:
                            if (overviewItem != null) {
                                myScrollView.scrollTo(0, (int) overviewItem.getY());
                            }
                            break;
                        case 1:
                            if (detailsView != null) {
                                myScrollView.scrollTo(0, (int) (detailsView.getY() + 94 * density * 2));
                            }
                            break;

                        case 2:
                            if (projectItem != null) {
                                myScrollView.scrollTo(0, (int) (projectItem.getY() + 94 * density * 2));
                            }
                            break;
                        case 3:
                            if (courseItem != null) {
                                myScrollView.scrollTo(0, (int) (courseItem.getY() + 94 * density * 2));
                            }
                            break;
                    }
                    topTabLayout.getTabAt(tab.getPosition()).select();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }


    /**
     * Sets the flag around the two selects so the tab listeners skip scrolling. It then restores
     * the saved value instead of false, so a drag that is still in progress stays marked.
     */
    private void selectTabsFromScroll(int index) {
        boolean byUser = isscrollByUser;
        isscrollByUser = true;
        tabLayout.getTabAt(index).select();
        topTabLayout.getTabAt(index).select();
        isscrollByUser = byUser;
    }

   @Override
    public void chanageBar() {

    }

    @Override
    protected void initStatusBar() {
        TopBarColorSetUtils topBarColorSetUtils = new TopBarColorSetUtils();
        topBarColorSetUtils.createStatusView(EvaluaResultActivity.this, getResources().getColor(R.color.stausBarColor));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics session is resumed here and paused in onPause, in step with the activity.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onLoginResult(boolean result) {
        if(result){
            // A new instance with the same id is started and this one finished, so all three
            // requests run again with the new token.
            Intent intent = new Intent(EvaluaResultActivity.this,EvaluaResultActivity.class);
            intent.putExtra("id",id);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backIv:
                finish();
                break;
            case R.id.shareIv:
                // Sharing needs the loaded result id and paper name; before the result arrives a
                // tap does nothing.
                if(evaluaResultBean!=null) {
                    String url = IcApi.H5_URL + "/study/evalua_share/id/"
                            + evaluaResultBean.getResult_id() + ".html"; //分享的url
                    ShareUtil.getShareContent(EvaluaResultActivity.this, url, ""+
                            evaluaResultBean.getPaper_name(),"", "5");
                }
                break;
        }
    }
}
