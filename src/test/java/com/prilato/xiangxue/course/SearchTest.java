/*
 * Tests the search screen reached from the main screen's search button: a search by words, a
 * search by tag, opening a result, and the empty state. search() waits until the tag grid has an
 * adapter and the list shows the four recommended courses. titles reads the list's adapter into
 * one comma-joined string that every wait compares against. searchFor fills the box and fires the
 * search editor action, and the results replace the list's contents.
 */
package com.prilato.xiangxue.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Screens;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.account.Login;
import com.prilato.xiangxue.bean.CourseLibBean;
import com.prilato.xiangxue.bean.TagBean;
import com.prilato.xiangxue.ui.activity.CourseDetailsActivity;
import com.prilato.xiangxue.ui.activity.MainActivity;
import com.prilato.xiangxue.ui.activity.SearchActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @After
    public void close() {
        Courses.closeAll();
    }

    /** The search screen from the course library's search button, with its tags and recommended courses loaded. */
    private static SearchActivity search() throws Exception {
        MainActivity main = Login.startApp();
        main.findViewById(R.id.searchBtn).performClick();
        SearchActivity search = Screens.follow(main, SearchActivity.class);
        Waits.until("the tags", () -> ((GridView) search.findViewById(R.id.tagGV)).getAdapter() != null);
        Waits.until("the recommended courses", () -> titles(search).equals("职场沟通的艺术,Excel 数据分析入门,管理者的第一课（直播）,PPT 设计基础"));
        return search;
    }

    private static String titles(SearchActivity search) {
        ListView list = (ListView) search.findViewById(R.id.listView);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(i > 0 ? "," : "").append(((CourseLibBean.DataBean) list.getAdapter().getItem(i)).getTitle());
        }
        return out.toString();
    }

    /** A finger's tap on the screen over the middle of view, wherever it lands. */
    private static void tapOver(SearchActivity search, View view) {
        // getLocationInWindow gives the view's top-left in window coordinates; adding half its
        // size gives the centre, so a view at (0, 300) sized 480 by 100 is tapped at (240, 350).
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        // Dispatching through the decor view, unlike performClick on one view, lets whatever view
        // lies on top at that point take the tap.
        View window = search.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        // The idle lets any click handling posted to the main looper run before the caller checks
        // for a started activity.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void searchFor(SearchActivity search, String words) {
        EditText box = (EditText) search.findViewById(R.id.search_ET);
        box.setText(words);
        box.requestFocus();
        Shadows.shadowOf(search).setCurrentFocus(box);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void coursesAreFoundByWordsAndByTagAndAResultOpensItsCourse() throws Exception {
        SearchActivity search = search();
        searchFor(search, "excel");
        Waits.until("the courses found by words", () -> titles(search).equals("Excel 数据分析入门"));

        GridView tags = (GridView) search.findViewById(R.id.tagGV);
        // The tag's position is found by its name rather than fixed; the loop keeps the last
        // match, and performItemClick is given it as both position and id.
        int management = -1;
        for (int i = 0; i < tags.getAdapter().getCount(); i++) {
            if ("管理".equals(((TagBean.DataBean) tags.getAdapter().getItem(i)).getTagname())) {
                management = i;
            }
        }
        tags.performItemClick(null, management, management);
        Waits.until("the courses of the tag", () -> titles(search).equals("管理者的第一课（直播）,高效会议,面试官培训"));

        ((ListView) search.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        Intent course = Shadows.shadowOf(search).getNextStartedActivity();
        assertEquals(CourseDetailsActivity.class.getName(), course.getComponent().getClassName());
        assertEquals(3, course.getIntExtra("courseId", 0));
        assertEquals("live", course.getStringExtra("type"));
    }

    @Test
    public void aSearchWithoutResultsShowsTheEmptyStateUntilTheWordsAreCleared() throws Exception {
        SearchActivity search = search();
        View empty = search.findViewById(R.id.noCourseLayout);
        searchFor(search, "量子物理");
        Waits.until("the empty state", () -> empty.getVisibility() == View.VISIBLE);
        // The recommended courses stay behind the empty state, out of reach: a tap over the first opens nothing.
        tapOver(search, ((ListView) search.findViewById(R.id.listView)).getChildAt(0));
        assertNull(Shadows.shadowOf(search).getNextStartedActivity());
        // The delete icon hides the empty state at once, while the recommended courses load again
        // and have to be waited for.
        search.findViewById(R.id.deleteIv).performClick();
        assertEquals(View.GONE, empty.getVisibility());
        Waits.until("the recommended courses again", () -> titles(search).startsWith("职场沟通的艺术,"));
    }
}
