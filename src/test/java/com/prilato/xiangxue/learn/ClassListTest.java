/*
 * Robolectric tests of what a tap on the first class of a project's class list starts. A free
 * class is joined and opens its learning path, with a toast on a repeat visit. A paid class opens
 * order details, and once an order exists it opens payment for that order. A logged-out user or
 * one with an expired token is sent to login. `tapFirstClass` and `started` split each step into
 * opening and tapping, then taking exactly one started screen off the queue and checking its
 * class.
 */
package com.prilato.xiangxue.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Screens;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.account.Login;
import com.prilato.xiangxue.ui.activity.ClassListActivity;
import com.prilato.xiangxue.ui.activity.LearnActivity;
import com.prilato.xiangxue.ui.activity.LoginActivity;
import com.prilato.xiangxue.ui.more.OrderDetailsActivity;
import com.prilato.xiangxue.ui.more.PaymentActivity;
import com.prilato.xiangxue.util.SaveUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClassListTest {

    /**
     * JUnit runs this after every test, whether the test passed or failed.
     */
    @After
    public void close() {
        Screens.closeAll();
    }

    /** The class list of a project, once its classes show, with the first one tapped. */
    private static ClassListActivity tapFirstClass(String projectId) throws Exception {
        ClassListActivity classes = Screens.start(ClassListActivity.class, new Intent().putExtra("projectId", projectId));
        ListView list = (ListView) classes.findViewById(R.id.listView);
        // The tap targets row 0, so it can only happen once the adapter holds at least one class.
        Waits.until("the project's classes", () -> list.getAdapter().getCount() > 0);
        // Drains the screens queued while setting up, such as those started by login or joining.
        // Then `started()` and `getNextStartedActivity()` see only what this tap launches.
        Learning.forgetStarted();
        // Calls the list's item-click listener for position 0 directly, with no row view, so the
        // row does not need to be laid out.
        list.performItemClick(null, 0, 0);
        return classes;
    }

    private static Intent started(ClassListActivity classes, Class<?> cls) throws Exception {
        // Peeking waits without consuming the intent; the next line then takes it off the queue,
        // so each call consumes exactly one started screen.
        Waits.until(cls.getSimpleName() + " started", () -> shadowOf(classes).peekNextStartedActivity() != null);
        Intent next = shadowOf(classes).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void aFreeClassIsJoinedAndThenOpensItsLearningPath() throws Exception {
        ClassListActivity joined = Learning.learnerIn("2");
        assertEquals("21", started(joined, LearnActivity.class).getStringExtra("classId"));

        // The account joined class 21 in `learnerIn`, so this second tap on the same class skips
        // joining: the list finishes and shows the "already joined" toast.
        ClassListActivity again = tapFirstClass("2");
        Waits.until("the class list closing", again::isFinishing);
        assertEquals("21", started(again, LearnActivity.class).getStringExtra("classId"));
        assertEquals("您已参加该班级，直接学习", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPaidClassAsksForAnOrderThenForItsPayment() throws Exception {
        Login.newAccount("abc123");
        ClassListActivity classes = tapFirstClass("3");
        Intent order = started(classes, OrderDetailsActivity.class);
        assertEquals("2", order.getStringExtra("type"));
        assertEquals("精品班", order.getStringExtra("title"));
        assertEquals("299.00", order.getStringExtra("price"));
        assertEquals("31", order.getStringExtra("id"));
        // Unlike the free class, the list stays open while the order is placed.
        assertFalse(classes.isFinishing());

        // Starting order details with the very intent the list sent gives it the same type, title,
        // price and id extras.
        OrderDetailsActivity details = Screens.start(OrderDetailsActivity.class, order);
        Learning.forgetStarted();
        details.findViewById(R.id.buyBtn).performClick();
        Waits.until("the order", () -> shadowOf(details).peekNextStartedActivity() != null);
        // The id of the order the buy button created, kept to check that the later payment screen
        // pays this same order.
        String orderId = shadowOf(details).getNextStartedActivity().getStringExtra("order_id");

        // With an unpaid order now on the account, the same tap goes straight to payment instead
        // of order details.
        ClassListActivity unpaid = tapFirstClass("3");
        Intent payment = started(unpaid, PaymentActivity.class);
        assertEquals(orderId, payment.getStringExtra("order_id"));
        // The default of 0 makes a missing `ordertype` extra fail the check.
        assertEquals(2, payment.getIntExtra("ordertype", 0));
        assertEquals("299.00", payment.getStringExtra("price"));
        assertEquals("金牌销售特训（精品班）", payment.getStringExtra("goodsname"));
    }

    @Test
    public void loggedOutOrWithAnExpiredLoginTheClassOpensLogin() throws Exception {
        // Only the login flag is cleared; any token already stored is left as it was.
        SaveUtil.saveBoolean(RuntimeEnvironment.getApplication(), "login_msg", "isLogin", false);
        ClassListActivity loggedOut = tapFirstClass("2");
        // Read without waiting, so the login screen must already be queued when the click returns.
        assertEquals(LoginActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());
        assertNull(ShadowToast.getTextOfLatestToast());

        SaveUtil.saveBoolean(RuntimeEnvironment.getApplication(), "login_msg", "isLogin", true);
        // The flag claims a login but the token is one the app rejects, so the tap shows the
        // expiry toast and opens login while the list stays open.
        SaveUtil.saveString(RuntimeEnvironment.getApplication(), "login_msg", "token", "expired");
        ClassListActivity expired = tapFirstClass("2");
        started(expired, LoginActivity.class);
        assertEquals("登录失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(expired.isFinishing());
    }
}
