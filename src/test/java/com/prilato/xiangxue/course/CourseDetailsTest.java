/*
 * Drives a video course's details screen through its catalog, its intro popup and its comment tab.
 * The test logs in, opens course 5 through Courses.details, which returns only once the catalog
 * has chapters, and then reads views inside the pager's fragments: position 0 is the catalog and
 * position 1 the comments. Courses.closeAll runs after the test to close the screens and destroy
 * any recorded services.
 */
package com.prilato.xiangxue.course;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prilato.xiangxue.Fingers;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.account.Login;
import com.prilato.xiangxue.ui.activity.CourseDetailsActivity;
import com.prilato.xiangxue.ui.fragment.CommentFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The qualifiers fix the screen at 360dp by 760dp, so widths such as the cover's are measured on a
 * known device size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class CourseDetailsTest {

    @After
    public void close() {
        Courses.closeAll();
    }

    @Test
    public void detailsShowTheCatalogTheIntroAndPagedComments() throws Exception {
        Login.startApp();
        CourseDetailsActivity details = Courses.details(5, "video");
        View cover = details.findViewById(R.id.courseBgIv);
        // The cover must be exactly as wide as the view that holds it.
        assertEquals("the cover fills its frame", ((View) cover.getParent()).getWidth(), cover.getWidth());
        View chapter = Courses.catalog(details).getChildAt(0);
        assertEquals("第一章全部课时", ((TextView) chapter.findViewById(R.id.sectionNameTv)).getText().toString());
        // The first chapter's lesson layout holds two lesson rows.
        assertEquals(2, ((ViewGroup) chapter.findViewById(R.id.chapterLayout)).getChildCount());

        Courses.fragment(details, 0).getView().findViewById(R.id.detailsTv).performClick();
        // The intro opens as a PopupWindow, so it is read from the application shadow's latest
        // popup rather than from the activity's views.
        PopupWindow intro = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("四象限、番茄钟与每周回顾。",
                ((TextView) intro.getContentView().findViewById(R.id.aboutContentTv)).getText().toString().trim());

        CommentFragment comments = Courses.fragment(details, 1);
        ListView list = (ListView) comments.getView().findViewById(R.id.listView);
        // Comments arrive asynchronously, so the test waits for the adapter to reach the first
        // page's 10 rows.
        Waits.until("the first page of comments", () -> list.getAdapter().getCount() == 10);
        assertEquals("4.7", ((TextView) comments.getView().findViewById(R.id.courseScoreTv)).getText().toString());
        // Pulling up the refresh view asks for the next page, and 12 rows means that page appended
        // 2 comments.
        Fingers.pullUp(comments.getView().findViewById(R.id.refreshView), list);
        Waits.until("the second page of comments", () -> list.getAdapter().getCount() == 12);
    }
}
