/*
 * Robolectric tests of an exam task's papers. They cover the task list, the paper intro before and
 * after it is taken, the score shown once handed in, and rated comments on a taken paper. examTask
 * opens OnlineTestListActivity for task 1112 and waits for its single paper row. The intro and
 * paper come from the Exams helpers. Tests that read the task list first join project 1's free
 * class through Exams.learnerIn, and the comment test only logs in.
 */
package com.prilato.xiangxue.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Screens;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.account.Login;
import com.prilato.xiangxue.ui.activity.ExamResultActivity;
import com.prilato.xiangxue.ui.activity.OnlineTestListActivity;
import com.prilato.xiangxue.ui.activity.TestPaperContentActivity;
import com.prilato.xiangxue.ui.activity.TestPaperDetailsActivity;
import com.prilato.xiangxue.ui.fragment.CommentFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TaskPapersTest {

    @After
    public void close() {
        // Hands each test's open screens to Screens.closeAll after it runs.
        Screens.closeAll();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The list of task 1112 (入职测验) as LearnActivity opens it, with its row once loaded. */
    private static OnlineTestListActivity examTask() throws Exception {
        // taskId is put as an int extra, and type "exam" selects the exam task.
        OnlineTestListActivity list = Screens.start(OnlineTestListActivity.class,
                new Intent().putExtra("taskId", 1112).putExtra("type", "exam"));
        LinearLayout rows = (LinearLayout) list.findViewById(R.id.courseListLayout);
        // The rows are children of a LinearLayout, not list items, so the test counts children
        // until the one paper row is added.
        Waits.until("the task's papers", () -> rows.getChildCount() == 1);
        return list;
    }

    @Test
    public void anExamTaskListsItsPaperWhoseIntroStartsIt() throws Exception {
        Exams.learnerIn("1");
        OnlineTestListActivity list = examTask();
        View decor = list.getWindow().getDecorView();
        assertEquals("入职测验", text(decor, R.id.taskNameTv));
        // Before any hand-in, the task's single paper counts as unfinished.
        assertEquals("未完成 1", text(decor, R.id.unFinishedTestCountTv));
        View row = ((LinearLayout) list.findViewById(R.id.courseListLayout)).getChildAt(0);
        // The duration shows only while the paper is untaken. After hand-in it is GONE.
        assertEquals("时长:10分钟", text(row, R.id.durationTv));
        row.performClick();

        TestPaperDetailsActivity intro = Screens.follow(list, TestPaperDetailsActivity.class);
        View button = intro.findViewById(R.id.startTest);
        Waits.until("the paper's details", () -> button.getVisibility() == View.VISIBLE);
        decor = intro.getWindow().getDecorView();
        assertEquals("考试时长:10分钟", text(decor, R.id.testPaperTimeTv));
        // Three questions in part 1 and two in part 2 make five questions. With the two part
        // intros that gives the seven pages TakePaperTest counts.
        assertEquals("试卷共5道题目\n本试卷共包括两部分\n第一部分3题\n第二部分2题", text(decor, R.id.introduceTv));
        assertEquals("开始考试", ((TextView) button).getText().toString());
        button.performClick();
        // Reads the started intent without opening the paper, so its id and type can be checked.
        Intent toPaper = Shadows.shadowOf(intro).getNextStartedActivity();
        assertEquals(TestPaperContentActivity.class.getName(), toPaper.getComponent().getClassName());
        assertEquals("1", toPaper.getStringExtra("id"));
        assertEquals("exam", toPaper.getStringExtra("type"));
        // Starting the paper closes the intro.
        assertTrue(intro.isFinishing());
    }

    @Test
    public void aTakenExamShowsItsScoreInTheListAndItsIntroOpensTheResult() throws Exception {
        Exams.learnerIn("1");
        TestPaperContentActivity paper = Exams.paper("1", "exam");
        Exams.answer(paper, 1, 1);
        // One right answer out of five.
        Exams.handIn(paper);

        OnlineTestListActivity list = examTask();
        View row = ((LinearLayout) list.findViewById(R.id.courseListLayout)).getChildAt(0);
        assertEquals("one right answer of five", "20分", text(row, R.id.gradesTv));
        assertEquals(View.GONE, row.findViewById(R.id.durationTv).getVisibility());
        // A paper handed in at 20分 is not counted as passed.
        assertEquals("通过数 0", text(list.getWindow().getDecorView(), R.id.passTestCountTv));

        TestPaperDetailsActivity intro = Exams.intro("1", "exam");
        // Once the paper is taken, the intro's button turns from 开始考试 to 查看结果 and opens the result
        // instead of the paper.
        assertEquals("查看结果", text(intro.getWindow().getDecorView(), R.id.startTest));
        intro.findViewById(R.id.startTest).performClick();
        assertEquals("1", Screens.follow(intro, ExamResultActivity.class).getIntent().getStringExtra("id"));
    }

    @Test
    public void aTakenPaperTakesARatedCommentButNotAnEmptyOne() throws Exception {
        Login.newAccount("abc123");
        // Hands in with no answers. Only a taken paper offers the comment button.
        Exams.handIn(Exams.paper("1", "exam"));
        TestPaperDetailsActivity intro = Exams.intro("1", "exam");
        ViewPager tabs = (ViewPager) intro.findViewById(R.id.viewPager);
        // Page 1 of the intro's pager is the comments tab.
        CommentFragment comments = (CommentFragment) Exams.page(tabs, 1);
        ListView list = (ListView) comments.getView().findViewById(R.id.listView);
        // The paper starts with two comments from the server, rated 5 and 4.
        Waits.until("the comments", () -> list.getAdapter().getCount() == 2);
        View send = intro.findViewById(R.id.sendCommentBtn);
        assertEquals(View.VISIBLE, send.getVisibility());

        send.performClick();
        // The comment form is a PopupWindow, found through the application's shadow.
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View form = popup.getContentView();
        // An empty text is refused in the app with a toast, and the form stays open.
        form.findViewById(R.id.sendBtn).performClick();
        assertEquals("请输入评论内容!", ShadowToast.getTextOfLatestToast());
        assertTrue(popup.isShowing());

        ((EditText) form.findViewById(R.id.inputEt)).setText("   ");
        form.findViewById(R.id.sendBtn).performClick();
        Waits.until("the server's refusal", () -> "评论内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(popup.isShowing());

        form.findViewById(R.id.star3).performClick();
        ((EditText) form.findViewById(R.id.inputEt)).setText("难度适中");
        form.findViewById(R.id.sendBtn).performClick();
        Waits.until("the comment sent", () -> !popup.isShowing());
        // The new comment is listed first.
        Waits.until("the comments again", () -> list.getAdapter().getCount() == 3);
        assertEquals("难度适中", text(list.getAdapter().getView(0, null, list), R.id.comment_contentTv));
        // The stars count: the paper's mean rating of 5, 4 and now 3.
        CommentFragment again = (CommentFragment) Exams.page((ViewPager) Exams.intro("1", "exam").findViewById(R.id.viewPager), 1);
        // Reopens the intro so the score is read from a fresh screen after the new rating.
        assertEquals("4", text(again.getView(), R.id.courseScoreTv));
    }
}
