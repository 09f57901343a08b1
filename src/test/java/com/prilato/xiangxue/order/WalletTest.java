package com.prilato.xiangxue.order;

import static com.prilato.xiangxue.order.Orders.follow;
import static com.prilato.xiangxue.order.Orders.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.account.Login;
import com.prilato.xiangxue.ui.more.DetailedActivity;
import com.prilato.xiangxue.ui.more.MyWalletActivity;
import com.prilato.xiangxue.ui.more.RechargeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The coin wallet (MyWalletActivity, DetailedActivity) and recharging it (RechargeActivity:
 * QUERY_RATE, BALANCE_RECHATGE, then WeChat, which no app answers here). A coin is worth 0.1 yuan.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * Closes every screen after each test.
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

    @Test
    public void theWalletShowsTheBalanceAndTheStatement() throws Exception {
        String mobile = Login.newAccount("abc123");
        // The paid recharge of 80 coins shows as 80.00 in the wallet and as one WeChat recharge
        // row of +80.00.
        Orders.coins(mobile, 80);
        MyWalletActivity wallet = Orders.fromMoreTab(R.id.my_wallet, MyWalletActivity.class);
        Waits.until("the balance", () -> "80.00学币".equals(text(wallet.getWindow().getDecorView(), R.id.balanceTv)));
        wallet.findViewById(R.id.detailedTv).performClick();
        DetailedActivity statement = follow(DetailedActivity.class);
        ListView list = (ListView) statement.findViewById(R.id.listView);
        Orders.rows(list, 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("微信充值", text(row, R.id.titleTv));
        assertEquals("+80.00", text(row, R.id.sumTv));
    }

    @Test
    public void rechargeOffersTilesAtTheRateAndAnyAmountAndEndsUnpaid() throws Exception {
        Login.newAccount("abc123");
        MyWalletActivity wallet = Orders.fromMoreTab(R.id.my_wallet, MyWalletActivity.class);
        wallet.findViewById(R.id.rechargeBtn).performClick();
        RechargeActivity recharge = follow(RechargeActivity.class);
        GridView tiles = (GridView) recharge.findViewById(R.id.countGV);
        // The first tile's price appears only after the rate loads, so it serves as the loaded
        // signal.
        Waits.until("the rate", () -> "0.60元".equals(text(tiles.getAdapter().getView(0, null, tiles), R.id.rmbTv)));
        View tile = tiles.getAdapter().getView(6, null, tiles);
        // Tile 6 is worth 618.0 coins, and at 0.1 yuan each that is 61.80 yuan.
        assertEquals("618.0学币", text(tile, R.id.currencyTv));
        assertEquals("61.80元", text(tile, R.id.rmbTv));
        // The last tile, at position 7, carries the hint for a custom amount.
        assertEquals(View.VISIBLE, tiles.getAdapter().getView(7, null, tiles).findViewById(R.id.hintTv).getVisibility());

        // the last tile asks for an amount and prices it; an empty one sends nothing
        tiles.performItemClick(null, 7, 7);
        // The amount dialog prices what is typed: 25 coins times 0.1 gives 2.50 yuan, and an empty
        // field gives 0.00.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((TextView) dialog.findViewById(R.id.inputEt)).setText("25");
        assertEquals("2.50元", text(dialog, R.id.rmbTv));
        ((TextView) dialog.findViewById(R.id.inputEt)).setText("");
        assertEquals("0.00元", text(dialog, R.id.rmbTv));
        int toasts = ShadowToast.shownToastCount();
        dialog.findViewById(R.id.enterTv).performClick();
        // Confirming an empty amount closes the dialog without any toast.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(toasts, ShadowToast.shownToastCount());

        // Paying goes to WeChat, which is absent here, so the screen stays and only the toast
        // appears.
        recharge.findViewById(R.id.payBtn).performClick();
        toast(toasts, Orders.NO_WECHAT);
        assertFalse(recharge.isFinishing());
        // unpaid: no coins, and nothing on the statement
        MyWalletActivity after = Orders.start(MyWalletActivity.class);
        // The recharge was never paid, so the wallet still shows zero coins and the statement
        // shows its empty layout.
        Waits.until("the balance", () -> "0.00学币".equals(text(after.getWindow().getDecorView(), R.id.balanceTv)));
        DetailedActivity statement = Orders.start(DetailedActivity.class);
        Waits.until("the empty statement", () -> statement.findViewById(R.id.noCourseLayout).getVisibility() == View.VISIBLE);
    }
}
