/*
 * Robolectric tests of taking paper 1 from start to hand-in. They cover its page layout (a part
 * intro before each part's questions), answers surviving page rebuilds, the countdown and the
 * automatic hand-in at time-up (also while the answer sheet is open), the back confirmation, and
 * the answer sheet's jump and hand-in. Every test logs in a new account, opens the paper through
 * Exams.paper and drives it with the Exams helpers. elapse moves the paper's private clock by
 * reflection, so time-up is reached without waiting in real time.
 */
package com.prilato.xiangxue.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Screens;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.account.Login;
import com.prilato.xiangxue.ui.activity.AnswerSheetActivity;
import com.prilato.xiangxue.ui.activity.ExamResultActivity;
import com.prilato.xiangxue.ui.activity.TestPaperContentActivity;
import com.prilato.xiangxue.ui.fragment.MultiselectQuestionsFragment;
import com.prilato.xiangxue.ui.fragment.RadioQuestionsFragment;
import com.prilato.xiangxue.ui.fragment.TestContentIntroduceFragment;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TakePaperTest {

    @After
    public void close() {
        // Runs after every test so that screens left open, including a paused paper, are handed to
        // Screens.closeAll.
        Screens.closeAll();
    }

    private static boolean checked(Activity paper, int position, int option) {
        // Exams.page first moves the pager to position. Reading an option therefore also changes
        // the current page, so checks come after any test of getCurrentItem.
        ViewGroup all = (ViewGroup) Exams.page(Exams.pager(paper), position).getView().findViewById(R.id.optionLayout);
        return ((CompoundButton) all.getChildAt(option).findViewById(R.id.checkRBtn)).isChecked();
    }

    /** Moves the paper's clock on: seconds have passed since it started. */
    private static void elapse(TestPaperContentActivity paper, int seconds) throws Exception {
        // Reflection on the private field stime: renaming it raises NoSuchFieldException, and
        // setInt throws IllegalArgumentException if it is no longer an int.
        Field elapsed = TestPaperContentActivity.class.getDeclaredField("stime");
        elapsed.setAccessible(true);
        // The tests set 598 or 599 seconds against paper 1's 600-second limit, so the next one or
        // two ticks reach time-up.
        elapsed.setInt(paper, seconds);
    }

    private static String clock(Activity paper) {
        return ((TextView) paper.findViewById(R.id.timeTv)).getText().toString();
    }

    @Test
    public void anExamHasAPagePerPartThenPerQuestionAndKeepsTheAnswers() throws Exception {
        Login.newAccount("abc123");
        TestPaperContentActivity paper = Exams.paper("1", "exam");
        ViewPager pager = Exams.pager(paper);
        // 入职测验: a part of three single-choice questions, then one of two multiselect questions.
        assertEquals(7, pager.getAdapter().getCount());
        // Page 0 is the first part's intro, not a question.
        TestContentIntroduceFragment part = (TestContentIntroduceFragment) Exams.page(pager, 0);
        assertEquals("第一部分 单选题", ((TextView) part.getView().findViewById(R.id.small_titleTv)).getText().toString());
        assertTrue(Exams.page(pager, 1) instanceof RadioQuestionsFragment);
        assertTrue(Exams.page(pager, 4) instanceof TestContentIntroduceFragment);
        assertTrue(Exams.page(pager, 5) instanceof MultiselectQuestionsFragment);

        Exams.answer(paper, 1, 1);
        // After a single-choice answer the pager moves on by itself, from 1 to 2.
        assertEquals("an answer moves on", 2, pager.getCurrentItem());
        // Nothing covers the questions, and the collect button's label shows within the top bar.
        TextView collect = (TextView) paper.findViewById(R.id.collectionTv);
        Rect spacer = new Rect(), questions = new Rect();
        // getGlobalVisibleRect fills each Rect with window coordinates. A spacer overlapping the
        // pager would make intersects true.
        paper.findViewById(R.id.blankView).getGlobalVisibleRect(spacer);
        pager.getGlobalVisibleRect(questions);
        assertFalse(Rect.intersects(spacer, questions));
        // The space for the label is the height minus the compound paddings above and below it,
        // and it must fit at least one full line of text.
        assertTrue(collect.getHeight() - collect.getCompoundPaddingTop() - collect.getCompoundPaddingBottom() >= collect.getLineHeight());
        // Taps C and then A on the first multiselect question and confirms, which moves the pager
        // from 5 to 6.
        Exams.answer(paper, 5, 2, 0);
        assertEquals(6, pager.getCurrentItem());
        // Back on the first question, its page rebuilt: the answer is still checked.
        assertTrue(checked(paper, 1, 1));
        // Only the tapped option is checked, so restoring a page does not check options that were
        // never chosen.
        assertFalse(checked(paper, 1, 0));
        assertTrue(checked(paper, 5, 2));
    }

    @Test
    public void theClockCountsDownAndHandsInAtTimeUpOrCountsUpWithoutATime() throws Exception {
        Login.newAccount("abc123");
        // Paper 2 has no time limit, so its clock counts up from 00:00. Reaching 00:02 shows two
        // ticks have run.
        TestPaperContentActivity untimed = Exams.paper("2", "exam");
        Waits.until("the clock counting up", () -> "00:02".equals(clock(untimed)));

        TestPaperContentActivity paper = Exams.paper("1", "exam");
        // Paper 1 allows ten minutes, and 09:59 is one tick after the start.
        Waits.until("the clock counting down from ten minutes", () -> "09:59".equals(clock(paper)));
        Exams.answer(paper, 1, 1);
        elapse(paper, 598);
        // Waits for an AlertDialog that is showing, because an earlier dialog could still be the
        // latest one.
        Waits.until("the hand-in at time-up", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("答题时间到，已自动交卷!", ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the looper so that the positive button's work has taken effect before the result
        // screen is followed.
        Exams.idle();
        ExamResultActivity result = Screens.follow(paper, ExamResultActivity.class);
        assertTrue(paper.isFinishing());
        TextView right = (TextView) result.findViewById(R.id.rightCountTv);
        // Only the page-1 answer was given and it is right, hence 1 correct.
        Waits.until("the result", () -> "答对1题/".equals(right.getText().toString()));
    }

    @Test
    public void atTimeUpUnderTheAnswerSheetTheSheetLeadsToTheResult() throws Exception {
        Login.newAccount("abc123");
        TestPaperContentActivity paper = Exams.paper("1", "exam");
        paper.findViewById(R.id.showAnswerSheetTv).performClick();
        AnswerSheetActivity sheet = Screens.follow(paper, AnswerSheetActivity.class);
        // Pauses the paper as it would be under the answer sheet. Time-up must still hand in while
        // the paper is not in front.
        Screens.controller(paper).pause();
        elapse(paper, 599);
        // Here the test waits for the paper to finish, not for the dialog. The dialog is read only
        // afterwards.
        Waits.until("the hand-in at time-up", paper::isFinishing);
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("答题时间到，已自动交卷!", ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Exams.idle();
        // The result screen is started from the sheet, and the sheet closes too.
        Screens.follow(sheet, ExamResultActivity.class);
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void backAsksToHandInFirst() throws Exception {
        Login.newAccount("abc123");
        TestPaperContentActivity paper = Exams.paper("1", "exam");
        paper.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("请先交卷", ((TextView) ask.findViewById(R.id.msg_tv)).getText().toString());
        // In this dialog enterTv keeps the paper open and cancelTv leaves it, as the two
        // assertions show.
        ask.findViewById(R.id.enterTv).performClick();
        assertFalse(paper.isFinishing());
        // The top bar's back icon asks the same question as the system back.
        paper.findViewById(R.id.backIv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelTv).performClick();
        assertTrue(paper.isFinishing());
    }

    @Test
    public void theAnswerSheetJumpsToAQuestionAndHandsInThenTheResultReplacesThePaper() throws Exception {
        Login.newAccount("abc123");
        TestPaperContentActivity paper = Exams.paper("1", "exam");
        Exams.answer(paper, 1, 1);
        paper.findViewById(R.id.showAnswerSheetTv).performClick();
        // Keeps the for-result intent so the sheet's result can be delivered against it later.
        Intent toSheet = Shadows.shadowOf(paper).peekNextStartedActivityForResult().intent;
        AnswerSheetActivity sheet = Screens.follow(paper, AnswerSheetActivity.class);
        ViewGroup parts = (ViewGroup) sheet.findViewById(R.id.answerLayout);
        // One block per part: the single-choice part and the multiselect part.
        assertEquals(2, parts.getChildCount());
        GridView second = (GridView) parts.getChildAt(1).findViewById(R.id.answerGridView);
        View first = second.getAdapter().getView(0, null, second);
        // Numbers restart in each part, so the second part's first question is 1, not 4.
        assertEquals("numbered within its part", "1", ((TextView) first.findViewById(R.id.answerBtn)).getText().toString());
        second.performItemClick(first, 0, 0);
        assertTrue(sheet.isFinishing());
        // Robolectric does not pass a finished activity's result back by itself, so the test hands
        // the sheet's result intent to the paper.
        Shadows.shadowOf(paper).receiveResult(toSheet, Activity.RESULT_OK, Shadows.shadowOf(sheet).getResultIntent());
        // Question 1 of part 2 is at pager page 5, after the two part intros and the three
        // single-choice questions.
        assertEquals("the first multiselect question's page", 5, Exams.pager(paper).getCurrentItem());

        // Opens a new sheet from the paper and hands in through it.
        sheet = Exams.handIn(paper);
        Intent toResult = Shadows.shadowOf(sheet).getNextStartedActivity();
        assertEquals(ExamResultActivity.class.getName(), toResult.getComponent().getClassName());
        assertEquals("1", toResult.getStringExtra("id"));
        assertTrue("the paper screen closes", paper.isFinishing());
    }
}
