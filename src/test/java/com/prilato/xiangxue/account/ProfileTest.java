/*
 * Drives the profile editor end to end under Robolectric. A fresh account opens its profile from
 * the main screen and edits each text row through EditDataActivity. It then picks sex and birthday
 * from popups and two places from AddressActivity, and reopens the profile to check that every
 * value comes back. The helpers chain screens by hand: a click records an intent on the shadow
 * activity, the next screen is built from that intent, and results are passed back with
 * receiveResult, while Waits.until polls for the asynchronous loads and saves. Two smaller tests
 * cover a refused nickname and EditDataActivity's length caps.
 */
package com.prilato.xiangxue.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.ui.activity.MainActivity;
import com.prilato.xiangxue.ui.activity.ResetUserInforActivity;
import com.prilato.xiangxue.ui.more.AddressActivity;
import com.prilato.xiangxue.ui.more.EditDataActivity;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.weight.ProvinceItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Reads a TextView's current text; the lambdas given to Waits.until call it on each poll, so
     * they see updates made after the wait began.
     */
    private static String text(ResetUserInforActivity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    /** The profile screen as the More tab opens it, once GET_USER_INFOR has filled it. */
    static ResetUserInforActivity openProfile(MainActivity main, String mobile) throws Exception {
        // On a logged-in main screen the head is expected to start the profile; the assert below
        // fails if another screen, such as the login, was started instead.
        main.findViewById(R.id.userHeadIv).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ResetUserInforActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, which is what fires the
        // profile's load.
        ResetUserInforActivity profile = Robolectric.buildActivity(ResetUserInforActivity.class, intent).setup().get();
        // Polls the saved login_msg mobile until it matches the account; reading the rows before
        // the load answer is stored would see empty text.
        Waits.until("profile loaded", () -> mobile.equals(SaveUtil.getString(profile, "login_msg", "mobile", "")));
        return profile;
    }

    /** Opens EditDataActivity from a row, types the text and saves; the result goes back to the profile. */
    private static void edit(ResetUserInforActivity profile, int row, String value) {
        profile.findViewById(row).performClick();
        // The row starts EditDataActivity for a result, and the recorded intent is needed again so
        // receiveResult can match the request.
        ShadowActivity.IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
        EditDataActivity edit = Robolectric.buildActivity(EditDataActivity.class, started.intent).setup().get();
        ((EditText) edit.findViewById(R.id.inputEt)).setText(value);
        edit.findViewById(R.id.saveTv).performClick();
        // Robolectric does not deliver results between activities built by hand, so the editor's
        // result code and intent are handed to the profile here.
        shadowOf(profile).receiveResult(started.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    private static View popup(int id) {
        // The sex and birthday choosers are PopupWindows, so the view is looked up in the most
        // recently shown window; calling this before the row is clicked would search an older
        // window or none.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return window.getContentView().findViewById(id);
    }

    /** Picks province and city on AddressActivity, opened from a row. */
    private static void chooseCity(ResetUserInforActivity profile, int row, int province, int city) throws Exception {
        profile.findViewById(row).performClick();
        // AddressActivity is started without a result and nothing is handed back here, so callers
        // wait on the row text instead.
        AddressActivity address = Robolectric.buildActivity(AddressActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        LinearLayout provinces = (LinearLayout) address.findViewById(R.id.addressLayout);
        // Expects exactly four provinces, and below two cities once a province is expanded; the
        // indexes passed in must fall in those ranges.
        Waits.until("provinces", () -> provinces.getChildCount() == 4);
        ProvinceItemView item = (ProvinceItemView) provinces.getChildAt(province);
        item.findViewById(R.id.provinceLayout).performClick();
        LinearLayout cities = (LinearLayout) item.findViewById(R.id.cityListLayout);
        Waits.until("cities", () -> cities.getChildCount() == 2);
        cities.getChildAt(city).performClick();
        // Picking a city finishes the address screen at once, before any wait.
        assertTrue(address.isFinishing());
    }

    @Test
    public void profileEditsAreShownAndComeBackOnTheNextLoad() throws Exception {
        String mobile = Login.newAccount("abc123");
        MainActivity main = Login.startApp();
        ResetUserInforActivity profile = openProfile(main, mobile);
        // substring(7) keeps the mobile from index 7 on, which is the last four digits of an
        // 11-digit number, so each new account gets its own nickname and is not refused as taken.
        String nickname = "昵" + mobile.substring(7);
        // Each pair is the row to click and the TextView that shows its value; values holds the
        // text for the same index.
        int[][] rows = {{R.id.nikNameLayout, R.id.nikNameTv}, {R.id.autographLayout, R.id.autographTv},
                {R.id.companyLayout, R.id.companyTV}, {R.id.jobLayout, R.id.jobTv}};
        String[] values = {nickname, "每天进步一点", "享学科技", "讲师"};
        for (int i = 0; i < rows.length; i++) {
            edit(profile, rows[i][0], values[i]);
            int shown = rows[i][1];
            String value = values[i];
            // Each save is awaited before the next edit starts, so the following edit reads the
            // next started activity of its own row.
            Waits.until("edited " + value, () -> value.equals(text(profile, shown)));
        }
        profile.findViewById(R.id.sexLayout).performClick();
        popup(R.id.girlTv).performClick();
        Waits.until("sex", () -> "女".equals(text(profile, R.id.sexTv)));
        profile.findViewById(R.id.birthLayout).performClick();
        ((DatePicker) popup(R.id.datePicker)).updateDate(1990, 4, 1);
        popup(R.id.enterTv).performClick();
        Waits.until("birthday", () -> "1990-05-01".equals(text(profile, R.id.birthTv)));
        // Province 0 with city 1 gives the birthplace, and province 2 with city 1 the domicile;
        // both are awaited as the texts below.
        chooseCity(profile, R.id.homeplaceLayout, 0, 1);
        Waits.until("birthplace", () -> "北京市 海淀区".equals(text(profile, R.id.homeplaceTv)));
        chooseCity(profile, R.id.residenceLayout, 2, 1);
        Waits.until("domicile", () -> "广东省 深圳市".equals(text(profile, R.id.residenceTv)));
        // Finishing drops this screen, so the second openProfile builds a new one whose rows come
        // from a fresh load.
        profile.finish();

        ResetUserInforActivity again = openProfile(main, mobile);
        // Once the nickname shows, the remaining rows are asserted without waiting, on the
        // expectation that the same load fills them.
        Waits.until("reloaded", () -> nickname.equals(text(again, R.id.nikNameTv)));
        assertEquals("每天进步一点", text(again, R.id.autographTv));
        assertEquals("享学科技", text(again, R.id.companyTV));
        assertEquals("讲师", text(again, R.id.jobTv));
        assertEquals("女", text(again, R.id.sexTv));
        assertEquals("1990-05-01", text(again, R.id.birthTv));
        assertEquals("北京市 海淀区", text(again, R.id.homeplaceTv));
        assertEquals("广东省 深圳市", text(again, R.id.residenceTv));
    }

    @Test
    public void aTakenNicknameIsRefused() throws Exception {
        String mobile = Login.newAccount("abc123");
        ResetUserInforActivity profile = openProfile(Login.startApp(), mobile);
        // The save is expected to be refused with a toast because this nickname is taken.
        edit(profile, R.id.nikNameLayout, "享学编辑部");
        Waits.until("refusal", () -> "该用户名已被使用！".equals(ShadowToast.getTextOfLatestToast()));
        // A brand-new account's nickname is empty, so after the refusal the row must still be
        // empty.
        assertEquals("", text(profile, R.id.nikNameTv));
    }

    @Test
    public void editDataCapsEachFieldsLength() throws Exception {
        // Each pair is the type extra given to EditDataActivity and the most characters its input
        // keeps.
        int[][] caps = {{1, 10}, {2, 100}, {3, 50}, {4, 50}};
        StringBuilder longText = new StringBuilder();
        // 120 characters exceed every cap in the table, the largest of which is 100.
        for (int i = 0; i < 120; i++) {
            longText.append('字');
        }
        for (int[] cap : caps) {
            Intent intent = new Intent().putExtra("type", cap[0]).putExtra("content", longText.toString());
            EditDataActivity edit = Robolectric.buildActivity(EditDataActivity.class, intent).setup().get();
            EditText input = (EditText) edit.findViewById(R.id.inputEt);
            // The cap must hold both for prefilled text from the content extra and for text set
            // later; for example, type 2 trims 120 characters to 100 either way.
            assertEquals(cap[1], input.getText().length());
            input.setText(longText);
            assertEquals(cap[1], input.getText().length());
        }
    }
}
