package com.prilato.xiangxue.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.bean.CourseLibBean;
import com.prilato.xiangxue.ui.activity.CourseDetailsActivity;
import com.prilato.xiangxue.ui.activity.MainActivity;
import com.prilato.xiangxue.ui.adapter.CourseLibAdapter;
import com.prilato.xiangxue.ui.fragment.SelectedCourseFragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CourseLibraryTabTest {

    private static CourseLibAdapter courses(ListView list) {
        return (CourseLibAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static int count(ListView list) {
        List<CourseLibBean.DataBean> data = courses(list).getData();
        return data == null ? 0 : data.size();
    }

    @Test
    public void bannerAndCoursesComeFromTheServerAndACourseOpensItsDetails() throws Exception {
        MainActivity main = Tabs.start();
        SelectedCourseFragment page = Tabs.page(main, R.id.frameLayout);
        final ListView list = (ListView) page.getView().findViewById(R.id.listView);
        final ViewPager banner = (ViewPager) page.getView().findViewById(R.id.topBanner);
        Waits.until("the first page of courses", () -> count(list) == 10);
        Waits.until("the banner", () -> banner.getAdapter().getCount() == 5);
        View row = list.getChildAt(1);
        row.findViewById(R.id.right_Layout).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(CourseDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(2, details.getIntExtra("courseId", 0));
        assertEquals("video", details.getStringExtra("type"));
    }

    @Test
    public void pullUpLoadsTheNextPageAndPullDownStartsOver() throws Exception {
        MainActivity main = Tabs.start();
        SelectedCourseFragment page = Tabs.page(main, R.id.frameLayout);
        final ListView list = (ListView) page.getView().findViewById(R.id.listView);
        View refresh = page.getView().findViewById(R.id.refreshView);
        Waits.until("the first page of courses", () -> count(list) == 10);
        Tabs.scroll(list, list.getCount() - 1);
        Tabs.pull(refresh, -250);
        Waits.until("the second page", () -> count(list) == 12);
        Tabs.scroll(list, 0);
        Tabs.pull(refresh, 250);
        Waits.until("the first page again", () -> count(list) == 10);
    }
}
