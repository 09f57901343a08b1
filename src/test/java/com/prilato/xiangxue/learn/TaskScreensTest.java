/*
 * Drives the micro-class, tutoring and homework screens under Robolectric, starting each through
 * task() with only a "taskId" extra and checking what the screen shows and which intents it fires.
 * The two course screens are checked by clicking their course rows, and assertOpensCourse reads
 * the CourseDetailsActivity intent each click records. The homework tests hand in a file through
 * the chooser, upload and submit, or submit with no file. The full hand-in then closes back to the
 * LearnActivity path and reads the stage adapter's schedule for the task. close() hands every
 * started screen to Screens.closeAll after each test.
 */
package com.prilato.xiangxue.learn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Screens;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.ui.activity.CourseDetailsActivity;
import com.prilato.xiangxue.ui.activity.HomeWorkActivity;
import com.prilato.xiangxue.ui.activity.LearnActivity;
import com.prilato.xiangxue.ui.activity.MicroClassActivity;
import com.prilato.xiangxue.ui.activity.OnlineTutoringActivity;
import com.prilato.xiangxue.ui.adapter.LearnCourseAdapter;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The screens of the task kinds that this area owns: micro-class, tutoring and homework, opened
 * with the extras LearnActivity passes.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskScreensTest {

    /**
     * Runs after every test, so screens started in one test are passed to Screens.closeAll before
     * the next test starts.
     */
    @After
    public void close() {
        Screens.closeAll();
    }

    /**
     * The cast throws ClassCastException if the id names a view that is not a TextView, and
     * findViewById returning null for a missing id gives a NullPointerException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Looks up from the decor view, which spans the whole window rather than a single child view.
     */
    private static String text(android.app.Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * The int extra is read under the key "taskId"; all three task kinds here are opened the same
     * way.
     */
    private static <T extends Activity> T task(Class<T> cls, int taskId) {
        return Screens.start(cls, new Intent().putExtra("taskId", taskId));
    }

    /**
     * getNextStartedActivity removes the intent it returns, so two calls in a row check two
     * successive clicks in order. A missing courseId reads as the default 0, which none of the
     * expected ids (3, 9, 12) equals.
     */
    private static void assertOpensCourse(Activity from, View row, int courseId, String type) {
        row.performClick();
        Intent details = shadowOf(from).getNextStartedActivity();
        assertEquals(CourseDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(courseId, details.getIntExtra("courseId", 0));
        assertEquals(type, details.getStringExtra("type"));
    }

    @Test
    public void aMicroClassListsTheTaskCoursesAndOpensThem() throws Exception {
        Learning.learnerIn("2");
        // Task 2111 for learner "2". Both course rows must be attached before the header texts are
        // read. Row 0 is live course 3 and row 1 is video course 9.
        MicroClassActivity micro = task(MicroClassActivity.class, 2111);
        LinearLayout courses = (LinearLayout) micro.findViewById(R.id.courseListLayout);
        Waits.until("the task's courses", () -> courses.getChildCount() == 2);
        assertEquals("管理者直播课", text(micro, R.id.taskNameTv));
        assertEquals("Deadline:2025-12-31", text(micro, R.id.taskEndTimeTv));
        assertEquals("课程数 2", text(micro, R.id.courseCountTv));
        assertEquals("未完成 2", text(micro, R.id.unFinishedCourseCountTv));
        assertOpensCourse(micro, courses.getChildAt(0), 3, "live");
        assertOpensCourse(micro, courses.getChildAt(1), 9, "video");
    }

    @Test
    public void tutoringListsTheTaskCoursesAndOpensThem() throws Exception {
        Learning.learnerIn("2");
        // Task 2121 uses its own list layout and deadline view. Only the second row is clicked,
        // and it must open video course 12.
        OnlineTutoringActivity tutoring = task(OnlineTutoringActivity.class, 2121);
        LinearLayout courses = (LinearLayout) tutoring.findViewById(R.id.tutoringListLayout);
        Waits.until("the task's courses", () -> courses.getChildCount() == 2);
        assertEquals("在线辅导", text(tutoring, R.id.taskNameTv));
        assertEquals("Deadline:2026-06-30", text(tutoring, R.id.deadlineTv));
        assertOpensCourse(tutoring, courses.getChildAt(1), 12, "video");
    }

    @Test
    public void homeworkUploadsAFileIsHandedInAndCountsAsDone() throws Exception {
        Learning.learnerIn("1");
        LearnActivity learn = Learning.path("11");
        // The project progress starts at 0 on path "11" and is read again after the hand-in, which
        // must raise it.
        ProgressBar project = (ProgressBar) learn.findViewById(R.id.progressBar);
        assertEquals(0, project.getProgress());
        HomeWorkActivity homework = task(HomeWorkActivity.class, 1122);
        View edit = homework.findViewById(R.id.editLayout);
        Waits.until("the homework", () -> "提交一份周报".equals(text(homework, R.id.titleTv)));
        assertEquals(View.VISIBLE, edit.getVisibility());

        homework.findViewById(R.id.addFileTv).performClick();
        // The started intent is a chooser wrapping an ACTION_GET_CONTENT intent in EXTRA_INTENT.
        // The test answers it with a file: URI to a temporary PDF holding UTF-8 text.
        Intent chooser = shadowOf(homework).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        File report = File.createTempFile("weekly", ".pdf");
        Files.write(report.toPath(), "本周完成：三份报价单".getBytes("UTF-8"));
        shadowOf(homework).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(report)));
        ViewGroup files = (ViewGroup) homework.findViewById(R.id.fileShowLayout);
        // The upload counts as finished only when exactly one file row exists and that row's
        // delete icon is visible.
        Waits.until("the upload", () -> files.getChildCount() == 1
                && files.getChildAt(0).findViewById(R.id.deleteIv).getVisibility() == View.VISIBLE);

        homework.findViewById(R.id.submitBtn).performClick();
        // A successful hand-in hides the edit layout, while the file row stays and shows the
        // temporary file's name.
        Waits.until("the hand-in", () -> edit.getVisibility() == View.GONE);
        assertEquals("作业提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(report.getName(), text(files.getChildAt(0), R.id.fileNameTv));
        report.delete();

        // Leaving the homework refreshes the path that opened it: the second stage's homework is done.
        Screens.close(homework);
        // Closing the homework must refresh the path, which shows here as progress rising above 0.
        Waits.until("the path refreshed", () -> project.getProgress() > 0);
        ((LinearLayout) learn.findViewById(R.id.learn_levelLinearLayout)).getChildAt(1).performClick();
        // The list has a header, so getAdapter returns a HeaderViewListAdapter and the stage
        // adapter is unwrapped from it. The second stage must hold three tasks with 1122 at index
        // 1, scheduled at 100.
        ListView tasks = (ListView) learn.findViewById(R.id.courseListView);
        LearnCourseAdapter stage = (LearnCourseAdapter) ((HeaderViewListAdapter) tasks.getAdapter()).getWrappedAdapter();
        Waits.until("the homework's task", () -> stage.getCount() == 3 && stage.getData().get(1).getTaskid() == 1122);
        assertEquals(100, stage.getData().get(1).getSchedule());
    }

    @Test
    public void homeworkWithoutAFileIsNotHandedIn() throws Exception {
        Learning.learnerIn("1");
        HomeWorkActivity homework = task(HomeWorkActivity.class, 1122);
        Waits.until("the homework", () -> "提交一份周报".equals(text(homework, R.id.titleTv)));
        // Clears earlier toasts so that the assertion reads only the toast from this click.
        ShadowToast.reset();
        homework.findViewById(R.id.submitBtn).performClick();
        assertEquals("请先添加作业附件", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, homework.findViewById(R.id.editLayout).getVisibility());
    }
}
