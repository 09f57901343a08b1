/*
 * Covers ResetPasswordActivity reached in two ways, from the login screen's reset button and from
 * settings, each told apart by the screen's title. A new account is registered with one password,
 * and the password is then changed with an SMS code read back from the server. The new password
 * must log in and the old one must be refused. A number with no account is refused, gets no code,
 * and can be sent again at once.
 */
package com.prilato.xiangxue.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.ServerStandIn;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.ui.activity.LoginActivity;
import com.prilato.xiangxue.ui.activity.ResetPasswordActivity;
import com.prilato.xiangxue.ui.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    /** Sets a new password on the screen the caller opened, with the SMS code sent to the number. */
    private static void change(Intent opened, String title, String mobile, String password) throws Exception {
        // The same screen serves both entries, and the title that the caller expects tells which
        // entry opened it.
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, opened).setup().get();
        assertEquals(title, ((TextView) reset.findViewById(R.id.titleTv)).getText().toString());
        ((EditText) reset.findViewById(R.id.userName_et)).setText(mobile);
        reset.findViewById(R.id.sendSms).performClick();
        // The code is read from the server's SMS record once the send request has gone through.
        Waits.until("SMS code", () -> !ServerStandIn.smsCode(mobile).isEmpty());
        ((EditText) reset.findViewById(R.id.smsPassword)).setText(ServerStandIn.smsCode(mobile));
        ((EditText) reset.findViewById(R.id.password1)).setText(password);
        ((EditText) reset.findViewById(R.id.password2)).setText(password);
        reset.findViewById(R.id.enterBtn).performClick();
        // Finishing marks the server's acceptance, and only then is the countdown that sendSms
        // started cancelled.
        Waits.until("password changed", reset::isFinishing);
        Login.endCountdown(reset);
    }

    @Test
    public void resetFromTheLoginScreenThenTheNewPasswordLogsInAndTheOldIsRefused() throws Exception {
        // Each test registers its own number, so changing a password touches neither the seed
        // accounts nor other tests.
        String mobile = Login.newAccount("first1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.reSetBtn).performClick();
        change(shadowOf(login).getNextStartedActivity(), "忘记密码", mobile, "second2");

        // Login.as throws unless the new password yields a new token.
        Login.as(mobile, "second2");
        LoginActivity old = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) old.findViewById(R.id.userName)).setText(mobile);
        ((EditText) old.findViewById(R.id.password)).setText("first1");
        old.findViewById(R.id.loginBtn).performClick();
        Waits.until("old password refused", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login leaves the screen open.
        assertFalse(old.isFinishing());
    }

    @Test
    public void changeFromSettings() throws Exception {
        String mobile = Login.newAccount("first1");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.resetPasswordLayout).performClick();
        change(shadowOf(setting).getNextStartedActivity(), "修改密码", mobile, "third3");
        // The changed password must log in; Login.as throws if no new token results.
        Login.as(mobile, "third3");
    }

    @Test
    public void anUnregisteredNumberGetsNoCode() throws Exception {
        // No account is registered in this test, so the server has to be started here directly.
        ServerStandIn.ensureRunning();
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        // newMobile gives a number that no account has yet.
        String mobile = Login.newMobile();
        ((EditText) reset.findViewById(R.id.userName_et)).setText(mobile);
        reset.findViewById(R.id.sendSms).performClick();
        Waits.until("refusal", () -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        // The server recorded no code for this number, so the SMS query returns an empty answer.
        assertEquals("", ServerStandIn.smsCode(mobile));
        // The refusal ends the countdown: the number can be corrected and sent again at once.
        reset.findViewById(R.id.sendSms).performClick();
        // Any other toast passes; only the repeated-tap warning would show that the countdown was
        // still running.
        assertNotEquals("请不用重复点击！", ShadowToast.getTextOfLatestToast());
    }
}
