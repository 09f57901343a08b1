/*
 * Builds the personal page. Four shortcut views open the radar, exam, evaluation and note screens,
 * and the first three also log a statistics event. The tabbed pager of course, project and
 * download fragments is only built when the isLogin flag saved in "login_msg" is true. Otherwise
 * the no-login layout stays visible until onActivityResult sees a successful login and builds the
 * pager itself.
 */
package com.prilato.xiangxue.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.ui.activity.LoginActivity;
import com.prilato.xiangxue.ui.activity.MyDownloadFragment;
import com.prilato.xiangxue.ui.activity.NoteListActivity;
import com.prilato.xiangxue.ui.adapter.CoursedetailFragmentAdapter;
import com.prilato.xiangxue.ui.more.MyCourseFragment;
import com.prilato.xiangxue.ui.more.MyEvaluateActivity;
import com.prilato.xiangxue.ui.more.MyExamActivity;
import com.prilato.xiangxue.ui.more.MyProjectFragment;
import com.prilato.xiangxue.ui.more.MyRadarActivity;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.util.StatisticsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的页面
 */
public class LearningJourneyFragment extends BaseFragment implements View.OnClickListener{

    //将要显示Fragment的容器
    private ViewPager viewPager;
    //与ViewPager关联的标签栏
    private TabLayout tabLayout;
    //未登录状态的页面显示
    private LinearLayout no_loginLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_learning_journey;
    }

    @Override
    protected void initViews() {
        // Colors the status bar area using the helper inherited from BaseFragment.
        addStatusBar(getResources().getColor(R.color.stausBarColor));

        root.findViewById(R.id.my_powerTv).setOnClickListener(this);
        root.findViewById(R.id.my_testPageTV).setOnClickListener(this);
        root.findViewById(R.id.my_evaluaTv).setOnClickListener(this);
        root.findViewById(R.id.my_noteTv).setOnClickListener(this);

        tabLayout = (TabLayout) root.findViewById(R.id.tabLayout);
        viewPager = (ViewPager) root.findViewById(R.id.viewPager);

        no_loginLayout = (LinearLayout) root.findViewById(R.id.no_loginLayout);

        root.findViewById(R.id.toLoginBtn).setOnClickListener(this);
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initData() {
        // A missing flag counts as not logged in.
        boolean isLogin = SaveUtil.getBoolean(getContext(),"login_msg","isLogin",false);
        if (!isLogin){
            no_loginLayout.setVisibility(View.VISIBLE);
        }else {
            no_loginLayout.setVisibility(View.GONE);
            loadData();
        }

    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Titles and fragments are added in the same order, so index 0, 1 and 2 each pair a title
        // with its page.
        List<String> titleList = new ArrayList<>();
        titleList.add("我的课程");
        titleList.add("我的项目");
        titleList.add("我的下载");

        List<Fragment> fragments =new ArrayList<>();
        MyCourseFragment myCourseFragment = new MyCourseFragment();
        fragments.add(myCourseFragment);

        MyProjectFragment myProjectFragment =new MyProjectFragment();
        fragments.add(myProjectFragment);

        MyDownloadFragment myDownloadFragment =new MyDownloadFragment();
        fragments.add(myDownloadFragment);

        // The child fragment manager is used because these pages are nested inside this fragment.
        CoursedetailFragmentAdapter adapter = new CoursedetailFragmentAdapter(getChildFragmentManager(),fragments,titleList);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        //将TabLayout和ViewPager关联起来。
        tabLayout.setupWithViewPager(viewPager);
        // With three pages, a limit of 3 keeps every page alive once it is created, so switching
        // tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(3);
    }

    @Override
    public void onClick(View v) {
        // Clicks from views not listed here are ignored.
        switch (v.getId()){
            case R.id.toLoginBtn:
                Intent loginIntent = new Intent(getContext(), LoginActivity.class);
                // Request code 1000 is what onActivityResult checks for before building the pager.
                startActivityForResult(loginIntent,1000);
                break;
            case R.id.my_powerTv:
                StatisticsUtil.statisticsEvent(getContext(),"gengduo_nenglileida");
                Intent radarIntent = new Intent(getContext(), MyRadarActivity.class);
                startActivity(radarIntent);
                break;
            case R.id.my_testPageTV:
                StatisticsUtil.statisticsEvent(getContext(),"gengduo_wodekaoshi");
                Intent examIntent = new Intent(getContext(), MyExamActivity.class);
                startActivity(examIntent);
                break;
            case R.id.my_evaluaTv:
                StatisticsUtil.statisticsEvent(getContext(),"gengduo_wodeceping");
                Intent evaluateIntent = new Intent(getContext(), MyEvaluateActivity.class);
                startActivity(evaluateIntent);
                break;
            case R.id.my_noteTv:
                Intent noteIntent = new Intent(getContext(), NoteListActivity.class);
                startActivity(noteIntent);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK reply to the login request hides the no-login layout. Any other result
        // leaves the page logged out.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK){
            no_loginLayout.setVisibility(View.GONE);
            loadData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
