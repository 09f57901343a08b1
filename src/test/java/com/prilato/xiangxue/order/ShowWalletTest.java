/*
 * Checks the 大家秀 wallet screen, its paged earnings list and its withdrawals, reached from the More
 * tab. The first test uses a new account for the zero state and for where each entry leads,
 * checking each start with next alone. The other tests log in as the seeded author, whose earnings
 * rows and bound card they expect. The withdrawal test hands the withdrawal screen's result back
 * to the wallet and then finds the new record in the withdrawals list. The refusal test needs a
 * balance of at least 500, so that each wrong amount is refused for its own reason alone.
 */
package com.prilato.xiangxue.order;

import static com.prilato.xiangxue.order.Orders.follow;
import static com.prilato.xiangxue.order.Orders.next;
import static com.prilato.xiangxue.order.Orders.start;
import static com.prilato.xiangxue.order.Orders.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prilato.xiangxue.Fingers;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.account.Login;
import com.prilato.xiangxue.ui.activity.DetailsListActivity;
import com.prilato.xiangxue.ui.activity.EverybodyShowBalanceActivity;
import com.prilato.xiangxue.ui.activity.MyReadActivity;
import com.prilato.xiangxue.ui.activity.MyWrittingActivity;
import com.prilato.xiangxue.ui.activity.ProfitDetialsListActivity;
import com.prilato.xiangxue.ui.activity.RenewActivity;
import com.prilato.xiangxue.ui.activity.WithdrawalsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The 大家秀 wallet (EverybodyShowBalanceActivity), its earnings (ProfitDetialsListActivity) and
 * withdrawals (WithdrawalsActivity, DetailsListActivity). Seed: 13800000004, 11 earnings rows
 * (1210.00 yuan, newest 《时间块工作法》 160.00), a card of 中国工商银行 6222020000005678.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowWalletTest {
    /**
     * The seeded author account that owns the earnings rows and the bound card.
     */
    private static final String AUTHOR = "13800000004";

    /**
     * Closes every screen and drops unread starts after each test.
     */
    @After
    public void close() {
        Orders.closeAll();
    }

    /**
     * Reads a TextView under root by id.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Opens the wallet from the More tab and waits until the balance text is not empty, which
     * marks the server answer as loaded, so callers can read the balance at once.
     */
    private static EverybodyShowBalanceActivity showWallet() throws Exception {
        EverybodyShowBalanceActivity wallet = Orders.fromMoreTab(R.id.showTv, EverybodyShowBalanceActivity.class);
        Waits.until("the wallet", () -> !text(wallet.getWindow().getDecorView(), R.id.balanceTv).isEmpty());
        return wallet;
    }

    @Test
    public void theShowWalletShowsCashAndVipStateAndLinksOn() throws Exception {
        Login.newAccount("abc123");
        EverybodyShowBalanceActivity wallet = showWallet();
        View root = wallet.getWindow().getDecorView();
        // A new account has no cash, no earnings from yesterday and no membership, so the
        // membership entry offers to open one.
        assertEquals("0.00", text(root, R.id.balanceTv));
        assertEquals("昨日收益:0.00", text(root, R.id.earnings_yesterdayTv));
        assertEquals("去开通", text(root, R.id.changeStateTv));

        wallet.findViewById(R.id.detailedTv).performClick();
        // Each entry is only checked by the screen it starts; those screens are never opened, and
        // the @After step drops any that are left.
        next(ProfitDetialsListActivity.class);
        wallet.findViewById(R.id.rechargeBtn).performClick();
        // The withdrawal screen gets the shown balance as a string extra.
        assertEquals("0.00", next(WithdrawalsActivity.class).getStringExtra("balance"));
        wallet.findViewById(R.id.memberLayout).performClick();
        // Without a membership, the renew screen gets no end time.
        assertFalse(next(RenewActivity.class).hasExtra("endTime"));
        wallet.findViewById(R.id.my_writing).performClick();
        next(MyWrittingActivity.class);
        wallet.findViewById(R.id.my_readTv).performClick();
        next(MyReadActivity.class);
    }

    @Test
    public void earningsComePagedNewestFirstAndNoneShowTheEmptyView() throws Exception {
        Login.as(AUTHOR, "123456");
        showWallet().findViewById(R.id.detailedTv).performClick();
        ProfitDetialsListActivity earnings = follow(ProfitDetialsListActivity.class);
        ListView list = (ListView) earnings.findViewById(R.id.listView);
        // The seed has 11 rows: the first load and one pull-up reach all 11, and a further pull-up
        // only toasts, so the count stays at 11.
        Orders.rows(list, 10);
        View newest = list.getAdapter().getView(0, null, list);
        // The leading colon is part of the text that the row shows.
        assertEquals(":160.00元", text(newest, R.id.sumTv));
        assertEquals(":《时间块工作法》订阅分成", text(newest, R.id.remarkTv));
        Fingers.pullUp(earnings.findViewById(R.id.refreshView), list);
        Orders.rows(list, 11);
        // Counting toasts first lets the toast helper match only the toast from this pull-up.
        int toasts = ShadowToast.shownToastCount();
        Fingers.pullUp(earnings.findViewById(R.id.refreshView), list);
        toast(toasts, "没有更多了");
        assertEquals(11, list.getAdapter().getCount());

        // Logs in a new account within the same test, whose earnings list, started directly, is
        // empty and shows the empty layout.
        Login.newAccount("abc123");
        ProfitDetialsListActivity none = start(ProfitDetialsListActivity.class);
        Waits.until("the empty view", () -> none.findViewById(R.id.noCourseLayout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aWithdrawalGoesToTheBoundCardAndIsListed() throws Exception {
        Login.as(AUTHOR, "123456");
        EverybodyShowBalanceActivity wallet = showWallet();
        // Kept so that the cash left after withdrawing 500 can be worked out below.
        String cash = text(wallet.getWindow().getDecorView(), R.id.balanceTv);
        wallet.findViewById(R.id.rechargeBtn).performClick();
        // The intent is kept so that it can be handed back with the result further down.
        Intent request = next(WithdrawalsActivity.class);
        WithdrawalsActivity withdraw = start(request);
        // The bound card comes from the server, so its layout is awaited, and the unbound layout
        // must then be hidden.
        Waits.until("the card", () -> withdraw.findViewById(R.id.hasBindLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, withdraw.findViewById(R.id.noBindLayout).getVisibility());
        assertEquals("中国工商银行", text(withdraw.getWindow().getDecorView(), R.id.bankTypeTv));
        assertEquals("6222020000005678", text(withdraw.getWindow().getDecorView(), R.id.bankCardTv));

        ((EditText) withdraw.findViewById(R.id.sumOfMoneyEt)).setText("500");
        withdraw.findViewById(R.id.uploadBtn).performClick();
        // Sending 500 finishes the withdrawal screen with RESULT_OK.
        Waits.until("the withdrawal", withdraw::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(withdraw).getResultCode());
        // Hands the withdrawal's result back to the wallet by hand, with the request that started
        // it, so that the wallet reloads its balance.
        shadowOf(wallet).receiveResult(request, Activity.RESULT_OK, null);
        // Formats to two decimals as balanceTv shows them; for example, a cash of "1210.00" gives
        // "710.00".
        String left = String.format("%.2f", Double.parseDouble(cash) - 500);
        Waits.until("the cash left", () -> left.equals(text(wallet.getWindow().getDecorView(), R.id.balanceTv)));

        wallet.findViewById(R.id.rechargeBtn).performClick();
        WithdrawalsActivity again = follow(WithdrawalsActivity.class);
        // The next withdrawal screen gets the reduced balance.
        assertEquals(left, again.getIntent().getStringExtra("balance"));
        again.findViewById(R.id.detailsTv).performClick();
        DetailsListActivity records = follow(DetailsListActivity.class);
        ListView list = (ListView) records.findViewById(R.id.listView);
        Orders.rows(list, 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(":500.00元", text(row, R.id.amountTv));
        // A new withdrawal is listed under review, with its bank and card number joined by a dash.
        assertEquals(":审核中", text(row, R.id.stateTv));
        assertEquals(":中国工商银行-6222020000005678", text(row, R.id.accountTv));
    }

    @Test
    public void aWithdrawalIsRefusedWhenEmptyAboveTheCashOrUnder500() throws Exception {
        Login.as(AUTHOR, "123456");
        EverybodyShowBalanceActivity wallet = showWallet();
        // Truncated to whole yuan; at least 500 is needed so that 499 is refused only for being
        // under the minimum.
        int cash = (int) Double.parseDouble(text(wallet.getWindow().getDecorView(), R.id.balanceTv));
        assertTrue(cash >= 500);
        wallet.findViewById(R.id.rechargeBtn).performClick();
        WithdrawalsActivity withdraw = follow(WithdrawalsActivity.class);
        EditText amount = (EditText) withdraw.findViewById(R.id.sumOfMoneyEt);
        View send = withdraw.findViewById(R.id.uploadBtn);

        // An empty amount is refused first.
        send.performClick();
        assertEquals("请输入提现金额！", ShadowToast.getTextOfLatestToast());
        // One yuan above the cash is refused for exceeding it.
        amount.setText("" + (cash + 1));
        send.performClick();
        assertEquals("可提现额度不足！", ShadowToast.getTextOfLatestToast());
        amount.setText("499");
        send.performClick();
        assertEquals("单笔提现金额必须超500元！", ShadowToast.getTextOfLatestToast());
        // The fill-all control writes the whole cash as a whole number, for example "1210" for
        // 1210.00.
        withdraw.findViewById(R.id.completeTv).performClick();
        assertEquals("" + cash, amount.getText().toString());
        // None of the refused attempts finished the screen.
        assertFalse(withdraw.isFinishing());
    }
}
