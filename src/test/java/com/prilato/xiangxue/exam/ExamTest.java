package com.prilato.xiangxue.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.ui.activity.OnlineTestListActivity;
import com.prilato.xiangxue.ui.activity.TestPaperContentActivity;
import com.prilato.xiangxue.ui.activity.TestPaperDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExamTest {

    @Test
    public void explore() throws Exception {
        Exams.learnerIn("1");
        Intent fromTaskList = new Intent().putExtra("taskId", 1112).putExtra("type", "exam");
        OnlineTestListActivity list = Robolectric.buildActivity(OnlineTestListActivity.class, fromTaskList).setup().get();
        LinearLayout rows = (LinearLayout) list.findViewById(R.id.courseListLayout);
        Waits.until("the task's papers", () -> rows.getChildCount() == 1);
        assertEquals("入职测验", ((TextView) list.findViewById(R.id.taskNameTv)).getText().toString());
        rows.getChildAt(0).performClick();
        TestPaperDetailsActivity intro = Exams.follow(list, TestPaperDetailsActivity.class);
        android.widget.Button start = (android.widget.Button) intro.findViewById(R.id.startTest);
        Waits.until("the paper's details", () -> start.getVisibility() == android.view.View.VISIBLE);
        assertEquals("开始考试", start.getText().toString());
        start.performClick();
        TestPaperContentActivity paper = Exams.follow(intro, TestPaperContentActivity.class);
        ViewPager pager = (ViewPager) paper.findViewById(R.id.contentViewPager);
        Waits.until("the questions", () -> pager.getAdapter() != null);
        System.out.println("pages=" + pager.getAdapter().getCount());
        android.support.v4.app.Fragment q1 = Exams.page(pager, 1);
        System.out.println("q1 view=" + q1.getView());
        Exams.tap(q1, 1);
        System.out.println("current=" + pager.getCurrentItem());
        Thread.sleep(1500);
        Waits.until("tick", () -> true);
        System.out.println("time=" + ((TextView) paper.findViewById(R.id.timeTv)).getText());
    }
}
