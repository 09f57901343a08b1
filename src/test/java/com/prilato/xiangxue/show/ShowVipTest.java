/*
 * Walks a new account through the VIP renew screen reached from the create button. The test covers
 * the monthly and yearly prices, the service agreement that must be accepted before paying, and a
 * WeChat payment that ends without making the account VIP. answerAgreement opens the agreement
 * page, fires one of its button events and passes the page's result back to renew, whose agreement
 * radio button then reflects the answer. Afterwards the wallet still offers to open VIP and starts
 * renew without an end time.
 */
package com.prilato.xiangxue.show;

import static com.prilato.xiangxue.show.Show.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.account.Login;
import com.prilato.xiangxue.ui.activity.EverybodyShowBalanceActivity;
import com.prilato.xiangxue.ui.activity.MainActivity;
import com.prilato.xiangxue.ui.activity.RenewActivity;
import com.prilato.xiangxue.ui.more.LoadH5Activity;
import com.prilato.xiangxue.util.IcApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** VIP for 大家秀 authors (RenewActivity): WeChat pays nothing here, so no account becomes VIP. */
@RunWith(RobolectricTestRunner.class)
public class ShowVipTest {

    /** Opens the agreement from renew, taps the page's button event, and hands its answer back. */
    private static void answerAgreement(RenewActivity renew, String event) throws Exception {
        renew.findViewById(R.id.showAgreementTv).performClick();
        Intent toAgreement = Show.next(renew, LoadH5Activity.class);
        // The agreement page's path is the H5 base plus /index/service.
        assertEquals(IcApi.H5_URL2 + "/index/service", toAgreement.getStringExtra("path"));
        LoadH5Activity agreement = Show.start(toAgreement);
        String page = Show.page(agreement);
        assertTrue(page, page.contains("大家秀会员服务协议"));
        // Firing the event through the page runs the same path as the page's own button.
        Show.tap(agreement, page, event);
        // Either answer finishes the agreement screen. Its result code and data are then passed to
        // renew through receiveResult, so renew handles the answer.
        assertTrue(agreement.isFinishing());
        Shadows.shadowOf(renew).receiveResult(toAgreement, Shadows.shadowOf(agreement).getResultCode(),
                Shadows.shadowOf(agreement).getResultIntent());
    }

    @Test
    public void theCreateButtonOffersVipWhoseWechatPaymentEndsUnpaid() throws Exception {
        Login.newAccount("123456");
        MainActivity main = Show.main();
        main.findViewById(R.id.createIv).performClick();
        // The create button first asks the server about VIP status, and the wait ends once that
        // reply starts another screen.
        Waits.until("the VIP check", () -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        RenewActivity renew = Show.start(Show.next(main, RenewActivity.class));
        assertEquals("暂未开通会员", text(renew, R.id.endTimeTv));
        // The server's monthly price is 30.00. Tapping add raises the count to 2, which gives
        // 60.00, and choosing the year option sets the count to 1 at 298.00.
        Waits.until("the prices", () -> "30.00元".equals(text(renew, R.id.priceTv)));
        renew.findViewById(R.id.addBtn).performClick();
        assertEquals("2/月", text(renew, R.id.countTv));
        assertEquals("60.00元", text(renew, R.id.priceTv));
        ((RadioButton) renew.findViewById(R.id.yearRb)).setChecked(true);
        assertEquals("1/年", text(renew, R.id.countTv));
        assertEquals("298.00元", text(renew, R.id.priceTv));

        // Paying before agreeing only toasts a request to agree first.
        renew.findViewById(R.id.enterBtn).performClick();
        assertEquals("请先确认并同意人人秀服务协议！", ShadowToast.getTextOfLatestToast());
        // Disagreeing leaves the agreement unchecked, and agreeing afterwards checks it.
        answerAgreement(renew, "disagreebutton");
        assertFalse(((RadioButton) renew.findViewById(R.id.agreementRb)).isChecked());
        answerAgreement(renew, "agreebutton");
        assertTrue(((RadioButton) renew.findViewById(R.id.agreementRb)).isChecked());

        // With the agreement given, paying goes to WeChat. The low-version toast ends the attempt,
        // renew stays open and its result stays canceled.
        renew.findViewById(R.id.enterBtn).performClick();
        Waits.until("WeChat's answer", () -> "当前微信版本太低，无法支付...".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(renew.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(renew).getResultCode());

        main.findViewById(R.id.moreTab).performClick();
        main.findViewById(R.id.showTv).performClick();
        EverybodyShowBalanceActivity wallet = Show.start(Show.next(main, EverybodyShowBalanceActivity.class));
        // The wallet's member entry still offers to open VIP, and the renew screen it starts
        // carries no endTime extra.
        Waits.until("the wallet", () -> "去开通".equals(text(wallet, R.id.changeStateTv)));
        wallet.findViewById(R.id.memberLayout).performClick();
        Intent again = Show.next(wallet, RenewActivity.class);
        assertFalse(again.hasExtra("endTime"));
    }
}
