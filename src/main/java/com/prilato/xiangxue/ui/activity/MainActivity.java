/*
 * Starts the app. On first run it hands off to GuideActivity and finishes; otherwise it fills a
 * ViewPager with four fragments and ties the pager and the RadioGroup tabs together in both
 * directions through tabIds. It then listens on EventBus and routes each event to a page. Profile
 * data and the notice badge go to MoreFragment, and login changes rebuild LearningJourneyFragment.
 * Learn and course refreshes go to whichever fragment the course library's frame holds at that
 * moment. Login-dependent steps read isLogin and token from the same login_msg store that the
 * LoginInvalidEvent handler clears.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.event.LoginInvalidEvent;
import com.prilato.xiangxue.event.LoginSuccessEvent;
import com.prilato.xiangxue.event.NetStateEvent;
import com.prilato.xiangxue.event.RefreshLearnFragmentEvent;
import com.prilato.xiangxue.event.RefreshMoreFragmentEvent;
import com.prilato.xiangxue.event.RefreshSelectedCourseFragmentEvent;
import com.prilato.xiangxue.ui.adapter.MainFragmentPageAdapter;
import com.prilato.xiangxue.ui.fragment.CourseLibraryFragment;
import com.prilato.xiangxue.ui.fragment.EveryBodySHowFragment;
import com.prilato.xiangxue.ui.fragment.LearnFragment;
import com.prilato.xiangxue.ui.fragment.LearningJourneyFragment;
import com.prilato.xiangxue.ui.fragment.MoreFragment;
import com.prilato.xiangxue.ui.fragment.SelectedCourseFragment;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.RequestUtil;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.util.VersionUpdate;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页: the launcher. The first run shows GuideActivity instead. It holds the four main pages
 * (course library, everybody show, my learning, more) in a pager under a bottom tab bar, and
 * refreshes them on the events other screens post.
 */
public class MainActivity extends BaseActivity {

    private ViewPager viewPager;
    private RadioGroup tabGroup;
    /**
     * Kept so event handlers can reach these two pages; both are set before EventBus registration,
     * so handlers never see them null.
     */
    private LearningJourneyFragment learningJourneyFragment;
    private MoreFragment moreFragment;

    /**
     * Tab buttons in page order.
     */
    private final int[] tabIds = {R.id.courseTab, R.id.showTab, R.id.learnTab, R.id.moreTab};

    @Override
    public int getLayoutRes() {
        return R.layout.activity_main;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    protected void initStatusBar() {
        // Each page draws its own status bar (BaseFragment.addStatusBar).
    }

    @Override
    public void chanageBar() {

    }

    @Override
    protected void onLoginResult(boolean loginSuccess) {

    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // GuideActivity clears isFirst and opens this screen again.
        if (SaveUtil.getBoolean(this, "login_msg", "isFirst", true)) {
            // After this early return viewPager stays null and nothing is registered with
            // EventBus; initEvent and onDestroy both allow for that.
            startActivity(new Intent(this, GuideActivity.class));
            finish();
            return;
        }
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabGroup = (RadioGroup) findViewById(R.id.tabGroup);

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(CourseLibraryFragment.getInstance(this));
        fragments.add(new EveryBodySHowFragment());
        learningJourneyFragment = new LearningJourneyFragment();
        fragments.add(learningJourneyFragment);
        moreFragment = MoreFragment.getInstance(this);
        fragments.add(moreFragment);
        // Page order must match tabIds: index 2 is the learning page and 3 the more page.
        viewPager.setAdapter(new MainFragmentPageAdapter(getSupportFragmentManager(), fragments));
        // Keeps every page alive, so the events below always find their views.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);

        EventBus.getDefault().register(this);
        // isOpen true: only a newer version is announced.
        VersionUpdate.versionCheck(this, true);
    }

    @Override
    public void initEvent() {
        // Null when initView left for GuideActivity; no listeners are needed then.
        if (viewPager == null) {
            return;
        }
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Finds the page index of the checked tab, e.g. learnTab gives 2; an id outside
                // tabIds, such as -1 when the group is cleared, moves nothing.
                for (int i = 0; i < tabIds.length; i++) {
                    if (tabIds[i] == checkedId) {
                        // false jumps straight to the page without the swipe animation.
                        viewPager.setCurrentItem(i, false);
                    }
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the tab in step after a swipe. RadioGroup.check on the already checked id
                // does nothing, and selecting the current page fires no onPageSelected, so the two
                // listeners do not loop.
                tabGroup.check(tabIds[position]);
            }
        });
    }

    /**
     * The project page lives in the course library's frame, in this activity's fragment manager.
     */
    private Fragment getCourseLibraryPage() {
        // Returns whatever fills that frame now, or null; callers test the type with instanceof
        // before using it.
        return getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    /**
     * Builds the page again from the stored login state.
     */
    private void reloadPage(Fragment fragment) {
        // isAdded skips a fragment the pager has not attached yet.
        if (fragment != null && fragment.isAdded()) {
            // Detach then attach in one transaction tears down and recreates the fragment's view,
            // so the view is built again. commitAllowingStateLoss avoids the IllegalStateException
            // that commit throws after state is saved.
            getSupportFragmentManager().beginTransaction().detach(fragment).attach(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Profile: the stored values at once, then the server's profile and unread count.
     */
    public void onEventMainThread(RefreshMoreFragmentEvent event) {
        // Stored values come first, so the page updates at once; getUserInfo calls refreshFragment
        // again once new values are saved.
        moreFragment.refreshFragment();
        if (SaveUtil.getBoolean(this, "login_msg", "isLogin", false)) {
            getUserInfo();
            getUnReadMsgCount();
        } else {
            // Logged out: no requests are made, the learning page is rebuilt and the badge is
            // reset to 0.
            reloadPage(learningJourneyFragment);
            moreFragment.setNoticeCount(0);
        }
    }

    public void onEventMainThread(LoginSuccessEvent event) {
        // Calls the handlers directly rather than posting, so both run in order before this
        // returns.
        onEventMainThread(new RefreshMoreFragmentEvent());
        onEventMainThread(new RefreshLearnFragmentEvent());
        // Needed because the logged-in branch of the profile handler does not rebuild the learning
        // page.
        reloadPage(learningJourneyFragment);
    }

    /**
     * The server refused the token (code 1006). The screen that posted this opens login itself.
     */
    public void onEventMainThread(LoginInvalidEvent event) {
        // Cleared before refreshFragment so the page reads the logged-out values.
        SaveUtil.saveBoolean(this, "login_msg", "isLogin", false);
        SaveUtil.saveString(this, "login_msg", "token", "");
        moreFragment.refreshFragment();
        reloadPage(learningJourneyFragment);
    }

    public void onEventMainThread(RefreshLearnFragmentEvent event) {
        // Acts only when the frame currently holds a LearnFragment; otherwise the event is
        // dropped.
        Fragment page = getCourseLibraryPage();
        if (page instanceof LearnFragment) {
            ((LearnFragment) page).refreshClass(1);
        }
    }

    public void onEventMainThread(RefreshSelectedCourseFragmentEvent event) {
        // Same rule: dropped unless the frame holds a SelectedCourseFragment.
        Fragment page = getCourseLibraryPage();
        if (page instanceof SelectedCourseFragment) {
            ((SelectedCourseFragment) page).resetView();
        }
    }

    public void onEventMainThread(NetStateEvent event) {
        Fragment page = getCourseLibraryPage();
        // The connection state from the event goes straight to the page.
        if (page instanceof LearnFragment) {
            ((LearnFragment) page).setNetLayoutVisibility(event.isConnected());
        }
    }

    /**
     * 获取用户信息, stored under the keys MoreFragment reads.
     */
    private void getUserInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        RequestUtil.getUserInfo(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                LogUtils.e(TAG, "getUserInfo=" + object);
                try {
                    JSONObject root = new JSONObject(object + "");
                    // has() is checked first, so a reply without code is skipped instead of
                    // throwing in getInt.
                    if (root.has("code") && root.getInt("code") == 1000) {
                        JSONObject memberinfo = root.getJSONObject("memberinfo");
                        String[] keys = {"nickname", "filepath", "mobile", "signature", "integral"};
                        // optString stores "" for any missing field, overwriting the value saved
                        // before.
                        for (String key : keys) {
                            SaveUtil.saveString(MainActivity.this, "login_msg", key, memberinfo.optString(key));
                        }
                        moreFragment.refreshFragment();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failures are ignored; the page keeps the values already stored.
            @Override
            public void error(String msg) {

            }
        }, params, IcApi.GET_USER_INFOR);
    }

    /**
     * 获取未读消息条数
     */
    private void getUnReadMsgCount() {
        Map<String, String> params = new HashMap<>();
        params.put("token", SaveUtil.getString(this, "login_msg", "token", ""));
        RequestUtil.getUnReadMsgCount(new LearnTask.IRequestCallback() {
            @Override
            public void success(Object object) {
                try {
                    JSONObject root = new JSONObject(object + "");
                    if (root.has("code") && root.getInt("code") == 1000) {
                        // getInt throws if num is missing; the catch leaves the badge as it was.
                        moreFragment.setNoticeCount(root.getInt("num"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String msg) {

            }
        }, params, IcApi.GET_UNREAD_MSG_COUNT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because the first-run path returns before register.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
