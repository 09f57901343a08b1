/*
 * Checks two tabs of the main screen: the More tab (pager page 3) and the learning tab (page 2).
 * With the second seed account logged in, the More tab must show that account's name, signature
 * and points, and each of its entries must start a set screen. With nobody logged in, the learning
 * tab shows a login prompt; after a login through that prompt it shows its course tabs and its
 * four entries. The opens helper taps a view and checks only the component of the next started
 * intent, so the entry screens are never built.
 */
package com.prilato.xiangxue.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.ui.activity.EverybodyShowBalanceActivity;
import com.prilato.xiangxue.ui.activity.LoginActivity;
import com.prilato.xiangxue.ui.activity.MainActivity;
import com.prilato.xiangxue.ui.activity.NoteListActivity;
import com.prilato.xiangxue.ui.activity.ResetUserInforActivity;
import com.prilato.xiangxue.ui.activity.SettingActivity;
import com.prilato.xiangxue.ui.more.ConsultationActivity;
import com.prilato.xiangxue.ui.more.FeedbackActivity;
import com.prilato.xiangxue.ui.more.LoadH5Activity;
import com.prilato.xiangxue.ui.more.MyEvaluateActivity;
import com.prilato.xiangxue.ui.more.MyExamActivity;
import com.prilato.xiangxue.ui.more.MyOrderActivity;
import com.prilato.xiangxue.ui.more.MyOrganizeActivity;
import com.prilato.xiangxue.ui.more.MyRadarActivity;
import com.prilato.xiangxue.ui.more.MyWalletActivity;
import com.prilato.xiangxue.ui.more.NoticeListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {

    /**
     * getNextStartedActivity takes the intent off Robolectric's list, so each call sees the screen
     * its own tap started; an entry that starts nothing returns null and throws a
     * NullPointerException here.
     */
    private static void opens(MainActivity main, View page, int id, Class<?> screen) {
        page.findViewById(id).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    /**
     * Returns the view of the fragment that the pager's adapter gives for this index; the tests
     * use 2 for the learning tab and 3 for the More tab.
     */
    static View page(MainActivity main, int index) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    @Test
    public void theMoreTabShowsTheProfileAndOpensEachEntry() throws Exception {
        // Logs in the second seed account, whose profile carries the name, signature and zero
        // points checked below.
        Login.as("13800000002", Login.SEED_PASSWORD);
        MainActivity main = Login.startApp();
        View more = page(main, 3);
        // The name comes with the profile request, so the test waits for it; the signature and
        // points are read after it.
        Waits.until("profile", () -> "享学编辑部".equals(((TextView) more.findViewById(R.id.userNameTv)).getText().toString()));
        assertEquals("每天分享一点职场干货", ((TextView) more.findViewById(R.id.autographTv)).getText().toString());
        assertEquals("0", ((TextView) more.findViewById(R.id.integralTv)).getText().toString());

        // Pairs of entry view id and the screen that entry must start, tapped in this order; while
        // logged in, the head opens the profile editor.
        Object[][] entries = {
                {R.id.userHeadIv, ResetUserInforActivity.class}, {R.id.noticeLayout, NoticeListActivity.class},
                {R.id.my_wallet, MyWalletActivity.class}, {R.id.my_orderTv, MyOrderActivity.class},
                {R.id.showTv, EverybodyShowBalanceActivity.class}, {R.id.my_organize, MyOrganizeActivity.class},
                {R.id.my_help, ConsultationActivity.class}, {R.id.my_feedback, FeedbackActivity.class},
                {R.id.my_about, LoadH5Activity.class}, {R.id.my_setting, SettingActivity.class},
        };
        for (Object[] entry : entries) {
            opens(main, more, (Integer) entry[0], (Class<?>) entry[1]);
        }
    }

    @Test
    public void theLearningTabLogsInFromItsPromptThenShowsItsPagesAndEntries() throws Exception {
        MainActivity main = Login.startApp();
        View learning = page(main, 2);
        // With nobody logged in during this test, the learning tab opens on its login prompt.
        assertEquals(View.VISIBLE, learning.findViewById(R.id.no_loginLayout).getVisibility());
        learning.findViewById(R.id.toLoginBtn).performClick();
        // The prompt starts LoginActivity for a result from main.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
        ((EditText) login.findViewById(R.id.userName)).setText(Login.SEED_MOBILE);
        ((EditText) login.findViewById(R.id.password)).setText(Login.SEED_PASSWORD);
        login.findViewById(R.id.loginBtn).performClick();
        Waits.until("login", login::isFinishing);
        // Hands main the login's RESULT_OK for the same intent, as Android does on return, so
        // main's onActivityResult runs.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);

        // The page is looked up again after the result, and its login prompt must now be hidden.
        View page = page(main, 2);
        assertEquals(View.GONE, page.findViewById(R.id.no_loginLayout).getVisibility());
        TabLayout tabs = (TabLayout) page.findViewById(R.id.tabLayout);
        // Three sub-tabs, each checked by its position and text.
        assertEquals(3, tabs.getTabCount());
        assertEquals("我的课程", tabs.getTabAt(0).getText().toString());
        assertEquals("我的项目", tabs.getTabAt(1).getText().toString());
        assertEquals("我的下载", tabs.getTabAt(2).getText().toString());
        // The learning tab's entries go through the same helper, each checked against the screen
        // it must start.
        opens(main, page, R.id.my_powerTv, MyRadarActivity.class);
        opens(main, page, R.id.my_testPageTV, MyExamActivity.class);
        opens(main, page, R.id.my_evaluaTv, MyEvaluateActivity.class);
        opens(main, page, R.id.my_noteTv, NoteListActivity.class);
    }
}
