/*
 * Walks a reader through buying paid 大家秀 items. The reader opens a locked item, reaches
 * ShowPaymentActivity, is offered a recharge when coins fall short, and completes a purchase once
 * a recharge is paid. Paying by WeChat always ends in the "当前微信版本太低，无法支付..." toast, so the only
 * paid recharge comes from weChatPaysTheLastRecharge. lockedItem serves both to open an item and
 * to check again that it is still locked. The last test keeps the payment screen's
 * ActivityController so it can pause and resume that screen around the recharge, and it waits for
 * the new balance after the resume.
 */
package com.prilato.xiangxue.show;

import static com.prilato.xiangxue.show.Show.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.ServerStandIn;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.account.Login;
import com.prilato.xiangxue.ui.activity.MainActivity;
import com.prilato.xiangxue.ui.activity.PhotoAndTextActivity;
import com.prilato.xiangxue.ui.activity.WordContentActivity;
import com.prilato.xiangxue.ui.more.RechargeActivity;
import com.prilato.xiangxue.ui.more.ShowPaymentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** Buying a paid 大家秀 item: a new account has no coins and WeChat pays nothing here. */
@RunWith(RobolectricTestRunner.class)
public class ShowBuyTest {

    /** Item 8 (image-text, 1.00 元, one trial row of two) as a reader who hasn't bought it sees it. */
    private static PhotoAndTextActivity lockedItem() throws Exception {
        // Reaches item 8 through the image-text tab of the 大家秀 list, then waits for its title
        // before checking the locked layout.
        PhotoAndTextActivity item = Show.start(Show.open(Show.main(), Show.IMAGETEXT, 8));
        Waits.until("the paid item", () -> "一图看懂报销流程".equals(text(item, R.id.titleTv)));
        // While unbought, only the trial row is laid out, and after purchase the same layout holds
        // two rows.
        assertEquals(1, ((LinearLayout) item.findViewById(R.id.contentLayout)).getChildCount());
        assertEquals(View.VISIBLE, item.findViewById(R.id.bottom_buy_Layout).getVisibility());
        assertEquals("1.00", text(item, R.id.priceTv));
        return item;
    }

    @Test
    public void tooFewCoinsOfferARechargeAndWechatEndsUnpaidSoTheItemStaysLocked() throws Exception {
        Login.newAccount("123456");
        PhotoAndTextActivity item = lockedItem();
        item.findViewById(R.id.buyBtn).performClick();
        Intent toPay = Show.next(item, ShowPaymentActivity.class);
        // The payment intent carries item id 8.
        assertEquals(8, toPay.getIntExtra("id", -1));
        ShowPaymentActivity pay = Show.start(toPay);
        // 1.00 元 shows as 10.00 coins, and the new account's balance is 0.00.
        Waits.until("the coin price and balance", () -> text(pay, R.id.priceTv).equals("1.00元(10.00)学币")
                && text(pay, R.id.balanceTv).equals("余额：0.00学币"));
        assertEquals("类型:图片配文", text(pay, R.id.typeTv));

        // Choosing coins (learnLayout) with a zero balance relabels paymentBtn as 充值. Clicking it
        // shows the 余额不足 toast and the offer dialog.
        pay.findViewById(R.id.learnLayout).performClick();
        assertEquals("充值", ((TextView) pay.findViewById(R.id.paymentBtn)).getText().toString());
        pay.findViewById(R.id.paymentBtn).performClick();
        Waits.until("the recharge offer", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        android.support.v7.app.AlertDialog offer = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting the offer starts RechargeActivity from the payment screen.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waits.until("the answer to the offer", () -> !offer.isShowing());
        Show.next(pay, RechargeActivity.class);

        // Switching to WeChat and paying ends in the version toast, and the payment screen stays
        // open.
        pay.findViewById(R.id.weixinLayout).performClick();
        pay.findViewById(R.id.paymentBtn).performClick();
        Waits.until("WeChat's answer", () -> "当前微信版本太低，无法支付...".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());

        // Reopening item 8 from the start runs lockedItem's checks again, which confirms nothing
        // was bought.
        lockedItem();
    }

    @Test
    public void aPaidArticleShowsItsTrialAndItsPagesBuyButtonOpensThePayment() throws Exception {
        Login.newAccount("123456");
        // The trial is read from the fetched page. It has the trial sentence and no "……".
        WordContentActivity article = Show.start(Show.open(Show.main(), Show.ARTICLE, 2));
        String page = Show.page(article);
        assertTrue(page, page.contains("周报写三件事") && !page.contains("……"));
        // The page's buyBtn event, sent through the bridge, starts payment with id 2 and the price
        // as the string "2.00".
        Show.tap(article, page, "buyBtn");
        Intent toPay = Show.next(article, ShowPaymentActivity.class);
        assertEquals(2, toPay.getIntExtra("id", -1));
        assertEquals("2.00", toPay.getStringExtra("price"));
        ShowPaymentActivity pay = Show.start(toPay);
        assertEquals("商品名：如何写一份好周报", text(pay, R.id.tradeNameTv));
        assertEquals("类型:图文混排", text(pay, R.id.typeTv));
    }

    @Test
    public void eachPaidKindOpensThePaymentUnderItsOwnType() throws Exception {
        Login.newAccount("123456");
        MainActivity main = Show.main();
        // Each entry pairs a tab, a paid item on it and the expected type text, and a single
        // MainActivity serves all three opens.
        Object[][] kinds = {{Show.IMAGEAUDIO, 10, "类型:图片配音"}, {Show.AUDIO, 4, "类型:音频"}, {Show.VIDEO, 6, "类型:视频"}};
        for (Object[] kind : kinds) {
            Activity item = Show.start(Show.open(main, (Integer) kind[0], (Integer) kind[1]));
            // Any non-empty title means the item has loaded.
            Waits.until("the item", () -> !text(item, R.id.titleTv).isEmpty());
            item.findViewById(R.id.buyBtn).performClick();
            ShowPaymentActivity pay = Show.start(Show.next(item, ShowPaymentActivity.class));
            assertEquals(kind[2], text(pay, R.id.typeTv));
        }
    }

    /** WeChat Pay's notice that the last recharge of mobile is paid: the tests' own path (src/test/server). */
    private static void weChatPaysTheLastRecharge(String mobile) throws Exception {
        // POSTs mobile as a form body. A reply code of 1000 confirms that the account's last
        // recharge is now marked paid.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + ServerStandIn.host() + "/test/wechat_paid").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("mobile=" + mobile).getBytes("UTF-8"));
        }
        assertEquals(1000, new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getInt("code"));
    }

    @Test
    public void coinsRechargedFromTheOfferBuyTheItemAndUnlockIt() throws Exception {
        String mobile = Login.newAccount("123456");
        PhotoAndTextActivity item = lockedItem();
        item.findViewById(R.id.buyBtn).performClick();
        Intent toPay = Show.next(item, ShowPaymentActivity.class);
        // The screen is built by hand rather than with Show.start, so its controller stays
        // available for pause and resume.
        ActivityController<ShowPaymentActivity> payScreen = Robolectric.buildActivity(ShowPaymentActivity.class, toPay).setup();
        ShowPaymentActivity pay = payScreen.get();
        pay.findViewById(R.id.learnLayout).performClick();
        pay.findViewById(R.id.paymentBtn).performClick();
        Waits.until("the recharge offer", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the recharge intent is queued. peek leaves that intent for Show.next below.
        Waits.until("the answer to the offer", () -> Shadows.shadowOf(pay).peekNextStartedActivity() != null);
        // Pausing before the recharge means the later resume is what the new balance follows.
        payScreen.pause();

        RechargeActivity recharge = Show.start(Show.next(pay, RechargeActivity.class));
        GridView tiles = (GridView) recharge.findViewById(R.id.countGV);
        // Picks the second tile (position 1).
        tiles.performItemClick(null, 1, 1);
        recharge.findViewById(R.id.payBtn).performClick();
        // WeChat leaves the recharge unpaid, and then the test marks it paid on the server.
        Waits.until("WeChat's answer", () -> "当前微信版本太低，无法支付...".equals(ShadowToast.getTextOfLatestToast()));
        weChatPaysTheLastRecharge(mobile);

        payScreen.resume();
        // A balance of 18.00 shows the second tile's recharge arrived, and the button now reads
        // 购买.
        Waits.until("the new balance", () -> text(pay, R.id.balanceTv).equals("余额：18.00学币"));
        assertEquals("购买", ((TextView) pay.findViewById(R.id.paymentBtn)).getText().toString());
        // Buying with coins finishes the payment screen with the 支付成功 toast.
        pay.findViewById(R.id.paymentBtn).performClick();
        Waits.until("the purchase", pay::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // Hands the payment screen's result code back to the item as Android would when pay
        // finishes. The item then shows both rows and hides its buy bar.
        Shadows.shadowOf(item).receiveResult(toPay, Shadows.shadowOf(pay).getResultCode(), null);
        LinearLayout content = (LinearLayout) item.findViewById(R.id.contentLayout);
        Waits.until("the whole item", () -> content.getChildCount() == 2);
        assertEquals(View.GONE, item.findViewById(R.id.bottom_buy_Layout).getVisibility());
    }
}
