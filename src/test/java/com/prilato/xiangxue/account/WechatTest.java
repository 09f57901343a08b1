/*
 * Tests WeChat login and binding. Robolectric has no WeChat app, so the first test checks the
 * refusal toast on both the login and settings screens. The second test enters the flow after
 * WeChat's answers by calling LoginActivity's private wechatLogin through reflection. An unknown
 * openid leads to BindingActivity, which binds a number with an SMS code and logs in. A second
 * call with the same openid then logs straight in, and the test checks the push alias, the tags
 * and the Settings binding row. pushTags reads the push library's tags by reflection and is shared
 * with SettingsTest.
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
import com.prilato.xiangxue.ui.activity.BindingActivity;
import com.prilato.xiangxue.ui.activity.LoginActivity;
import com.prilato.xiangxue.ui.activity.SettingActivity;
import com.prilato.xiangxue.util.SaveUtil;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class WechatTest {

    /**
     * WeChat's own answers (the auth code, then its access token and user info API) can't be had
     * here: the login goes on from the step that the user info answer hands on to, WECHAT_LOGIN.
     */
    private static void weChatAnswered(LoginActivity login, String openid) throws Exception {
        // The method is looked up by its exact parameter list, so any change to that signature
        // makes getDeclaredMethod throw NoSuchMethodException.
        Method m = LoginActivity.class.getDeclaredMethod("wechatLogin", String.class, String.class, String.class, String.class, int.class);
        m.setAccessible(true);
        // Passes the openid, a union id built from it, the nickname later shown in Settings, an
        // empty string and 1.
        m.invoke(login, openid, "union-" + openid, "微信昵称", "", 1);
    }

    @SuppressWarnings("unchecked")
    static Set<String> pushTags() throws Exception {
        // Reads JPushInterface's static tags field, which is why get receives null as its target.
        Field f = JPushInterface.class.getDeclaredField("tags");
        f.setAccessible(true);
        synchronized (JPushInterface.class) {
            // Copies the set while holding the class lock, so callers compare a snapshot that
            // later changes to the field do not touch.
            return new HashSet<>((Set<String>) f.get(null));
        }
    }

    @Test
    public void theWeChatSdkAnswersThatNoWeChatAppIsInstalled() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Under Robolectric no WeChat app is installed, so the click shows a toast and the login
        // stays open.
        login.findViewById(R.id.wxSwitch).performClick();
        assertEquals("请先下载微信app", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.bindWxLayout).performClick();
        assertEquals("请先下载微信app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnboundWeChatAccountBindsANumberThenLogsInWithPushAliasAndTags() throws Exception {
        ServerStandIn.ensureRunning();
        Login.tinkerOnThisTestsApplication();
        Context app = RuntimeEnvironment.getApplication();
        // nanoTime makes an openid the server has not seen, so it is unbound and the binding
        // screen comes first.
        String openid = "openid-" + System.nanoTime();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        weChatAnswered(login, openid);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // A lambda may only capture effectively final locals, so the one-element array carries the
        // started intent out of the wait.
        Waits.until("binding screen", () -> (started[0] = shadowOf(login).getNextStartedActivityForResult()) != null);
        assertEquals(BindingActivity.class.getName(), started[0].intent.getComponent().getClassName());

        BindingActivity binding = Robolectric.buildActivity(BindingActivity.class, started[0].intent).setup().get();
        ((EditText) binding.findViewById(R.id.userName_et)).setText("13800000003");
        binding.findViewById(R.id.sendSms).performClick();
        Waits.until("SMS code", () -> !ServerStandIn.smsCode("13800000003").isEmpty());
        ((EditText) binding.findViewById(R.id.smsPassword)).setText(ServerStandIn.smsCode("13800000003"));
        binding.findViewById(R.id.enterBtn).performClick();
        Waits.until("binding", binding::isFinishing);
        Login.endCountdown(binding);
        assertEquals(Activity.RESULT_OK, shadowOf(binding).getResultCode());
        assertEquals("3", SaveUtil.getString(app, "login_msg", "userId", ""));
        String boundToken = SaveUtil.getString(app, "login_msg", "token", "");
        assertFalse(boundToken.isEmpty());
        // Handing RESULT_OK back finishes the login screen, as a completed login would.
        shadowOf(login).receiveResult(started[0].intent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());

        // The next WeChat login of the bound account logs straight in, with the push alias and tags.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        weChatAnswered(again, openid);
        Waits.until("WeChat login", again::isFinishing);
        // The second login issues a new token, so the saved one must differ from the one saved by
        // binding.
        assertFalse(boundToken.equals(SaveUtil.getString(app, "login_msg", "token", "")));
        Waits.until("push alias and tags", () -> "xiangxue3".equals(LoginTest.jpush("alias"))
                && pushTags().equals(new HashSet<>(Arrays.asList("class21", "organize1"))));

        // Settings shows the binding from CHECK_BIND.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView wx = (TextView) setting.findViewById(R.id.wxTv);
        // wxTv is expected to show the nickname that was passed to wechatLogin.
        Waits.until("WeChat binding shown", () -> "微信昵称".equals(wx.getText().toString()));
    }
}
