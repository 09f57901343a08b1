/*
 * Binds a bank card for a new account. The way in is the More tab's wallet, then withdrawals, then
 * the unbound card row. pick() fills the bank, province, city and branch through TextListActivity
 * and returns each choice as that activity's result. The form checks holder name, card number,
 * bank and branch in that order. The city needs a province first, and the branch needs a bank and
 * then a city. A new province clears the chosen city and branch. After binding, a new withdrawals
 * screen built from the same intent shows the bank and the full card number.
 */
package com.prilato.xiangxue.order;

import static com.prilato.xiangxue.order.Orders.follow;
import static com.prilato.xiangxue.order.Orders.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.account.Login;
import com.prilato.xiangxue.bean.AddressBean;
import com.prilato.xiangxue.ui.activity.BindBankCardActivity;
import com.prilato.xiangxue.ui.activity.EverybodyShowBalanceActivity;
import com.prilato.xiangxue.ui.activity.TextListActivity;
import com.prilato.xiangxue.ui.activity.WithdrawalsActivity;
import com.prilato.xiangxue.ui.adapter.TextListAdapter;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Binding a bank card (BindBankCardActivity, with TextListActivity picking the bank, province,
 * city and branch). Seed: banks 中国工商银行, 中国建设银行, 招商银行; 北京市 › 海淀区 has a 中国工商银行 branch.
 */
@RunWith(RobolectricTestRunner.class)
public class BankCardTest {

    /**
     * Hands every screen opened through Orders to Orders.closeAll after each test.
     */
    @After
    public void close() {
        Orders.closeAll();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a row of the form, then the named row of the list it opens, and hands the choice back. */
    private static void pick(BindBankCardActivity form, int rowId, String name) throws Exception {
        // The form starts the picker for result; the request is taken here so that the picker's
        // answer can be fed back under the same intent.
        form.findViewById(rowId).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
        TextListActivity choices = start(Orders.next(TextListActivity.class));
        ListView list = (ListView) choices.findViewById(R.id.listView);
        Orders.rows(list, 1);
        List<AddressBean.ListBean> rows = ((TextListAdapter) list.getAdapter()).getData();
        // Each row whose region name equals name is tapped. A tap that matches finishes the
        // picker, so an absent name leaves it open and the assertion reports the name.
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getRegion_name().equals(name)) {
                Orders.tapRow(list, i);
            }
        }
        assertTrue(name + " not in the list", choices.isFinishing());
        // The picker's own result code and intent are handed back to the form, as if the picker
        // had returned.
        shadowOf(form).receiveResult(asked.intent, shadowOf(choices).getResultCode(), shadowOf(choices).getResultIntent());
    }

    @Test
    public void aCardIsBoundThroughThePickersAndWithdrawalsThenShowIt() throws Exception {
        Login.newAccount("abc123");
        EverybodyShowBalanceActivity wallet = Orders.fromMoreTab(R.id.showTv, EverybodyShowBalanceActivity.class);
        // The wallet is used only once its balance text is non-empty.
        Waits.until("the wallet", () -> !text(wallet, R.id.balanceTv).isEmpty());
        wallet.findViewById(R.id.rechargeBtn).performClick();
        WithdrawalsActivity withdraw = follow(WithdrawalsActivity.class);
        withdraw.findViewById(R.id.noBindLayout).performClick();
        BindBankCardActivity form = follow(BindBankCardActivity.class);

        // The picks run in dependency order: the branch list needs the bank and the city, and the
        // city needs the province.
        pick(form, R.id.resetBankLayout, "中国工商银行");
        pick(form, R.id.provinceNameLayout, "北京市");
        pick(form, R.id.cityNameLayout, "海淀区");
        pick(form, R.id.bankNameLayout, "中国工商银行北京中关村支行");
        assertEquals("中国工商银行北京中关村支行", text(form, R.id.smallBankNameTv));
        ((EditText) form.findViewById(R.id.userNameTv)).setText("李雷");
        ((EditText) form.findViewById(R.id.inputBankCardEt)).setText("6222021234567890");
        form.findViewById(R.id.enterBtn).performClick();
        // A successful binding finishes the form with a toast and RESULT_OK.
        Waits.until("the binding", form::isFinishing);
        assertEquals("绑定成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // A fresh withdrawals screen from the same intent must show the bound card layout, with
        // the bank type and the full card number.
        WithdrawalsActivity again = start(withdraw.getIntent());
        Waits.until("the card", () -> again.findViewById(R.id.hasBindLayout).getVisibility() == View.VISIBLE);
        assertEquals("中国工商银行", text(again, R.id.bankTypeTv));
        assertEquals("6222021234567890", text(again, R.id.bankCardTv));
    }

    @Test
    public void theFormChecksEachFieldInTurnAndANewProvinceClearsCityAndBranch() throws Exception {
        Login.newAccount("abc123");
        BindBankCardActivity form = start(BindBankCardActivity.class);
        View send = form.findViewById(R.id.enterBtn);
        // Each send is refused with the first missing field's toast: holder name, then card
        // number, then bank.
        send.performClick();
        assertEquals("请填入持卡人姓名！", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.userNameTv)).setText("李雷");
        send.performClick();
        assertEquals("请填入银行卡号！", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.inputBankCardEt)).setText("6222021234567890");
        send.performClick();
        assertEquals("请选择所属银行！", ShadowToast.getTextOfLatestToast());

        // The city row refuses without a province. The branch row refuses without a bank, then,
        // once a bank is chosen, without a city.
        form.findViewById(R.id.cityNameLayout).performClick();
        assertEquals("请先选中省份!", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.bankNameLayout).performClick();
        assertEquals("请先选这所属银行！", ShadowToast.getTextOfLatestToast());
        pick(form, R.id.resetBankLayout, "中国工商银行");
        form.findViewById(R.id.bankNameLayout).performClick();
        assertEquals("请先选择要查询的城市！", ShadowToast.getTextOfLatestToast());
        pick(form, R.id.provinceNameLayout, "北京市");
        pick(form, R.id.cityNameLayout, "海淀区");
        // With bank, province and city set, the send still asks for a branch.
        send.performClick();
        assertEquals("请选择所属支行！", ShadowToast.getTextOfLatestToast());

        pick(form, R.id.bankNameLayout, "中国工商银行北京中关村支行");
        // Choosing 上海市 after a full pick empties the city and branch texts, so the next send asks
        // for a branch again and the form stays open.
        pick(form, R.id.provinceNameLayout, "上海市");
        assertEquals("", text(form, R.id.cityNameTv));
        assertEquals("", text(form, R.id.smallBankNameTv));
        send.performClick();
        assertEquals("请选择所属支行！", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }
}
