/*
 * Checks the course library tab of the main screen and its projects page against the test server.
 * It covers the first page of courses, the banner, paging by pull-up until the last page, and a
 * saved reply shown before the live one. It also covers opening a course, a class list or the
 * learning screen, and how a 1026 reply is handled. The helpers read list data through the
 * adapters, unwrapping the header wrapper around the course adapter. Paging and refreshing use
 * Fingers.pull on the refresh view, negative to pull up and positive to pull down, after scrolling
 * the list to its end or its start.
 */
package com.prilato.xiangxue.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.prilato.xiangxue.Fingers;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.account.Login;
import com.prilato.xiangxue.bean.CourseLibBean;
import com.prilato.xiangxue.bean.ProjectListBean;
import com.prilato.xiangxue.ui.activity.ClassDetailsActivity;
import com.prilato.xiangxue.ui.activity.CourseDetailsActivity;
import com.prilato.xiangxue.ui.activity.LearnActivity;
import com.prilato.xiangxue.ui.activity.MainActivity;
import com.prilato.xiangxue.ui.adapter.CourseLibAdapter;
import com.prilato.xiangxue.ui.adapter.ProjectListAdapter;
import com.prilato.xiangxue.ui.fragment.LearnFragment;
import com.prilato.xiangxue.ui.fragment.SelectedCourseFragment;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.SaveUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CourseLibraryTabTest {

    private static CourseLibAdapter courses(ListView list) {
        // The list's adapter is a header wrapper, so the course adapter is the one it wraps.
        return (CourseLibAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static int count(ListView list) {
        List<CourseLibBean.DataBean> data = courses(list).getData();
        // The data is null before the first reply. It is counted as zero so the waits can poll it.
        return data == null ? 0 : data.size();
    }

    private static ListView courseList(MainActivity main) {
        // The course list lives in the fragment that frameLayout shows when the app starts.
        SelectedCourseFragment page = Tabs.page(main, R.id.frameLayout);
        return (ListView) page.getView().findViewById(R.id.listView);
    }

    /** The projects page, as a tap on 项目 shows it. */
    private static LearnFragment projects(MainActivity main) {
        main.findViewById(R.id.projectRb).performClick();
        // Running the pending transaction makes the tapped page current before it is read.
        main.getSupportFragmentManager().executePendingTransactions();
        return Tabs.page(main, R.id.frameLayout);
    }

    private static List<ProjectListBean.ProjectBean> projectData(LearnFragment page) {
        ListView list = (ListView) page.getView().findViewById(R.id.classListView);
        return ((ProjectListAdapter) list.getAdapter()).getData();
    }

    @Test
    public void bannerAndCoursesComeFromTheServerAndACourseOpensItsDetails() throws Exception {
        MainActivity main = Login.startApp();
        final ListView list = courseList(main);
        final ViewPager banner = (ViewPager) main.findViewById(R.id.topBanner);
        // A page holds 10 courses.
        Waits.until("the first page of courses", () -> count(list) == 10);
        // three banners, with a copy of the last before and of the first after them
        Waits.until("the banner", () -> banner.getAdapter().getCount() == 5);
        // Scrolling to the top first makes child 1 a laid-out row whose right layout can be
        // clicked. That row opens course 2 as a video.
        Tabs.scroll(list, 0);
        list.getChildAt(1).findViewById(R.id.right_Layout).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(CourseDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(2, details.getIntExtra("courseId", 0));
        assertEquals("video", details.getStringExtra("type"));
    }

    @Test
    public void pullUpLoadsTheNextPageUntilTheLastAndPullDownStartsOver() throws Exception {
        MainActivity main = Login.startApp();
        final ListView list = courseList(main);
        View refresh = main.findViewById(R.id.refreshView);
        Waits.until("the first page of courses", () -> count(list) == 10);
        // The list is scrolled to its last row before pulling up. The second page adds 2 courses,
        // for 12 in all.
        Tabs.scroll(list, list.getCount() - 1);
        Fingers.pull(refresh, -250);
        Waits.until("the second page", () -> count(list) == 12);
        Tabs.scroll(list, list.getCount() - 1);
        Fingers.pull(refresh, -250);
        // A further pull-up finds nothing more, toasts that, and keeps the 12 courses.
        Waits.until("the end of the list", () -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, count(list));
        Tabs.scroll(list, 0);
        // Pulling down from the top reloads page one, leaving 10 courses rather than adding to the
        // 12.
        Fingers.pull(refresh, 250);
        Waits.until("the first page again", () -> count(list) == 10);
    }

    @Test
    public void theCachedFirstPageShowsUntilTheReplyReplacesIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A saved course reply holding one course is what the tab shows before any request
        // finishes.
        SaveUtil.SaveJSON(app, "course_lib", "{\"code\":1000,\"msg\":\"\",\"data\":[{\"id\":\"99\",\"type\":\"video\","
                + "\"title\":\"上次看到的课\",\"lesson_num\":1,\"course_long\":\"0.1\",\"price\":\"0.00\",\"oldprice\":\"0.00\"}]}");
        // A saved banner reply may hold no banners.
        SaveUtil.SaveJSON(app, "top_banner", "{\"code\":1000,\"msg\":\"\",\"list\":[]}");
        // Paused AsyncTask execution keeps the requests from running, so the saved course can be
        // checked first.
        PausedExecutorService requests = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(requests);
        MainActivity main = Login.startApp();
        final ListView list = courseList(main);
        assertEquals(1, count(list));
        assertEquals("上次看到的课", courses(list).getData().get(0).getTitle());

        // Running the queued requests lets the reply replace the saved course, both on screen and
        // in the saved JSON.
        requests.runAll();
        Waits.until("the server's first page", () -> count(list) == 10);
        assertEquals("职场沟通的艺术", courses(list).getData().get(0).getTitle());
        assertTrue(SaveUtil.getJSON(app, "course_lib").contains("职场沟通的艺术"));
    }

    @Test
    public void projectsPageAndOpenTheClassesOrTheLearningByWhetherJoined() throws Exception {
        MainActivity main = Login.startApp();
        final LearnFragment page = projects(main);
        ListView list = (ListView) page.getView().findViewById(R.id.classListView);
        // The data is null until the reply arrives, and three projects make up the whole list.
        Waits.until("the projects", () -> projectData(page) != null && projectData(page).size() == 3);
        // Before any login, project 1 opens its class details, and the id travels as a string.
        list.performItemClick(null, 0, 0);
        Intent classes = shadowOf(main).getNextStartedActivity();
        assertEquals(ClassDetailsActivity.class.getName(), classes.getComponent().getClassName());
        assertEquals("1", classes.getStringExtra("projectId"));

        Tabs.scroll(list, 2);
        // Pulling up at the third row finds no more projects.
        Fingers.pull(main.findViewById(R.id.refreshView), -250);
        Waits.until("the end of the projects", () -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, projectData(page).size());

        // user 1 is in class 21 of project 2; a login while the page shows refreshes it
        Login.as(Login.SEED_MOBILE, Login.SEED_PASSWORD);
        // Project 2 is row 1. After the login refresh its getExist turns 1, and a tap then opens
        // learning for class 21.
        Waits.until("project 2 joined", () -> projectData(page).get(1).getExist() == 1);
        list.performItemClick(null, 1, 1);
        Intent learn = shadowOf(main).getNextStartedActivity();
        assertEquals(LearnActivity.class.getName(), learn.getComponent().getClassName());
        assertEquals("21", learn.getStringExtra("classId"));
    }

    @Test
    public void code1026LeavesTheCoursesEmptyAndShowsNoProjects() throws Exception {
        // Binding to port 0 picks a free port. The server answers every path with code 1026 and a
        // message.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            byte[] body = "{\"code\":1026,\"msg\":\"暂无数据\"}".getBytes(StandardCharsets.UTF_8);
            // The length is the byte count of the UTF-8 body, which is larger than its character
            // count because the message holds multi-byte characters.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        empty.start();
        // The two endpoint fields are static and shared, so their old values are kept and restored
        // in finally.
        String courses = IcApi.GET_COURSE_LIB_CONTENT;
        String projectList = IcApi.GET_PROJECT_LIST;
        String base = "http://127.0.0.1:" + empty.getAddress().getPort();
        IcApi.GET_COURSE_LIB_CONTENT = base + "/study/get_courese";
        IcApi.GET_PROJECT_LIST = base + "/study/projectlist";
        try {
            MainActivity main = Login.startApp();
            final ListView list = courseList(main);
            Context app = RuntimeEnvironment.getApplication();
            // The saved reply shows that the 1026 answer arrived. valueOf turns a not-yet-saved
            // null into text so contains can run.
            Waits.until("the empty reply", () -> String.valueOf(SaveUtil.getJSON(app, "course_lib")).contains("1026"));
            assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
            // The reply's message is toasted and no courses are loaded.
            assertEquals(0, count(list));

            final LearnFragment page = projects(main);
            final View none = page.getView().findViewById(R.id.noCourseLayout);
            // The projects page shows its empty layout for the same code.
            Waits.until("no projects", () -> none.getVisibility() == View.VISIBLE);
        } finally {
            IcApi.GET_COURSE_LIB_CONTENT = courses;
            IcApi.GET_PROJECT_LIST = projectList;
            // stop(0) closes the server without waiting for exchanges to finish.
            empty.stop(0);
        }
    }
}
