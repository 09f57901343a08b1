/*
 * Tests the two pages inside the journey tab's pager: my courses and my projects. In the first
 * test, a learner joined to class 21 also joins course 5 on its details screen. The main screen
 * then lists one course and one project, and a tap on each starts course details or the learning
 * path. In the second test, a new account sees both empty pages, and the my-courses page shows or
 * hides its network hint as `NetStateEvent`s are posted. `page` finds a pager page by its class
 * among the journey fragment's child fragments.
 */
package com.prilato.xiangxue.learn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Screens;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.account.Login;
import com.prilato.xiangxue.event.NetStateEvent;
import com.prilato.xiangxue.ui.activity.CourseDetailsActivity;
import com.prilato.xiangxue.ui.activity.LearnActivity;
import com.prilato.xiangxue.ui.activity.MainActivity;
import com.prilato.xiangxue.ui.fragment.LearningJourneyFragment;
import com.prilato.xiangxue.ui.more.MyCourseFragment;
import com.prilato.xiangxue.ui.more.MyProjectFragment;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The learning journey tab (the third of the main screen): my courses and my projects.
 */
@RunWith(RobolectricTestRunner.class)
public class MyLearningTest {

    @After
    public void close() {
        Screens.closeAll();
    }

    /** The page of the journey tab's pager that is a cls. */
    private static <T extends Fragment> T page(MainActivity main, Class<T> cls) {
        // Looks through the main screen's fragments for the journey fragment, then among its
        // children returns the first that is a `cls`.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof LearningJourneyFragment) {
                for (Fragment child : f.getChildFragmentManager().getFragments()) {
                    if (cls.isInstance(child)) {
                        return cls.cast(child);
                    }
                }
            }
        }
        // Failing here names the missing page instead of letting a null page fail later with a
        // `NullPointerException`.
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }

    @Test
    public void whatTheUserJoinedShowsInTheJourneyTabAndOpens() throws Exception {
        Learning.learnerIn("2");
        CourseDetailsActivity course = Screens.start(CourseDetailsActivity.class,
                new Intent().putExtra("courseId", 5).putExtra("type", "video").putExtra("isFirst", true));
        View buy = course.findViewById(R.id.addCourseBtn);
        // Waits until the course has loaded and its button shows the join label, which an unjoined
        // course shows.
        Waits.until("the course", () -> "加入课程".equals(((TextView) buy).getText().toString()));
        buy.performClick();
        // The course counts as joined once the bottom price bar is hidden.
        Waits.until("the course joined", () -> course.findViewById(R.id.bottom_price).getVisibility() == View.GONE);

        // The main screen is started only after both joins, so its lists load with one course and
        // one project.
        MainActivity main = Login.startApp();
        ListView courses = (ListView) page(main, MyCourseFragment.class).getView().findViewById(R.id.listView);
        Waits.until("my courses", () -> courses.getAdapter().getCount() == 1);
        courses.performItemClick(null, 0, 0);
        // Read without waiting, so the details screen must be queued when the click returns.
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(CourseDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The default of 0 makes a missing `courseId` fail the check.
        assertEquals(5, details.getIntExtra("courseId", 0));

        ListView projects = (ListView) page(main, MyProjectFragment.class).getView().findViewById(R.id.classListView);
        Waits.until("my projects", () -> projects.getAdapter().getCount() == 1);
        projects.performItemClick(null, 0, 0);
        Intent learn = shadowOf(main).getNextStartedActivity();
        assertEquals(LearnActivity.class.getName(), learn.getComponent().getClassName());
        assertEquals("21", learn.getStringExtra("classId"));
    }

    @Test
    public void withNothingJoinedBothListsShowTheirEmptyPageAndMyCoursesHearsTheNetwork() throws Exception {
        Login.newAccount("abc123");
        MainActivity main = Login.startApp();
        View projectsEmpty = page(main, MyProjectFragment.class).getView().findViewById(R.id.noCourseLayout);
        Waits.until("my projects' answer", () -> projectsEmpty.getVisibility() == View.VISIBLE);
        // Checked after the projects' empty page shows, when the empty-projects toast is expected
        // to be the latest.
        assertEquals("您还没有参加任何项目", ShadowToast.getTextOfLatestToast());
        View myCourses = page(main, MyCourseFragment.class).getView();
        Waits.until("my courses' answer", () -> myCourses.findViewById(R.id.noCourseLayout).getVisibility() == View.VISIBLE);

        View netHint = myCourses.findViewById(R.id.netHintLayout);
        // The visibility is asserted right after posting, with no wait, so the page must react
        // before `post` returns. A first argument of false shows the hint and true hides it, with
        // the second kept true both times.
        EventBus.getDefault().post(new NetStateEvent(false, true));
        assertEquals(View.VISIBLE, netHint.getVisibility());
        EventBus.getDefault().post(new NetStateEvent(true, true));
        assertEquals(View.GONE, netHint.getVisibility());
    }
}
