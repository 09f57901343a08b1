/*
 * Robolectric tests of the four-step evaluation form for task 2112. nextBtn moves to the next step
 * only once the current one is answered, the last step leads to a summary sent with putBtn, and
 * reopening a sent form shows its answers with no controls. Each test joins project 2 through
 * Learning.learnerIn and opens the form with evaluation(). option() relies on the option layouts
 * putting a divider between options, and the summary lays out its answers the same way.
 */
package com.prilato.xiangxue.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Screens;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.ui.activity.AssessmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 管理风格测评 (task 2112, an evaluation form): a text, a radio, a checkbox and a textarea field.
 */
@RunWith(RobolectricTestRunner.class)
public class AssessmentTest {

    @After
    public void close() {
        // Hands the screens started in each test to Screens.closeAll.
        Screens.closeAll();
    }

    /** The form as LearnActivity opens task 2112, once its first field shows. */
    private static AssessmentActivity evaluation() throws Exception {
        // The type is "evaluation" and taskId is an int extra.
        AssessmentActivity form = Screens.start(AssessmentActivity.class,
                new Intent().putExtra("type", "evaluation").putExtra("taskId", 2112));
        // A fresh form shows its first step with nextBtn, but a sent form opens straight on the
        // summary, so either one ends the wait.
        Waits.until("the form", () -> form.findViewById(R.id.nextBtn).isShown()
                || form.findViewById(R.id.resultShowLayout).isShown());
        return form;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity screen, int id) {
        // Reads from the decor view so the lookup covers the whole window.
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The option views of the radio (R.id.radioEvaluate) or checkbox (R.id.moreEvaluate) step: every other child, a divider between. */
    private static View option(AssessmentActivity form, int view, int i) {
        // Options sit at even children because a divider follows each one. For example, option 2
        // is child 4.
        return ((ViewGroup) form.findViewById(view).findViewById(R.id.evaluateLayout)).getChildAt(2 * i);
    }

    private static void next(AssessmentActivity form) {
        form.findViewById(R.id.nextBtn).performClick();
    }

    /**
     * Gives the same answers as the step-by-step test, without checks, and ends on the summary.
     */
    private static void answerAll(AssessmentActivity form) {
        ((EditText) form.findViewById(R.id.oneLineInputET)).setText("6");
        next(form);
        option(form, R.id.radioEvaluate, 1).performClick();
        next(form);
        option(form, R.id.moreEvaluate, 0).performClick();
        option(form, R.id.moreEvaluate, 2).performClick();
        next(form);
        ((EditText) form.findViewById(R.id.linesInputET)).setText("学会给反馈。");
        next(form);
    }

    @Test
    public void anEvaluationStepsThroughItsFieldsAndIsSent() throws Exception {
        Learning.learnerIn("2");
        AssessmentActivity form = evaluation();
        assertEquals("效果评估", text(form, R.id.titleTv));
        assertEquals("Deadline:2025-12-31", text(form, R.id.endTimeTv));
        assertEquals("第一步:你带的团队有几个人？", text(form, R.id.oneLineTitleTv));
        ((EditText) form.findViewById(R.id.oneLineInputET)).setText("6");
        next(form);
        // Only the current step's layout is visible. The first one is hidden after next.
        assertEquals(View.GONE, form.findViewById(R.id.onLineLayout).getVisibility());
        assertEquals("第二步:你更常用哪种方式布置工作？", text(form, R.id.radioTitleTv));
        assertEquals("书面说明", ((TextView) option(form, R.id.radioEvaluate, 1)).getText().toString());
        option(form, R.id.radioEvaluate, 1).performClick();
        next(form);
        assertEquals("第三步:你在带团队时遇到过哪些困难？", text(form, R.id.moreTitleTv));
        option(form, R.id.moreEvaluate, 0).performClick();
        option(form, R.id.moreEvaluate, 2).performClick();
        next(form);
        assertEquals("第四步:说说你最想在本项目中提升的一点。", text(form, R.id.linesTitleTv));
        ((EditText) form.findViewById(R.id.linesInputET)).setText("学会给反馈。");
        next(form);

        // The summary: four answers with dividers between, then 提交.
        ViewGroup summary = (ViewGroup) form.findViewById(R.id.resultShowLayout);
        // Answers at children 0, 2, 4 and 6 with dividers at 1, 3 and 5 make seven children.
        assertEquals(7, summary.getChildCount());
        assertEquals("6", text(summary.getChildAt(0), R.id.contentTv));
        form.findViewById(R.id.putBtn).performClick();
        // A successful send closes the form.
        Waits.until("the form sent", form::isFinishing);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSentFormShowsTheEarlierAnswersOnly() throws Exception {
        Learning.learnerIn("2");
        AssessmentActivity form = evaluation();
        answerAll(form);
        form.findViewById(R.id.putBtn).performClick();
        Waits.until("the form sent", form::isFinishing);

        AssessmentActivity again = evaluation();
        // The reopened form says it was already sent and hides both nextBtn and putBtn.
        assertEquals("您已提交过", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, again.findViewById(R.id.nextBtn).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.putBtn).getVisibility());
        ViewGroup summary = (ViewGroup) again.findViewById(R.id.resultShowLayout);
        assertEquals("6", text(summary.getChildAt(0), R.id.contentTv));
        // The textarea answer is the fourth, at child 6.
        assertEquals("学会给反馈。", text(summary.getChildAt(6), R.id.contentTv));
        // The radio answer at child 2 marks row 1, and the checkbox answer at child 4 marks rows 0
        // and 2.
        assertMarked(summary.getChildAt(2), 1);
        assertMarked(summary.getChildAt(4), 0, 2);
    }

    /** The rows of a radio or checkbox answer: only those at marked show the check. */
    private static void assertMarked(View answer, int... marked) {
        ViewGroup rows = (ViewGroup) answer.findViewById(R.id.contentLayout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            boolean expected = false;
            for (int m : marked) {
                // A row is expected to be marked if any entry of marked equals its index. Repeated
                // entries change nothing, and an empty marked expects every row unmarked.
                expected |= m == i;
            }
            // Only VISIBLE counts as marked, so INVISIBLE and GONE both count as not marked.
            assertEquals("row " + i, expected, rows.getChildAt(i).findViewById(R.id.checkIv).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void eachStepNeedsAnAnswerBeforeTheNext() throws Exception {
        Learning.learnerIn("2");
        AssessmentActivity form = evaluation();
        // An empty text step shows a toast and the form stays on it.
        next(form);
        assertEquals("请先填写内容!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, form.findViewById(R.id.onLineLayout).getVisibility());

        ((EditText) form.findViewById(R.id.oneLineInputET)).setText("6");
        next(form);
        // Clears earlier toasts so the next check reads only the toast from this click.
        ShadowToast.reset();
        next(form);
        assertEquals("当前题没有选择答案!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, form.findViewById(R.id.radioLayout).getVisibility());

        // Picks option 0 to pass the radio step. The checkbox step then gets nothing.
        option(form, R.id.radioEvaluate, 0).performClick();
        next(form);
        ShadowToast.reset();
        next(form);
        assertEquals("当前题没有选择答案!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, form.findViewById(R.id.moreLayout).getVisibility());
        // The send button stays hidden until every step is answered.
        assertFalse(form.findViewById(R.id.putBtn).isShown());
    }
}
