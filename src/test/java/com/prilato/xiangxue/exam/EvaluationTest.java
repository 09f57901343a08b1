/*
 * Exercises the evaluation flow. It lists a task's evaluation and opens its paper, then takes
 * 销售能力评测 with fixed answers to check the radar scores, the conclusions and the share text. It also
 * follows the recommended courses and projects, and reaches the learner's evaluations from the
 * learning tab. Two tests share the evaluate helper, which returns only after the result screen
 * has built four sections. Those sections are read by index: overall conclusion, dimensions,
 * projects, courses. Each screen is reached from the one before with Screens.follow.
 */
package com.prilato.xiangxue.exam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Screens;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.account.Login;
import com.prilato.xiangxue.ui.activity.AnswerSheetActivity;
import com.prilato.xiangxue.ui.activity.ClassDetailsActivity;
import com.prilato.xiangxue.ui.activity.CourseDetailsActivity;
import com.prilato.xiangxue.ui.activity.EvaluaResultActivity;
import com.prilato.xiangxue.ui.activity.LearnActivity;
import com.prilato.xiangxue.ui.activity.MainActivity;
import com.prilato.xiangxue.ui.activity.OnlineTestListActivity;
import com.prilato.xiangxue.ui.activity.RecommendClassActivity;
import com.prilato.xiangxue.ui.activity.RecommendCourseActivity;
import com.prilato.xiangxue.ui.activity.TestPaperContentActivity;
import com.prilato.xiangxue.ui.activity.TestPaperDetailsActivity;
import com.prilato.xiangxue.ui.more.MyEvaluateActivity;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.weight.RadarView;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class EvaluationTest {

    @After
    public void close() {
        Screens.closeAll();
    }

    /**
     * The cast fails if the id names a view that is not a TextView.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Takes 销售能力评测 (options score 5, 3, 1): 沟通 5 and 1, 谈判 3 and 3, 客户服务 5 and 5; the
     * sheet that opens after the last question hands in. Returns the result screen once loaded.
     */
    private static EvaluaResultActivity evaluate() throws Exception {
        TestPaperContentActivity paper = Exams.paper("3", "evaluate");
        // Each call gives a question number and an option index. Index 0 scores 5, 1 scores 3 and
        // 2 scores 1, so questions 1 and 2 give 沟通 5 and 1.
        Exams.answer(paper, 1, 0);
        Exams.answer(paper, 2, 2);
        Exams.answer(paper, 3, 1);
        Exams.answer(paper, 4, 1);
        // Questions 5 and 8 are left unanswered.
        Exams.answer(paper, 6, 0);
        Exams.answer(paper, 7, 0);
        // Handing in on the sheet also closes the paper screen, as the next assertion checks.
        AnswerSheetActivity sheet = Exams.handInOn(Screens.follow(paper, AnswerSheetActivity.class));
        assertTrue("the paper screen closes", paper.isFinishing());
        EvaluaResultActivity result = Screens.follow(sheet, EvaluaResultActivity.class);
        ViewGroup sections = (ViewGroup) result.findViewById(R.id.resultContentLayout);
        // The result loads asynchronously, and four sections mean it is complete.
        Waits.until("the result", () -> sections.getChildCount() == 4);
        return result;
    }

    @Test
    public void anEvaluationTaskListsItsEvaluationWhichIsTakenWithoutCollecting() throws Exception {
        Exams.learnerIn("2");
        // Opened with task 2114 and type evaluate as extras; exactly one row is expected.
        OnlineTestListActivity list = Screens.start(OnlineTestListActivity.class,
                new Intent().putExtra("taskId", 2114).putExtra("type", "evaluate"));
        LinearLayout rows = (LinearLayout) list.findViewById(R.id.courseListLayout);
        Waits.until("the task's evaluations", () -> rows.getChildCount() == 1);
        assertEquals("测评", text(list.getWindow().getDecorView(), R.id.titleTv));
        assertEquals("销售能力评测", text(rows.getChildAt(0), R.id.testPaperNameTv));
        rows.getChildAt(0).performClick();
        TestPaperDetailsActivity intro = Screens.follow(list, TestPaperDetailsActivity.class);
        TextView start = (TextView) intro.findViewById(R.id.startTest);
        // The start button reads 进入测评 only once the details have loaded, so its text marks the end
        // of loading.
        Waits.until("the evaluation's details", () -> "进入测评".equals(start.getText().toString()));
        start.performClick();
        TestPaperContentActivity paper = Screens.follow(intro, TestPaperContentActivity.class);
        Waits.until("the questions", () -> Exams.pager(paper).getAdapter() != null);
        assertEquals(8, Exams.pager(paper).getAdapter().getCount());
        // The paper has eight questions, and the collect button is hidden for an evaluation.
        assertEquals(View.GONE, paper.findViewById(R.id.collectionTv).getVisibility());
    }

    @Test
    public void theResultShowsTheDimensionScoresAndConclusionsAndIsShared() throws Exception {
        Login.newAccount("abc123");
        EvaluaResultActivity result = evaluate();
        RadarView radar = (RadarView) result.findViewById(R.id.radarView);
        Field data = RadarView.class.getDeclaredField("data");
        data.setAccessible(true);
        // The values sit in a private field read by reflection. Each is the mean of its
        // dimension's two scores: (5+1)/2 = 3, (3+3)/2 = 3, (5+5)/2 = 5.
        assertArrayEquals(new double[]{3, 3, 5}, (double[]) data.get(radar), 0.01);
        ViewGroup sections = (ViewGroup) result.findViewById(R.id.resultContentLayout);
        // The message records the sum 5+1+3+3+5+5 = 22 out of six answered questions at 5 each,
        // which is 30.
        assertEquals("22 of 30", "你的销售能力良好，个别方面还可以加强。", text(sections.getChildAt(0), R.id.contentTv));
        ViewGroup dims = (ViewGroup) sections.getChildAt(1).findViewById(R.id.detailsLayout);
        // One row per dimension, in the radar's order, so index 2 is 客户服务.
        assertEquals(3, dims.getChildCount());
        assertEquals("沟通:", text(dims.getChildAt(0), R.id.typeNameTv));
        assertEquals("沟通基本顺畅，可以多练习提问与复述。", text(dims.getChildAt(0), R.id.detailsStrTv));
        assertEquals("你重视客户感受，回访及时。", text(dims.getChildAt(2), R.id.detailsStrTv));

        result.findViewById(R.id.shareIv).performClick();
        Waits.until("the share sheet", () -> Shadows.shadowOf(result).peekNextStartedActivity() != null);
        // The started intent wraps the share intent under EXTRA_INTENT, and its text must end in
        // the share page path with a numeric id.
        Intent share = Shadows.shadowOf(result).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).matches("(?s).*" + IcApi.H5_URL + "/study/evalua_share/id/\\d+\\.html"));
    }

    @Test
    public void theRecommendationsOpenTheirListsAndFromThereACourseOrAProject() throws Exception {
        Exams.learnerIn("2");
        // Joining project 1 is why its recommendation opens the learning screen below, while
        // project 3 opens its details.
        Exams.join("1");
        EvaluaResultActivity result = evaluate();
        // The weak dimensions, 沟通 and 谈判, recommend courses 1, 10 and 4 and projects 1 and 3.
        ViewGroup sections = (ViewGroup) result.findViewById(R.id.resultContentLayout);
        View projects = sections.getChildAt(2);
        View courses = sections.getChildAt(3);
        // Both lists fill asynchronously, so the wait needs all three courses and both projects.
        Waits.until("the recommendations", () -> ((ViewGroup) courses.findViewById(R.id.courseLayout)).getChildCount() == 3
                && ((ViewGroup) projects.findViewById(R.id.projectLayout)).getChildCount() == 2);
        // findViewById returns the first course_titleTv under courseLayout, so this is the first
        // recommended course's title.
        assertEquals("职场沟通的艺术", text(courses.findViewById(R.id.courseLayout), R.id.course_titleTv));

        courses.findViewById(R.id.more_Iv).performClick();
        RecommendCourseActivity courseList = Screens.follow(result, RecommendCourseActivity.class);
        ListView rows = (ListView) courseList.findViewById(R.id.listView);
        assertEquals(3, rows.getAdapter().getCount());
        // Position 2 is the third course, course 4, which opens as a live course.
        rows.performItemClick(null, 2, 2);
        Intent course = Shadows.shadowOf(courseList).getNextStartedActivity();
        assertEquals(CourseDetailsActivity.class.getName(), course.getComponent().getClassName());
        assertEquals(4, course.getIntExtra("courseId", -1));
        assertEquals("live", course.getStringExtra("type"));

        projects.findViewById(R.id.more_Iv).performClick();
        RecommendClassActivity projectList = Screens.follow(result, RecommendClassActivity.class);
        rows = (ListView) projectList.findViewById(R.id.listView);
        rows.performItemClick(null, 0, 0);
        Intent joined = Shadows.shadowOf(projectList).getNextStartedActivity();
        assertEquals(LearnActivity.class.getName(), joined.getComponent().getClassName());
        // The joined project opens the learning screen for class 11 rather than its details.
        assertEquals("11", joined.getStringExtra("classId"));
        rows.performItemClick(null, 1, 1);
        Intent other = Shadows.shadowOf(projectList).getNextStartedActivity();
        assertEquals(ClassDetailsActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("3", other.getStringExtra("projectId"));
    }

    @Test
    public void myEvaluationsFromTheLearningTabListTheLearnersEvaluationWhichOpensItsIntro() throws Exception {
        Exams.learnerIn("2");
        MainActivity main = Exams.learningTab();
        main.findViewById(R.id.my_evaluaTv).performClick();
        MyEvaluateActivity mine = Screens.follow(main, MyEvaluateActivity.class);
        ListView list = (ListView) mine.findViewById(R.id.listView);
        // 销售能力评测 and 销售能力复测, the project's two evaluations.
        Waits.until("the evaluations", () -> list.getAdapter().getCount() == 2);
        // The row is built from the adapter to read its text, then passed as the clicked view.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("销售能力评测", text(row, R.id.testPagerNameTv));
        assertEquals("时长:15分钟", text(row, R.id.timesTv));
        list.performItemClick(row, 0, 0);
        Intent intro = Shadows.shadowOf(mine).getNextStartedActivity();
        assertEquals(TestPaperDetailsActivity.class.getName(), intro.getComponent().getClassName());
        // The intro is opened for paper 3 with type evaluate, the same paper evaluate takes.
        assertEquals("3", intro.getStringExtra("id"));
        assertEquals("evaluate", intro.getStringExtra("type"));
    }
}
