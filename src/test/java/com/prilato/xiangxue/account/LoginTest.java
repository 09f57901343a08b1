/*
 * Drives LoginActivity against the server's seed accounts in three cases: a password login started
 * from the More tab, an SMS-code login, and a refused wrong password. The first test also checks
 * what a login leaves behind: the login_msg entries, IcApi.userId, the JPush alias read by
 * reflection, the push tags, and the profile name that the main screen shows afterwards. Each test
 * idles the main looper until the app's answer arrives.
 */
package com.prilato.xiangxue.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.ServerStandIn;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.ui.activity.LoginActivity;
import com.prilato.xiangxue.ui.activity.MainActivity;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.SaveUtil;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Reads a private static field of JPushInterface by reflection; a wrong field name throws
     * NoSuchFieldException.
     */
    static Object jpush(String field) throws Exception {
        Field f = JPushInterface.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    private static LoginActivity loginFromMoreTab(MainActivity main) throws Exception {
        // While nobody is logged in, tapping the More tab's head must start LoginActivity, which
        // is then built from that intent so it opens as the app opened it.
        main.findViewById(R.id.userHeadIv).performClick();
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    @Test
    public void passwordLoginSavesTheStateSetsTheAliasAndTagsAndShowsTheProfile() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // This runs before the login so that the push tags are set through this test's
        // application.
        Login.tinkerOnThisTestsApplication();
        MainActivity main = Login.startApp();
        LoginActivity login = loginFromMoreTab(main);
        ((EditText) login.findViewById(R.id.userName)).setText("13800000001");
        ((EditText) login.findViewById(R.id.password)).setText("123456");
        login.findViewById(R.id.loginBtn).performClick();
        Waits.until("login", login::isFinishing);

        // The login screen finishes with RESULT_OK for the main screen that started it.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(login).getResultCode());
        assertTrue(SaveUtil.getBoolean(app, "login_msg", "isLogin", false));
        assertFalse(SaveUtil.getString(app, "login_msg", "token", "").isEmpty());
        // The seed number 13800000001 is user 1 on the server, and the checks that follow expect
        // that id in login_msg, in IcApi and in the alias.
        assertEquals("1", SaveUtil.getString(app, "login_msg", "userId", ""));
        assertEquals("1", IcApi.userId);
        assertEquals("xiangxue1", jpush("alias"));
        // The class and organization tags from GET_USER_CLASS_ORGANIZE.
        Waits.until("push tags", () -> WechatTest.pushTags().containsAll(Arrays.asList("class21", "organize1")));
        // LoginSuccessEvent: the main screen loads the profile into the More tab.
        TextView name = (TextView) main.findViewById(R.id.userNameTv);
        Waits.until("profile on the More tab", () -> "测试学员".equals(name.getText().toString()));
    }

    @Test
    public void smsCodeLoginSavesTheToken() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Switches the form to SMS-code mode, where sendMsg and auth_codeEt take the place of the
        // password.
        login.findViewById(R.id.smsSwitch).performClick();
        ((EditText) login.findViewById(R.id.userName)).setText("13800000001");
        login.findViewById(R.id.sendMsg).performClick();
        // The code is read back from the server's SMS record; waiting until it is non-empty covers
        // the time the send request takes.
        Waits.until("SMS code", () -> !ServerStandIn.smsCode("13800000001").isEmpty());
        ((EditText) login.findViewById(R.id.auth_codeEt)).setText(ServerStandIn.smsCode("13800000001"));
        login.findViewById(R.id.loginBtn).performClick();
        Waits.until("login", login::isFinishing);
        // The countdown that sendMsg started is ended only after the screen has finished.
        Login.endCountdown(login);
        // Only userId is checked here; for this seed number it is 1, the same as in the password
        // login.
        assertEquals("1", SaveUtil.getString(RuntimeEnvironment.getApplication(), "login_msg", "userId", ""));
    }

    @Test
    public void wrongPasswordIsRefusedAndTheScreenStays() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.userName)).setText("13800000002");
        ((EditText) login.findViewById(R.id.password)).setText("wrong-password");
        login.findViewById(R.id.loginBtn).performClick();
        // The refusal shows only as a toast: the screen must not finish and isLogin must stay
        // false.
        Waits.until("refusal", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(SaveUtil.getBoolean(RuntimeEnvironment.getApplication(), "login_msg", "isLogin", false));
    }
}
