package com.prilato.xiangxue.order;

import static com.prilato.xiangxue.order.Orders.next;
import static com.prilato.xiangxue.order.Orders.start;
import static com.prilato.xiangxue.order.Orders.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.account.Login;
import com.prilato.xiangxue.ui.activity.CourseDetailsActivity;
import com.prilato.xiangxue.ui.more.MyWalletActivity;
import com.prilato.xiangxue.ui.more.OrderResultDetailsActivity;
import com.prilato.xiangxue.ui.more.PaymentActivity;
import com.prilato.xiangxue.ui.more.RechargeActivity;
import com.prilato.xiangxue.ui.more.ShowPaymentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Paying an ordered paid course (GET_BALANCE, coins by BALANCE_PAY, WeChat by GET_PARPER_ODER and
 * PayUtil). Seed: course 6 "PPT 设计基础" 29.00; 大家秀 item 4 costs 3.00 yuan, 30 coins.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    /**
     * Closes every screen after each test so that later tests hear nothing from this one.
     */
    @After
    public void close() {
        Orders.closeAll();
    }

    /**
     * Reads a TextView on the payment screen by id.
     */
    private static String text(PaymentActivity payment, int id) {
        return ((TextView) payment.findViewById(id)).getText().toString();
    }

    @Test
    public void enoughCoinsPayTheOrderShowItsResultAndJoinTheCourse() throws Exception {
        String mobile = Login.newAccount("abc123");
        // 50 coins cover the 29.00 price, leaving 21 afterwards.
        Orders.coins(mobile, 50);
        PaymentActivity payment = Orders.orderCourse(6);
        Button pay = (Button) payment.findViewById(R.id.paymentBtn);
        // The button's label depends on the balance, so the loaded balance is awaited before coins
        // are picked.
        Waits.until("the balance", () -> "余额：50.00学币".equals(text(payment, R.id.balanceTv)));
        payment.findViewById(R.id.learnLayout).performClick();
        assertEquals("购买", pay.getText().toString());
        pay.performClick();

        Intent result = next(OrderResultDetailsActivity.class);
        // The default false makes a missing extra fail, and the result carries the same order id
        // that the payment screen had.
        assertTrue(result.getBooleanExtra("isPayResult", false));
        assertEquals(payment.getIntent().getStringExtra("order_id"), result.getStringExtra("order_id"));
        // The payment screen finishes itself once it has started the result screen.
        assertTrue(payment.isFinishing());
        OrderResultDetailsActivity details = start(result);
        TextView status = (TextView) details.findViewById(R.id.statusTv);
        Waits.until("the paid order", () -> "购买成功".equals(status.getText().toString()));
        // The result screen loads the paid order and shows the 29.00 charged.
        assertEquals("29.00学币", ((TextView) details.findViewById(R.id.payCountTv)).getText().toString());

        // joined: the course's page has no purchase bar any more, and the wallet holds 21 coins
        CourseDetailsActivity course = start(new Intent(Orders.app(), CourseDetailsActivity.class)
                .putExtra("courseId", 6).putExtra("type", "video").putExtra("isFirst", true));
        // Once the course is joined, its page hides the price bar; with 50 coins minus 29, the
        // wallet must show 21.00.
        Waits.until("the joined course", () -> "购买课程".equals(((Button) course.findViewById(R.id.addCourseBtn)).getText().toString())
                && course.findViewById(R.id.bottom_price).getVisibility() == View.GONE);
        MyWalletActivity wallet = start(MyWalletActivity.class);
        TextView balance = (TextView) wallet.findViewById(R.id.balanceTv);
        Waits.until("the balance", () -> "21.00学币".equals(balance.getText().toString()));
    }

    @Test
    public void tooFewCoinsOpenRechargeAtOnceOrAfterTheServersRefusal() throws Exception {
        String mobile = Login.newAccount("abc123");
        PaymentActivity payment = Orders.orderCourse(6);
        // A new account has 0 coins, which is under 29, so the button offers recharging and a tap
        // opens RechargeActivity without paying.
        Waits.until("the balance", () -> "余额：0.00学币".equals(text(payment, R.id.balanceTv)));
        payment.findViewById(R.id.learnLayout).performClick();
        Button pay = (Button) payment.findViewById(R.id.paymentBtn);
        assertEquals("充值", pay.getText().toString());
        pay.performClick();
        next(RechargeActivity.class);

        // The balance was enough when the screen asked, then a 大家秀 buy spent it: BALANCE_PAY answers 1031.
        Orders.coins(mobile, 30);
        // With 30 coins (at least 29), a fresh payment screen for the same order shows 30.00.
        PaymentActivity again = start(payment.getIntent());
        Waits.until("the balance", () -> "余额：30.00学币".equals(text(again, R.id.balanceTv)));
        // Item 4 costs 30 coins, so buying it with coins spends the whole balance while the screen
        // again still shows 30.
        ShowPaymentActivity show = start(new Intent(Orders.app(), ShowPaymentActivity.class)
                .putExtra("id", 4).putExtra("type", 1).putExtra("price", "3.00").putExtra("title", "通勤路上听管理"));
        Waits.until("the show balance", () -> ((TextView) show.findViewById(R.id.balanceTv)).getText().toString().contains("30"));
        show.findViewById(R.id.learnLayout).performClick();
        show.findViewById(R.id.paymentBtn).performClick();
        Waits.until("the 大家秀 buy", show::isFinishing);

        again.findViewById(R.id.learnLayout).performClick();
        // Paying on again's stale balance is refused by the server, and the app then asks about
        // recharging.
        again.findViewById(R.id.paymentBtn).performClick();
        // The latest dialog may be of another kind, so the type is checked before it is cast
        // below.
        Waits.until("the recharge question", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive answer opens RechargeActivity, while the payment screen stays open.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(RechargeActivity.class);
        assertFalse(again.isFinishing());
    }

    @Test
    public void weChatPayAsksTheWeChatSdkAndTheOrderStaysUnpaid() throws Exception {
        Login.newAccount("abc123");
        PaymentActivity payment = Orders.orderCourse(6);
        String orderId = payment.getIntent().getStringExtra("order_id");
        // Counting toasts first lets the toast helper match only one shown after this tap.
        int toasts = ShadowToast.shownToastCount();
        // With no coin choice made, the tap pays through WeChat, which is absent here, so only the
        // toast appears and the screen stays.
        payment.findViewById(R.id.paymentBtn).performClick();
        toast(toasts, Orders.NO_WECHAT);
        assertFalse(payment.isFinishing());

        // The course's page still finds the unpaid order and hands it to payment again (1030).
        CourseDetailsActivity course = start(new Intent(Orders.app(), CourseDetailsActivity.class)
                .putExtra("courseId", 6).putExtra("type", "video").putExtra("isFirst", true));
        Button buy = (Button) course.findViewById(R.id.addCourseBtn);
        // The order stays unpaid, so the course page still offers to buy it.
        Waits.until("the course", () -> "购买课程".equals(buy.getText().toString()));
        buy.performClick();
        // Buying again reuses the same unpaid order and goes straight to payment, and the price
        // bar stays visible because the course is not joined.
        assertEquals(orderId, next(PaymentActivity.class).getStringExtra("order_id"));
        assertEquals(View.VISIBLE, course.findViewById(R.id.bottom_price).getVisibility());
    }
}
