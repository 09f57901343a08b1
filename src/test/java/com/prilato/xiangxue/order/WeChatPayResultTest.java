/*
 * Drives three payment flows through Robolectric screens and checks what happens when
 * Orders.weChatAnswers delivers a WeChat result code: which screens finish, which toast shows and
 * what starts next. Code 0 stands for a paid answer and -2 for a cancelled one. Each test signs up
 * a new account and reaches its screens either by navigation (fromMoreTab, follow) or by starting
 * them directly (start). Open activities and the static IcApi.order_id persist between tests, so
 * the After hook resets both.
 */
package com.prilato.xiangxue.order;

import static com.prilato.xiangxue.order.Orders.follow;
import static com.prilato.xiangxue.order.Orders.next;
import static com.prilato.xiangxue.order.Orders.start;
import static com.prilato.xiangxue.order.Orders.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.account.Login;
import com.prilato.xiangxue.ui.more.MyOrderActivity;
import com.prilato.xiangxue.ui.more.MyWalletActivity;
import com.prilato.xiangxue.ui.more.OrderResultDetailsActivity;
import com.prilato.xiangxue.ui.more.PaymentActivity;
import com.prilato.xiangxue.ui.more.RechargeActivity;
import com.prilato.xiangxue.util.IcApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * WeChat's answer to a payment reaches WXPayEntryActivity, which posts WxPayResultEvent: the
 * screens that wait for it react. Only a test plays WeChat here (Orders.weChatAnswers).
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatPayResultTest {

    /**
     * Runs after every test, pass or fail. The third test sets order_id by hand, and clearing it
     * keeps that id from reaching a later test.
     */
    @After
    public void close() {
        Orders.closeAll();
        IcApi.order_id = "";
    }

    @Test
    public void aPaidRechargeClosesRechargeAndTheWalletShowsTheNewBalance() throws Exception {
        String mobile = Login.newAccount("abc123");
        MyWalletActivity wallet = Orders.fromMoreTab(R.id.my_wallet, MyWalletActivity.class);
        TextView balance = (TextView) wallet.findViewById(R.id.balanceTv);
        // A fresh account starts at 0.00. Waiting here ensures the first balance load has landed,
        // so the later wait for 50.00 can only be met by the recharge.
        Waits.until("the balance", () -> "0.00学币".equals(balance.getText().toString()));
        wallet.findViewById(R.id.rechargeBtn).performClick();
        RechargeActivity recharge = follow(RechargeActivity.class);
        GridView tiles = (GridView) recharge.findViewById(R.id.countGV);
        // Picks the third tile (position 2). The final check expects 50.00, so this tile is the
        // amount that gets recharged.
        tiles.performItemClick(tiles.getChildAt(2), 2, 2);
        // The toast count taken before the tap is handed to toast() with Orders.NO_WECHAT, so the
        // check concerns a toast shown by the pay button itself.
        int toasts = ShadowToast.shownToastCount();
        recharge.findViewById(R.id.payBtn).performClick();
        toast(toasts, Orders.NO_WECHAT);

        // Marks the recharge as paid for this mobile before the answer arrives, so the wallet's
        // reload after the answer can read the new balance.
        Orders.weChatPaysTheLastRecharge(mobile);
        // Answer 0 must close the recharge screen with a success toast. The wallet's same
        // balanceTv then changes in place.
        Orders.weChatAnswers(0);
        assertTrue(recharge.isFinishing());
        assertEquals("充值成功！", ShadowToast.getTextOfLatestToast());
        Waits.until("the new balance", () -> "50.00学币".equals(balance.getText().toString()));
    }

    @Test
    public void aCancelledAnswerClosesThePaymentScreensAndTheWalletSaysItFailed() throws Exception {
        Login.newAccount("abc123");
        // orderCourse(10) leaves a PaymentActivity open. The wallet and recharge screens are
        // started next to it so that one cancelled answer can be seen reaching all three.
        PaymentActivity payment = Orders.orderCourse(10);
        MyWalletActivity wallet = start(MyWalletActivity.class);
        RechargeActivity recharge = start(RechargeActivity.class);
        // Code -2 closes both payment screens but leaves the wallet open, and the failure toast
        // appears.
        Orders.weChatAnswers(-2);
        assertTrue(payment.isFinishing());
        assertTrue(recharge.isFinishing());
        assertFalse(wallet.isFinishing());
        assertEquals("充值失败！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPaidOrderOpensItsResultInPlaceOfTheResultThatStartedThePayment() throws Exception {
        Login.newAccount("abc123");
        // The order id is the extra the PaymentActivity was started with, and the result screen
        // must carry the same id at the end.
        String orderId = Orders.orderCourse(10).getIntent().getStringExtra("order_id");
        MyOrderActivity orders = Orders.fromMoreTab(R.id.my_orderTv, MyOrderActivity.class);
        ListView list = (ListView) orders.findViewById(R.id.listView);
        // Waits for exactly one row, the order just placed, before tapping it.
        Orders.rows(list, 1);
        Orders.tapRow(list, 0);
        OrderResultDetailsActivity before = follow(OrderResultDetailsActivity.class);
        TextView status = (TextView) before.findViewById(R.id.statusTv);
        // The status must show the unpaid text before buyBtn offers payment.
        Waits.until("the order", () -> "待支付".equals(status.getText().toString()));
        before.findViewById(R.id.buyBtn).performClick();
        PaymentActivity payment = follow(PaymentActivity.class);

        // PayUtil keeps the order id when WeChat takes the request, which no WeChat app here does.
        IcApi.order_id = orderId;
        Orders.weChatAnswers(0);
        // The result screen's intent is taken without starting it. It must name the same order
        // with isPayResult set, while the earlier result screen and the payment screen both
        // finish, so the new screen takes their place.
        Intent result = next(OrderResultDetailsActivity.class);
        assertEquals(orderId, result.getStringExtra("order_id"));
        assertTrue(result.getBooleanExtra("isPayResult", false));
        assertTrue(before.isFinishing());
        assertTrue(payment.isFinishing());
    }
}
