/*
 * Drives the my-orders list and an order's detail screen under Robolectric, starting each test
 * from a new account whose courses are ordered through Orders.orderCourse. The list is opened from
 * the More tab, and both a row and the detail screen are checked to hand the order to
 * PaymentActivity or to cancel it through a confirming dialog. Orders.next takes started screens
 * one at a time, so each tap that starts a screen is followed by its next call before the next
 * tap. The @After step closes every screen and drops unread starts so that the next test sees only
 * its own.
 */
package com.prilato.xiangxue.order;

import static com.prilato.xiangxue.order.Orders.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.account.Login;
import com.prilato.xiangxue.ui.more.MyOrderActivity;
import com.prilato.xiangxue.ui.more.OrderResultDetailsActivity;
import com.prilato.xiangxue.ui.more.PaymentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * My orders (MyOrderActivity, OrderResultDetailsActivity): the list, an order's detail, paying it
 * again and cancelling it after confirming. Seed: course 6 "PPT 设计基础" 29.00, course 10 "商务写作" 19.00.
 */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {

    /**
     * Runs after each test so that no screen, queued frame or unread start carries into the next
     * test.
     */
    @After
    public void close() {
        Orders.closeAll();
    }

    /**
     * Casts the view to TextView, so an id for another kind of view throws instead of returning
     * text.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the confirming dialog's button (cancelTv or enterTv). */
    private static void confirm(int button) {
        // Relies on the dialog that showed last, so it must follow at once the click that opened
        // the confirming dialog.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    @Test
    public void theListOpensAnOrdersDetailThatPaysAgainOrCancelsAfterConfirming() throws Exception {
        Login.newAccount("abc123");
        Orders.orderCourse(6);
        // Course 10 is ordered second and its order id kept, and the list shows it first, at row
        // 0.
        String orderId = Orders.orderCourse(10).getIntent().getStringExtra("order_id");
        MyOrderActivity orders = Orders.fromMoreTab(R.id.my_orderTv, MyOrderActivity.class);
        ListView list = (ListView) orders.findViewById(R.id.listView);
        // The adapter fills after a server answer, so the rows are awaited before the first one is
        // built with a null convertView.
        Orders.rows(list, 2);
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("商务写作", text(newest, R.id.orderNameTv));
        assertEquals("待支付", text(newest, R.id.orderStateTv));
        assertEquals("19.00学币", text(newest, R.id.currPriceTv));

        Orders.tapRow(list, 0);
        Intent detail = next(OrderResultDetailsActivity.class);
        // The default is true, so a missing extra fails just as a wrong value would: the list
        // opens the detail as an order, not as a pay result.
        assertFalse(detail.getBooleanExtra("isPayResult", true));
        OrderResultDetailsActivity details = Orders.start(detail);
        // The detail screen loads the order itself, so its status is awaited before the other
        // fields are read.
        Waits.until("the order", () -> "待支付".equals(text(details.getWindow().getDecorView(), R.id.statusTv)));
        assertEquals("订单号:" + orderId, text(details.getWindow().getDecorView(), R.id.orderNumberTv));
        assertEquals("商务写作", text(details.getWindow().getDecorView(), R.id.course_titleTv));

        details.findViewById(R.id.buyBtn).performClick();
        Intent payAgain = next(PaymentActivity.class);
        assertEquals(orderId, payAgain.getStringExtra("order_id"));
        assertEquals("商务写作", payAgain.getStringExtra("goodsname"));
        // The default 0 makes a missing order type fail the check.
        assertEquals(1, payAgain.getIntExtra("ordertype", 0));
        assertEquals("19.00", payAgain.getStringExtra("price"));

        details.findViewById(R.id.cancelBtn).performClick();
        confirm(R.id.cancelTv);
        // The dismissing button closes the dialog without cancelling, and the screen stays open.
        assertFalse(details.isFinishing());
        details.findViewById(R.id.cancelBtn).performClick();
        confirm(R.id.enterTv);
        // Confirming cancels the order and the detail screen finishes; the list, still alive
        // behind it, reloads with only course 6 left.
        Waits.until("the cancel", details::isFinishing);
        Waits.until("the list reloaded", () -> list.getAdapter().getCount() == 1);
        assertEquals("PPT 设计基础", text(list.getAdapter().getView(0, null, list), R.id.orderNameTv));
    }

    @Test
    public void aRowPaysItsOrderOrCancelsItAfterConfirmingAndNoOrdersShowTheEmptyView() throws Exception {
        Login.newAccount("abc123");
        String orderId = Orders.orderCourse(6).getIntent().getStringExtra("order_id");
        MyOrderActivity orders = Orders.fromMoreTab(R.id.my_orderTv, MyOrderActivity.class);
        ListView list = (ListView) orders.findViewById(R.id.listView);
        Orders.rows(list, 1);
        View row = list.getAdapter().getView(0, null, list);
        // The row's own buy button, not a tap on the row, hands this order straight to payment at
        // its price.
        row.findViewById(R.id.toBuyTv).performClick();
        Intent pay = next(PaymentActivity.class);
        assertEquals(orderId, pay.getStringExtra("order_id"));
        assertEquals("29.00", pay.getStringExtra("price"));

        row.findViewById(R.id.cancelOrderTv).performClick();
        // Cancelling from a row asks first, and the dialog's message is read through its window's
        // decor view.
        assertEquals("确定取消该订单？", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.msg_tv));
        confirm(R.id.enterTv);
        View empty = orders.findViewById(R.id.noCourseLayout);
        // Cancelling the only order empties the list, and the empty layout shows in its place.
        Waits.until("no orders", () -> empty.getVisibility() == View.VISIBLE);
    }
}
