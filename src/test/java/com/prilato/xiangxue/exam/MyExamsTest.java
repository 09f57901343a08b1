/*
 * Robolectric tests of the My exams screen and its three tabs: handed-in papers (0), collected
 * questions (1) and wrong questions (2). Most tests first hand in paper 1 through
 * takeWithMistakes, which builds on the Exams helpers, so the tabs have rows from the server to
 * show. Each test then opens MyExamActivity, either from the learning tab or directly with an
 * empty intent, and uses tab() to wait for the expected row count before reading any row. Rows are
 * built with the adapter's getView rather than read from laid-out children.
 */
package com.prilato.xiangxue.exam;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Screens;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.account.Login;
import com.prilato.xiangxue.ui.activity.MainActivity;
import com.prilato.xiangxue.ui.activity.TestPaperContentActivity;
import com.prilato.xiangxue.ui.activity.TestPaperDetailsActivity;
import com.prilato.xiangxue.ui.more.MyExamActivity;
import com.prilato.xiangxue.ui.more.ReDoTopicActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyExamsTest {

    @After
    public void close() {
        // Runs after each test, whether it passed or failed, so the screens one test starts are
        // handed to Screens.closeAll before the next test.
        Screens.closeAll();
    }

    private static String text(View view, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView, and
        // NullPointerException if no view under view has that id.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A new learner's 入职测验, handed in with 102 (B for A) and 104 (A for A,C) wrong. */
    private static void takeWithMistakes() throws Exception {
        Login.newAccount("abc123");
        // Pager positions are 0 for the first part's intro, 1 to 3 for its single-choice
        // questions, 4 for the second part's intro and 5 to 6 for the multiselect questions, as
        // TakePaperTest checks. So this takes option B on the first two single-choice questions
        // and option A on the first multiselect question.
        TestPaperContentActivity paper = Exams.paper("1", "exam");
        Exams.answer(paper, 1, 1);
        Exams.answer(paper, 2, 1);
        // Exams.answer taps the confirm button only when it exists and is visible, which is how
        // this single option is committed.
        Exams.answer(paper, 5, 0);
        // Only the page-1 answer is right, which gives the 20分 that later tests read.
        Exams.handIn(paper);
    }

    private static MyExamActivity myExams() throws Exception {
        MainActivity main = Exams.learningTab();
        // Reaches My exams the way a user does, through the learning tab's button, instead of
        // starting MyExamActivity directly.
        main.findViewById(R.id.my_testPageTV).performClick();
        return Screens.follow(main, MyExamActivity.class);
    }

    /** The list of tab i of My exams, once it holds n rows. */
    private static ListView tab(MyExamActivity exams, int i, int n) throws Exception {
        // Exams.page selects the tab and runs the main looper, so the fragment's view exists
        // before getView is called on it.
        Fragment page = Exams.page((ViewPager) exams.findViewById(R.id.viewPager), i);
        ListView list = (ListView) page.getView().findViewById(R.id.listView);
        // The wait needs exactly n rows, not at least n. A list still loading from the server has
        // fewer rows.
        Waits.until(n + " rows on tab " + i, () -> list.getAdapter().getCount() == n);
        return list;
    }

    @Test
    public void myExamsFromTheLearningTabListTheTakenPaperWhichOpensItsIntro() throws Exception {
        takeWithMistakes();
        MyExamActivity exams = myExams();
        ViewPager tabs = (ViewPager) exams.findViewById(R.id.viewPager);
        // Tab 1, the collected questions, is checked in the next test.
        assertEquals("试卷", tabs.getAdapter().getPageTitle(0));
        assertEquals("错题", tabs.getAdapter().getPageTitle(2));
        ListView papers = tab(exams, 0, 1);
        // Builds a fresh row view from the adapter, which does not depend on the ListView having
        // laid out children in the test.
        View row = papers.getAdapter().getView(0, null, papers);
        assertEquals("入职测验", text(row, R.id.testPaperNameTv));
        assertEquals("20分", text(row, R.id.gradesTv));
        papers.performItemClick(row, 0, 0);
        // Reads the intent without opening the intro, so its id and type extras can be checked
        // against those Exams.intro passes.
        Intent intro = Shadows.shadowOf(exams).getNextStartedActivity();
        assertEquals(TestPaperDetailsActivity.class.getName(), intro.getComponent().getClassName());
        assertEquals("1", intro.getStringExtra("id"));
        assertEquals("exam", intro.getStringExtra("type"));
    }

    @Test
    public void aQuestionCollectedWhileTakingIsListedAndUncollectedOnTheRedoScreen() throws Exception {
        Login.newAccount("abc123");
        TestPaperContentActivity paper = Exams.paper("1", "exam");
        // Page 3 is the third single-choice question, so this collects a question while the paper
        // is being taken.
        Exams.page(Exams.pager(paper), 3);
        TextView collect = (TextView) paper.findViewById(R.id.collectionTv);
        collect.performClick();
        // The label changes to 取消收藏 only after the collect request returns, so the next screen can
        // be sure to find the question.
        Waits.until("collected", () -> "取消收藏".equals(collect.getText().toString()));

        // Opened with an empty intent, so the tabs here do not depend on how the screen was
        // reached.
        MyExamActivity exams = Screens.start(MyExamActivity.class, new Intent());
        ListView collected = tab(exams, 1, 1);
        assertEquals("请假应当提前向谁申请？", text(collected.getAdapter().getView(0, null, collected), R.id.topicNameTV));
        collected.performItemClick(null, 0, 0);
        ReDoTopicActivity redo = Screens.follow(exams, ReDoTopicActivity.class);
        TextView toggle = (TextView) redo.findViewById(R.id.collectionTv);
        assertEquals("取消收藏", toggle.getText().toString());
        toggle.performClick();
        Waits.until("uncollected", () -> "收藏".equals(toggle.getText().toString()));
        Screens.close(redo);
        // After the redo screen closes, the tab is selected again and the test waits for its
        // empty-state layout. The list has to reload to drop the uncollected question.
        View none = Exams.page((ViewPager) exams.findViewById(R.id.viewPager), 1).getView().findViewById(R.id.noCourseLayout);
        Waits.until("no collected question left", () -> none.getVisibility() == View.VISIBLE);
    }

    @Test
    public void redoingAWrongQuestionChecksTheAnswerInTheApp() throws Exception {
        takeWithMistakes();
        MyExamActivity exams = Screens.start(MyExamActivity.class, new Intent());
        // Both wrong questions from takeWithMistakes, and only those, make up the tab.
        ListView wrong = tab(exams, 2, 2);
        // Latest first: 104 (multiselect), then 102.
        assertEquals("(多选题)", text(wrong.getAdapter().getView(0, null, wrong), R.id.typeTv));
        // Row 1 is question 102. The redo pager holds both rows in list order, so it opens on page
        // 1.
        wrong.performItemClick(null, 1, 1);
        ReDoTopicActivity redo = Screens.follow(exams, ReDoTopicActivity.class);
        // A question that was never collected shows the plain 收藏 label.
        assertEquals("收藏", text(redo.getWindow().getDecorView(), R.id.collectionTv));
        assertEquals(1, Exams.pager(redo).getCurrentItem());
        // Picks B again for 102, which is still wrong. The app checks the answer itself and shows
        // the right one, A.
        Exams.answer(redo, 1, 1);
        View radio = Exams.page(Exams.pager(redo), 1).getView();
        assertEquals("回答错误", text(radio, R.id.resultTv));
        assertEquals("正确答案是A", text(radio, R.id.answerTv));
        // Taps C and then A on 104 and confirms. The order of taps does not matter for a
        // multiselect answer.
        Exams.answer(redo, 0, 2, 0);
        assertEquals("C then A is A,C", "回答正确", text(Exams.page(Exams.pager(redo), 0).getView(), R.id.resultTv));
    }

    @Test
    public void deletingAWrongQuestionAsksFirstThenRemovesIt() throws Exception {
        takeWithMistakes();
        MyExamActivity exams = Screens.start(MyExamActivity.class, new Intent());
        ListView wrong = tab(exams, 2, 2);
        // The delete button of row 1, which is question 102.
        View delete = wrong.getAdapter().getView(1, null, wrong).findViewById(R.id.deleteBtn);
        delete.performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定删除该错题吗？", text(ask.getWindow().getDecorView(), R.id.msg_tv));
        // Cancelling must leave the row in place. The same button is then tapped again and
        // confirmed with enterTv.
        ask.findViewById(R.id.cancelTv).performClick();
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.enterTv).performClick();
        Waits.until("the list without it", () -> wrong.getAdapter().getCount() == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The remaining row is 104, the multiselect question.
        assertEquals("(多选题)", text(wrong.getAdapter().getView(0, null, wrong), R.id.typeTv));
    }
}
