/*
 * Tests the project details screen, `ClassDetailsActivity`. In the first test, a new account picks
 * the second of three projects in the main screen's project tab. It then checks the project's name
 * and its three pager tabs (stages, entry conditions, what is gained). It also checks the text
 * handed to the share chooser and the class list the choose button opens. In the second test, a
 * project the learner has joined does not stay on details but goes on to class 21's learning path.
 */
package com.prilato.xiangxue.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Screens;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.account.Login;
import com.prilato.xiangxue.ui.activity.ClassDetailsActivity;
import com.prilato.xiangxue.ui.activity.ClassListActivity;
import com.prilato.xiangxue.ui.activity.LearnActivity;
import com.prilato.xiangxue.ui.activity.MainActivity;
import com.prilato.xiangxue.ui.fragment.LearnFragment;
import com.prilato.xiangxue.util.IcApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProjectDetailsTest {

    @After
    public void close() {
        Screens.closeAll();
    }

    private static String text(android.view.View root, int id) {
        // Trimmed so spaces or line breaks around the shown text do not affect the comparison.
        return ((TextView) root.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void aProjectFromTheCourseTabShowsItsDetailsSharesAndListsItsClasses() throws Exception {
        Login.newAccount("abc123");
        MainActivity main = Login.startApp();
        main.findViewById(R.id.projectRb).performClick();
        // Runs the main looper's queued work so the project tab's fragment is attached to
        // `frameLayout` before it is looked up.
        Learning.idle();
        LearnFragment projects = (LearnFragment) main.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        ListView list = (ListView) projects.getView().findViewById(R.id.classListView);
        Waits.until("the projects", () -> list.getAdapter().getCount() == 3);
        // Position 1 is the second of the three projects, which the started details screen
        // receives as `projectId` "2".
        list.performItemClick(list.getChildAt(1), 1, 1);
        ClassDetailsActivity details = Screens.follow(main, ClassDetailsActivity.class);
        assertEquals("2", details.getIntent().getStringExtra("projectId"));

        ViewPager pager = (ViewPager) details.findViewById(R.id.classViewPager);
        // The pager gets its adapter only after the project's details have arrived, so the tab
        // checks wait for it.
        Waits.until("the project's details", () -> pager.getAdapter() != null);
        assertEquals("一线主管成长计划", ((TextView) details.findViewById(R.id.projectNameTv)).getText().toString());
        FragmentPagerAdapter tabs = (FragmentPagerAdapter) pager.getAdapter();
        assertEquals("参加条件", tabs.getPageTitle(1));
        ListView stages = (ListView) tabs.getItem(0).getView().findViewById(R.id.stageListView);
        assertEquals(2, stages.getAdapter().getCount());
        assertEquals("主管", text(tabs.getItem(1).getView(), R.id.conditionTv));
        assertEquals("带团队三人以上的主管", text(tabs.getItem(1).getView(), R.id.conditionContent));
        // A ViewPager by default keeps only the pages next to the current one, so the third tab's
        // view is built after moving to it and idling the looper.
        pager.setCurrentItem(2);
        Learning.idle();
        assertEquals("会定目标、会分工、会反馈", text(tabs.getItem(2).getView(), R.id.harvestContentTv));

        // Drained so the next started screen read is the one the share button starts.
        Learning.forgetStarted();
        details.findViewById(R.id.shareIv).performClick();
        Waits.until("the share sheet", () -> shadowOf(details).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent in `EXTRA_INTENT`; its text is checked to start with
        // the project's name and a line break and to end with project 2's page under
        // `IcApi.H5_URL`.
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.startsWith("一线主管成长计划\n"));
        assertTrue(shared, shared.contains("推荐给你"));
        assertTrue(shared, shared.endsWith(IcApi.H5_URL + "/study/classinfo/id/2.html"));

        details.findViewById(R.id.chooseClassBtn).performClick();
        ClassListActivity classes = Screens.follow(details, ClassListActivity.class);
        ListView rows = (ListView) classes.findViewById(R.id.listView);
        Waits.until("the classes", () -> rows.getAdapter().getCount() == 1);
        // `getChildAt(0)` only exists once the row is laid out, which the wait for one class
        // allows.
        assertEquals("第一期", text(rows.getChildAt(0), R.id.titleTv));
    }

    @Test
    public void aJoinedProjectGoesOnToItsLearningPath() throws Exception {
        Learning.learnerIn("2");
        ClassDetailsActivity details = Screens.start(ClassDetailsActivity.class, new Intent().putExtra("projectId", "2"));
        // For a joined project, the details screen finishes itself, and the test waits for that
        // rather than for any details.
        Waits.until("the project's details", details::isFinishing);
        Intent learn = shadowOf(details).getNextStartedActivity();
        assertEquals(LearnActivity.class.getName(), learn.getComponent().getClassName());
        assertEquals("21", learn.getStringExtra("classId"));
    }
}
