/*
 * Covers sign-up on RegistActivity against the server that ServerStandIn runs. One test is a full
 * registration reached from the main screen; another covers refusals for a wrong code and for a
 * taken number; a third covers the form checks made before any request. fill and sendCode write
 * straight into the form fields. sendCode then polls the server's record until a code exists for
 * the number and returns it, which is how the tests learn the code a phone would receive. Each
 * test hands its registration screen to Login.endCountdown before leaving it.
 */
package com.prilato.xiangxue.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.ServerStandIn;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.ui.activity.LoginActivity;
import com.prilato.xiangxue.ui.activity.MainActivity;
import com.prilato.xiangxue.ui.activity.RegistActivity;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.SaveUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Sets all four fields at once, so each case replaces every value left by the one before.
     */
    private static void fill(RegistActivity regist, String mobile, String code, String password1, String password2) {
        ((EditText) regist.findViewById(R.id.userName_et)).setText(mobile);
        ((EditText) regist.findViewById(R.id.smsPassword)).setText(code);
        ((EditText) regist.findViewById(R.id.password1)).setText(password1);
        ((EditText) regist.findViewById(R.id.password2)).setText(password2);
    }

    private static String sendCode(RegistActivity regist, String mobile) throws Exception {
        ((EditText) regist.findViewById(R.id.userName_et)).setText(mobile);
        // The code goes to the mobile that is in the field, which is why the field is set first.
        regist.findViewById(R.id.sendSms).performClick();
        // smsCode returns an empty string while no code has been issued for the number, so the
        // poll ends once one exists.
        Waits.until("SMS code", () -> !ServerStandIn.smsCode(mobile).isEmpty());
        return ServerStandIn.smsCode(mobile);
    }

    @Test
    public void registerWithAnSmsCodeLogsTheNewAccountIn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MainActivity main = Login.startApp();
        // With no one logged in, the head opens LoginActivity, and from there registration is
        // started for a result.
        main.findViewById(R.id.userHeadIv).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        login.findViewById(R.id.registerTv).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class, started.intent).setup().get();

        String mobile = Login.newMobile();
        String code = sendCode(regist, mobile);
        fill(regist, mobile, code, "abc123", "abc123");
        regist.findViewById(R.id.registBtn).performClick();
        // A successful registration finishes the screen itself, and that finish is the signal
        // awaited here.
        Waits.until("registration", regist::isFinishing);
        Login.endCountdown(regist);

        assertEquals(Activity.RESULT_OK, shadowOf(regist).getResultCode());
        // Registration also logs in: the flag, token and userId are saved, and IcApi's userId
        // equals the saved one.
        assertTrue(SaveUtil.getBoolean(app, "login_msg", "isLogin", false));
        assertFalse(SaveUtil.getString(app, "login_msg", "token", "").isEmpty());
        assertFalse(IcApi.userId.isEmpty());
        assertEquals(IcApi.userId, SaveUtil.getString(app, "login_msg", "userId", ""));
        // The login screen takes the result as a login: the More tab shows the new account.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        TextView name = (TextView) main.findViewById(R.id.userNameTv);
        // The More tab's name row switches to the mobile once the login's refresh lands.
        Waits.until("the new account on the More tab", () -> mobile.equals(name.getText().toString()));
        // Logging in again with the chosen password shows the account was stored with it.
        Login.as(mobile, "abc123");
    }

    @Test
    public void aWrongCodeAndATakenNumberAreRefused() throws Exception {
        // This test builds RegistActivity directly rather than starting the app, so the server is
        // ensured here.
        ServerStandIn.ensureRunning();
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        String mobile = Login.newMobile();
        String code = sendCode(regist, mobile);
        // Prefixing 9 yields a code that differs from the issued one, so the wrong-code toast is
        // expected and the screen stays open.
        fill(regist, mobile, "9" + code, "abc123", "abc123");
        regist.findViewById(R.id.registBtn).performClick();
        Waits.until("wrong code refused", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(regist.isFinishing());
        Login.endCountdown(regist);

        RegistActivity taken = Robolectric.buildActivity(RegistActivity.class).setup().get();
        ((EditText) taken.findViewById(R.id.userName_et)).setText(Login.SEED_MOBILE);
        taken.findViewById(R.id.sendSms).performClick();
        Waits.until("taken number refused", () -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", ServerStandIn.smsCode(Login.SEED_MOBILE));
        assertFalse(SaveUtil.getBoolean(RuntimeEnvironment.getApplication(), "login_msg", "isLogin", false));
    }

    @Test
    public void theFormIsCheckedBeforeAnythingIsSentAndACodeIsNotResentDuringTheCountdown() throws Exception {
        ServerStandIn.ensureRunning();
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        String mobile = Login.newMobile();
        // Each row holds mobile, code, password, repeat and the expected toast, and each one
        // breaks a single check. For example, the second row has 11 digits but a number the format
        // check rejects.
        String[][] cases = {
                {"", "1234", "abc123", "abc123", "手机号不能为空"},
                {"12345678901", "1234", "abc123", "abc123", "手机号码格式不正确!"},
                {mobile, "", "abc123", "abc123", "验证码不能为空"},
                {mobile, "1234", "abc123", "", "密码不能为空"},
                {mobile, "1234", "abc123", "abc124", "前后密码不一致"},
                {mobile, "1234", "abc12", "abc12", "密码至少要6位"},
        };
        for (String[] c : cases) {
            fill(regist, c[0], c[1], c[2], c[3]);
            regist.findViewById(R.id.registBtn).performClick();
            // No wait is used because these checks are expected to toast on the click itself.
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        // No code was recorded for the mobile, so none of the invalid forms reached the server.
        assertEquals("", ServerStandIn.smsCode(mobile));

        String code = sendCode(regist, mobile);
        // This second send falls inside the countdown that sendCode started.
        regist.findViewById(R.id.sendSms).performClick();
        // Requests go out in order: once this refusal is back, a second send would have been too.
        fill(regist, mobile, "9" + code, "abc123", "abc123");
        regist.findViewById(R.id.registBtn).performClick();
        Waits.until("wrong code refused", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The recorded code is unchanged, so the click during the countdown issued no new code.
        assertEquals(code, ServerStandIn.smsCode(mobile));
        Login.endCountdown(regist);
    }
}
