/*
 * Checks the exam result and its answer analysis. Three questions of a five-question paper are
 * answered, and the server's score and counts are compared. A tap on the second answer in the
 * first part's grid then opens the analysis pager at that question. The wrong single answer and
 * the right multiselect answer are read from their pages through Exams.page.
 */
package com.prilato.xiangxue.exam;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Screens;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.account.Login;
import com.prilato.xiangxue.ui.activity.ExamAnalysisActivity;
import com.prilato.xiangxue.ui.activity.ExamResultActivity;
import com.prilato.xiangxue.ui.activity.TestPaperContentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExamResultTest {

    @After
    public void close() {
        Screens.closeAll();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theResultShowsTheServersCountsAndEachQuestionsAnalysis() throws Exception {
        Login.newAccount("abc123");
        TestPaperContentActivity paper = Exams.paper("1", "exam");
        Exams.answer(paper, 1, 1);    // B: right
        Exams.answer(paper, 2, 1);    // B: wrong, A is
        Exams.answer(paper, 5, 2, 0); // C then A: right, as A,C
        ExamResultActivity result = Screens.follow(Exams.handIn(paper), ExamResultActivity.class);
        View screen = result.getWindow().getDecorView();
        // The grade appears once the server has scored the paper: 2 right out of 5 gives 40分, at
        // 20 a question.
        Waits.until("the result", () -> "40分".equals(text(screen, R.id.gradeTv)));
        assertEquals("共5道题", text(screen, R.id.subjectCountTv));
        assertEquals("答对2题/", text(screen, R.id.rightCountTv));
        assertEquals("答错1题/", text(screen, R.id.failCountTv));
        // 2 right, 1 wrong and 2 unanswered add up to the 5 questions.
        assertEquals("未答2题", text(screen, R.id.noAnswerTv));

        GridView firstPart = (GridView) ((ViewGroup) result.findViewById(R.id.answerLayout)).getChildAt(0)
                .findViewById(R.id.answerGridView);
        // The first part holds 3 of the paper's 5 questions.
        assertEquals(3, firstPart.getAdapter().getCount());
        // Position 1 is question 2, so the analysis pager opens on page 1, the same question.
        firstPart.performItemClick(null, 1, 1);
        ExamAnalysisActivity analysis = Screens.follow(result, ExamAnalysisActivity.class);
        ViewPager pages = (ViewPager) analysis.findViewById(R.id.viewPager);
        assertEquals(5, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());
        View wrong = Exams.page(pages, 1).getView();
        assertEquals("正确答案是A", text(wrong, R.id.answerTv));
        assertEquals("你的结果是B", text(wrong, R.id.chioseTv));
        assertEquals("回答错误", text(wrong, R.id.resultTv));
        assertEquals("结论先行，对方能最快抓住重点。", text(wrong, R.id.analysisTv));
        // Page 3 is question 5, answered C then A and shown in option order as A,C.
        Fragment multiselect = Exams.page(pages, 3);
        assertEquals("你的结果是A,C", text(multiselect.getView(), R.id.chioseTv));
        assertEquals("回答正确", text(multiselect.getView(), R.id.resultTv));
    }
}
