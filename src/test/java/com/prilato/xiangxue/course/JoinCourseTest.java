/*
 * Covers the outcomes of the details screen's join button. A free course is joined at once and
 * listed under the learning tab's courses. A paid course goes first to an order form and then, on
 * the next tap, to payment for that order. A logged-out tap goes to login before the course
 * reopens. Activities that a screen starts are read from Robolectric's started-activity queue and
 * opened with Screens.follow, and Courses.closeAll closes everything after each test.
 */
package com.prilato.xiangxue.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Screens;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.account.Login;
import com.prilato.xiangxue.bean.MyCourseListBean;
import com.prilato.xiangxue.ui.activity.CourseDetailsActivity;
import com.prilato.xiangxue.ui.activity.LoginActivity;
import com.prilato.xiangxue.ui.activity.MainActivity;
import com.prilato.xiangxue.ui.more.OrderDetailsActivity;
import com.prilato.xiangxue.ui.more.PaymentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class JoinCourseTest {

    @After
    public void close() {
        Courses.closeAll();
    }

    @Test
    public void aFreeCourseIsJoinedAndListedUnderMyCourses() throws Exception {
        Login.newAccount("abc123");
        CourseDetailsActivity details = Courses.details(7, "video");
        View priceBar = details.findViewById(R.id.bottom_price);
        // The price bar shows while the course is not joined and is hidden once joining succeeds.
        assertEquals(View.VISIBLE, priceBar.getVisibility());
        details.findViewById(R.id.addCourseBtn).performClick();
        Waits.until("joining the course", () -> priceBar.getVisibility() == View.GONE);
        assertTrue(CourseDetailsActivity.isAddCourse);

        // The app is started again. The main pager's page 2 holds the learning fragment, and that
        // fragment's own pager page 0 lists the learner's courses.
        MainActivity main = Login.startApp();
        main.findViewById(R.id.learnTab).performClick();
        Fragment journey = Courses.page((ViewPager) main.findViewById(R.id.viewPager), 2);
        Fragment mine = Courses.page((ViewPager) journey.getView().findViewById(R.id.viewPager), 0);
        ListView list = (ListView) mine.getView().findViewById(R.id.listView);
        // A new account has joined only this course, so exactly one row is expected.
        Waits.until("my courses", () -> list.getAdapter().getCount() == 1);
        assertEquals("客户服务规范", ((MyCourseListBean.CourselistBean) list.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void aPaidCourseAsksForAnOrderAndThenForThePaymentOfIt() throws Exception {
        Login.newAccount("abc123");
        CourseDetailsActivity details = Courses.details(2, "video");
        details.findViewById(R.id.addCourseBtn).performClick();
        // A paid course starts the order form instead of joining, and the test waits until that
        // start is queued.
        Waits.until("the order form", () -> shadowOf(details).peekNextStartedActivity() != null);
        OrderDetailsActivity order = Screens.follow(details, OrderDetailsActivity.class);
        // The order form receives the course id as the string "2", not as an int extra.
        assertEquals("2", order.getIntent().getStringExtra("id"));
        order.findViewById(R.id.buyBtn).performClick();
        // Buying creates the order, and the next activity started carries its order_id.
        Waits.until("the order", () -> shadowOf(order).peekNextStartedActivity() != null);
        String orderId = shadowOf(order).getNextStartedActivity().getStringExtra("order_id");
        assertNotNull(orderId);

        // Once an order exists, the same button opens payment for that order, and the course stays
        // unjoined with its price bar visible.
        details.findViewById(R.id.addCourseBtn).performClick();
        Waits.until("the payment screen", () -> shadowOf(details).peekNextStartedActivity() != null);
        PaymentActivity payment = Screens.follow(details, PaymentActivity.class);
        assertEquals(orderId, payment.getIntent().getStringExtra("order_id"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.bottom_price).getVisibility());
    }

    @Test
    public void loggedOutJoiningLogsInFirstAndReopensTheCourse() throws Exception {
        // No login happens first, so the tap must go to the login screen.
        CourseDetailsActivity details = Courses.details(7, "video");
        details.findViewById(R.id.addCourseBtn).performClick();
        ShadowActivity.IntentForResult toLogin = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());

        // The test logs in as the seeded account, then feeds RESULT_OK back to the details screen
        // as if the login screen had returned.
        Login.as(Login.SEED_MOBILE, Login.SEED_PASSWORD);
        shadowOf(details).receiveResult(toLogin.intent, Activity.RESULT_OK, null);
        Intent again = shadowOf(details).getNextStartedActivity();
        assertEquals(CourseDetailsActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(7, again.getIntExtra("courseId", 0));
        // The course reopens with isFirst false, and the old details screen finishes so only the
        // new one remains.
        assertFalse(again.getBooleanExtra("isFirst", true));
        assertTrue(details.isFinishing());
    }
}
