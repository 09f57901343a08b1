/*
 * Shows two list fragments as tabs under a back button. initView builds the title and fragment
 * lists side by side, hands them to a CoursedetailFragmentAdapter and ties the TabLayout to the
 * pager. Umeng analytics is told of each resume and pause, and leaving the screen posts a
 * RefreshMoreFragmentEvent.
 */
package com.prilato.xiangxue.ui.more;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.event.RefreshMoreFragmentEvent;
import com.prilato.xiangxue.ui.activity.BaseActivity;
import com.prilato.xiangxue.ui.adapter.CoursedetailFragmentAdapter;
import com.prilato.xiangxue.ui.fragment.MsgListFragment;
import com.prilato.xiangxue.ui.fragment.NoticeListFragment;
import com.prilato.xiangxue.util.TopBarColorSetUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息: the notice list and the message list as two tabs.
 */
public class NoticeListActivity extends BaseActivity implements View.OnClickListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_notice_list;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        findViewById(R.id.backIv).setOnClickListener(this);

        // Titles follow NoticeListAdapter's list types: 1 消息, 2 公告.
        List<String> titles = new ArrayList<>();
        titles.add("消息");
        titles.add("公告");
        // The two lists are matched by index, with title i labelling fragment i, so they must stay
        // in step when a tab is added or moved.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new NoticeListFragment());
        fragments.add(new MsgListFragment());
        // FragmentPagerAdapter keeps both fragment instances in the activity's manager when they
        // scroll away.
        viewPager.setAdapter(new CoursedetailFragmentAdapter(getSupportFragmentManager(), fragments, titles));
        // The tabs are built from the adapter's page count and titles.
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
        topBarColorSetUtils.createStatusView(this, getResources().getColor(R.color.stausBarColor));
    }

    @Override
    protected void onLoginResult(boolean loginSuccess) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call below so Umeng can time the page; leaving out either half
        // spoils the timing.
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
        // What was read here changes the unread count on the profile page.
        EventBus.getDefault().post(new RefreshMoreFragmentEvent());
    }
}
