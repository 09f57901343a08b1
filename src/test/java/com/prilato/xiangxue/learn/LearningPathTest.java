/*
 * Tests the learning path screen, `LearnActivity`: its stage strip, the tasks of the selected
 * stage, and which screen each task row starts with which `taskId` and `type` extras. A locked
 * stage is picked through `OverviewActivity` and its rows start nothing. Sending a write-up raises
 * both the project's progress bar and the task's own ring. The helpers reach the task list through
 * its header wrapper, and `tap` shifts row numbers past the header, so tests count rows from the
 * first task.
 */
package com.prilato.xiangxue.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Screens;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.ui.activity.AssessmentActivity;
import com.prilato.xiangxue.ui.activity.LearnActivity;
import com.prilato.xiangxue.ui.activity.MicroClassActivity;
import com.prilato.xiangxue.ui.activity.OnlineTestListActivity;
import com.prilato.xiangxue.ui.activity.OverviewActivity;
import com.prilato.xiangxue.ui.adapter.LearnCourseAdapter;
import com.prilato.xiangxue.weight.CirProgressBarWithPer;
import com.prilato.xiangxue.weight.LearnCheckView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LearningPathTest {

    @After
    public void close() {
        Screens.closeAll();
    }

    private static ListView tasks(LearnActivity learn) {
        return (ListView) learn.findViewById(R.id.courseListView);
    }

    private static LearnCourseAdapter adapter(LearnActivity learn) {
        // The list has a header view, so its adapter is a `HeaderViewListAdapter`. Unwrapping it
        // gives the task adapter, whose count and data exclude the header.
        return (LearnCourseAdapter) ((HeaderViewListAdapter) tasks(learn).getAdapter()).getWrappedAdapter();
    }

    /** Taps the task row (from 0, below the header) and answers the screen it starts, or null. */
    private static Intent tap(LearnActivity learn, int row) {
        // Position 0 is the header, so task row 2 is clicked at position 3. The intent is read
        // without waiting, so a row that starts nothing right away gives null.
        tasks(learn).performItemClick(null, row + 1, row + 1);
        return shadowOf(learn).getNextStartedActivity();
    }

    private static void assertOpens(Intent intent, Class<?> cls, int taskId, String type) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The default of -1 makes a missing `taskId` fail the check.
        assertEquals(taskId, intent.getIntExtra("taskId", -1));
        // A null type checks that the intent carries no `type` extra, as for the micro-class task.
        assertEquals(type, intent.getStringExtra("type"));
    }

    @Test
    public void thePathShowsTheOpenStageAndEachTaskOpensItsScreen() throws Exception {
        Learning.learnerIn("2");
        LearnActivity learn = Learning.path("21");
        assertEquals("一线主管成长计划", ((TextView) learn.findViewById(R.id.projectNameTv)).getText().toString());
        LinearLayout stages = (LinearLayout) learn.findViewById(R.id.learn_levelLinearLayout);
        assertEquals(2, stages.getChildCount());
        // Only the selected stage is built as a `LearnCheckView`, so the first child being one
        // shows the open stage is the first.
        assertTrue("the open stage is selected", stages.getChildAt(0) instanceof LearnCheckView);
        // Four tasks in the wrapped adapter, the header not counted.
        assertEquals(4, adapter(learn).getCount());
        assertOpens(tap(learn, 0), MicroClassActivity.class, 2111, null);
        assertOpens(tap(learn, 1), AssessmentActivity.class, 2112, "evaluation");
        assertOpens(tap(learn, 2), AssessmentActivity.class, 2113, "experience");
        assertOpens(tap(learn, 3), OnlineTestListActivity.class, 2114, "evaluate");

        // The same account joins project 1, whose class 11 has an exam task in row 1.
        Learning.join("1");
        LearnActivity first = Learning.path("11");
        assertOpens(tap(first, 1), OnlineTestListActivity.class, 1112, "exam");
    }

    @Test
    public void theOverviewPicksALockedStageWhoseTasksDoNotOpen() throws Exception {
        Learning.learnerIn("2");
        LearnActivity learn = Learning.path("21");
        learn.findViewById(R.id.overviewBtn).performClick();
        OverviewActivity overview = Screens.follow(learn, OverviewActivity.class);
        GridView grid = (GridView) overview.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        // Position 1 is the second stage of the two in the grid; picking it closes the overview at
        // once.
        grid.performItemClick(null, 1, 1);
        assertTrue(overview.isFinishing());

        // The first stage has four tasks, so a count of three together with the first task's name
        // marks the moment the second stage's tasks have replaced them.
        Waits.until("the second stage's tasks", () -> adapter(learn).getCount() == 3
                && "在线辅导".equals(adapter(learn).getData().get(0).getTaskname()));
        LinearLayout stages = (LinearLayout) learn.findViewById(R.id.learn_levelLinearLayout);
        assertTrue(stages.getChildAt(1) instanceof LearnCheckView);
        // Drained so that a null from `tap` means this tap itself started nothing.
        Learning.forgetStarted();
        // A task in a locked stage starts no screen and only shows the "finish the earlier tasks
        // first" toast.
        assertNull(tap(learn, 0));
        assertEquals("请先完成前面的任务！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSentWriteUpCountsItsTaskDoneOnThePath() throws Exception {
        Learning.learnerIn("2");
        LearnActivity learn = Learning.path("21");
        ProgressBar project = (ProgressBar) learn.findViewById(R.id.progressBar);
        // A new learner starts at 0, so any rise later comes from the write-up.
        assertEquals(0, project.getProgress());

        // Row 2 is the experience task (2113) checked in the first test; its intent starts the
        // write-up form.
        AssessmentActivity writeUp = Screens.start(AssessmentActivity.class, tap(learn, 2));
        assertEquals("提交心得", ((TextView) writeUp.findViewById(R.id.titleTv)).getText().toString());
        // The layout shows every field kind until the form's answer picks one.
        Waits.until("the form", () -> writeUp.findViewById(R.id.linesLayout).isShown()
                && !writeUp.findViewById(R.id.onLineLayout).isShown());
        ((EditText) writeUp.findViewById(R.id.linesInputET)).setText("先听后说，分工写清楚。");
        // `nextBtn` is pressed before `putBtn`, the order the form's buttons are checked in here.
        writeUp.findViewById(R.id.nextBtn).performClick();
        writeUp.findViewById(R.id.putBtn).performClick();
        Waits.until("the write-up sent", writeUp::isFinishing);
        Screens.close(writeUp);

        Waits.until("the path refreshed", () -> project.getProgress() > 0);
        // The row for task 2 is built fresh with no recycled view, so its progress ring reflects
        // the adapter's current data; 100 marks the task done.
        Waits.until("the task's progress", () -> ((CirProgressBarWithPer) adapter(learn).getView(2, null, tasks(learn))
                .findViewById(R.id.learnProgressBar)).getProgress() == 100);
    }
}
