/*
 * Shows three tabs (papers, collection, wrong questions) in a ViewPager tied to a TabLayout, and
 * reacts to events posted on the default EventBus. initView registers with EventBus, finds the
 * views and builds the pager. onDestroy unregisters, so events arrive only between those two
 * calls. Network-state events show or hide a hint bar. Refresh events reload the first page of the
 * collection or wrong-question fragment through references kept when the pager is built.
 */
package com.prilato.xiangxue.ui.more;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.event.NetStateEvent;
import com.prilato.xiangxue.event.RefreshMyCollectionEvent;
import com.prilato.xiangxue.event.RefreshMyErrorTopicEvent;
import com.prilato.xiangxue.ui.activity.BaseActivity;
import com.prilato.xiangxue.ui.adapter.MyExamAdapter;
import com.prilato.xiangxue.ui.fragment.MyCollectionFragment;
import com.prilato.xiangxue.ui.fragment.MyErrorTopicFragment;
import com.prilato.xiangxue.ui.fragment.MyTestPagerFragment;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.StatisticsUtil;
import com.prilato.xiangxue.util.TopBarColorSetUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MyExamActivity extends BaseActivity implements View.OnClickListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private LinearLayout netHintLayout;
    /**
     * Kept so the refresh events below can reach this fragment; stays null until initData runs.
     */
    private MyCollectionFragment collectionFragment;
    private MyErrorTopicFragment errorTopicFragment;
    @Override
    public int getLayoutRes() {
        return R.layout.activity_my_exam;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        // Registering here lets the onEventMainThread methods receive events on the main thread
        // until onDestroy unregisters.
        EventBus.getDefault().register(this);

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        netHintLayout = (LinearLayout) findViewById(R.id.netHintLayout);

        findViewById(R.id.backIv).setOnClickListener(this);

        // Must run after viewPager and tabLayout are assigned above, or setAdapter and
        // setupWithViewPager would hit null fields.
        initData();

        StatisticsUtil.statisticsEvent(this, "page_wodekaoshi");
    }

    private void initData() {
        // Titles and fragments are paired by index, so both lists must be added to in the same
        // order: index 0 papers, 1 collection, 2 wrong questions.
        List<String> titles = new ArrayList();
        titles.add("试卷");
        titles.add("收藏");
        titles.add("错题");
        List<Fragment> fragments = new ArrayList();
        fragments.add(new MyTestPagerFragment());
        collectionFragment = new MyCollectionFragment();
        fragments.add(collectionFragment);
        errorTopicFragment = new MyErrorTopicFragment();
        fragments.add(errorTopicFragment);
        MyExamAdapter adapter = new MyExamAdapter(getSupportFragmentManager(),fragments,titles);
        viewPager.setAdapter(adapter);
        // Creates the tabs from the adapter's pages and keeps tab selection in step with swipes,
        // so it must follow setAdapter.
        tabLayout.setupWithViewPager(viewPager);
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
    protected void onLoginResult(boolean loginSuccess) {

    }

    @Override
    public void onClick(View v) {
        // The back icon is the only view given this listener, so other ids fall through.
        switch (v.getId()){
            case R.id.backIv:
                finish();
                break;
        }
    }


    //联网状态被改变 回调
    public void onEventMainThread(NetStateEvent event) {
        LogUtils.e(TAG, "netStateEvent..." + event.isConnected());
        // The hint bar is visible only while the last reported state is disconnected.
        if (event.isConnected()) {//联网成功
            netHintLayout.setVisibility(View.GONE);
        } else {//断网了
            netHintLayout.setVisibility(View.VISIBLE);
        }
    }

    public void onEventMainThread(RefreshMyCollectionEvent event) {
        if (collectionFragment!=null){
            // Requests page 1 again, so the tab shows the server's current collection after a
            // change made elsewhere.
            collectionFragment.getContentForPage(1, false);
        }
    }
    public void onEventMainThread(RefreshMyErrorTopicEvent event) {
        if (errorTopicFragment!=null){
            errorTopicFragment.getContentForPage(1, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        // Without this, the default EventBus would keep a reference to the finished activity and
        // still deliver events to it.
        EventBus.getDefault().unregister(this);
    }
}
