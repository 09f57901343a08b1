package com.prilato.xiangxue.account;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import com.prilato.xiangxue.LaunchTest;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.ServerStandIn;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.ui.activity.LoginActivity;
import com.prilato.xiangxue.ui.activity.MainActivity;
import com.prilato.xiangxue.ui.activity.RegistActivity;
import com.prilato.xiangxue.util.SaveUtil;
import com.tencent.bugly.beta.tinker.TinkerManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Timer;

/**
 * Logs an account in through LoginActivity's own form (phone and password) and returns when
 * login_msg holds the new token. Seed accounts: 13800000001 and 13800000002, password 123456.
 */
public final class Login {
    public static final String SEED_MOBILE = "13800000001";
    public static final String SEED_PASSWORD = "123456";
    private static int next = (int) (System.nanoTime() % 100000000L);

    private Login() {
    }

    /** The app from its start (the first-run guide already seen), as the launcher opens it. */
    public static MainActivity startApp() throws Exception {
        SaveUtil.saveBoolean(RuntimeEnvironment.getApplication(), "login_msg", "isFirst", false);
        return LaunchTest.launch().get();
    }

    /** Logs mobile in with its password; returns the token that login_msg holds. */
    public static String as(String mobile, String password) throws Exception {
        ServerStandIn.ensureRunning();
        final Context app = RuntimeEnvironment.getApplication();
        final String before = SaveUtil.getString(app, "login_msg", "token", "");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.userName)).setText(mobile);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
        Waits.until("login of " + mobile, () -> login.isFinishing());
        String token = SaveUtil.getString(app, "login_msg", "token", "");
        if (token == null || token.isEmpty() || token.equals(before)) {
            throw new AssertionError("login_msg holds no new token for " + mobile);
        }
        return token;
    }

    /**
     * Ends the SMS countdown that a screen started, as leaving it would: its Timer would otherwise
     * tick on into later tests.
     */
    public static void endCountdown(Activity screen) throws Exception {
        Field field = screen.getClass().getDeclaredField("timer");
        field.setAccessible(true);
        Timer timer = (Timer) field.get(screen);
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Tinker keeps the Application that it was first installed with (TinkerManager.isInstalled),
     * while Robolectric makes a new one for each test in the same process: RequestUtil.setUserTag
     * reads login_msg through it, so it is pointed at this test's application.
     */
    public static void tinkerOnThisTestsApplication() throws Exception {
        Field field = TinkerManager.class.getDeclaredField("application");
        field.setAccessible(true);
        field.set(TinkerManager.getInstance(), RuntimeEnvironment.getApplication());
    }

    /** A number that no account has yet. */
    public static synchronized String newMobile() {
        next = (next + 1) % 100000000;
        // 19x: the forms take 13x to 19x numbers, as the server does.
        return String.format("199%08d", next);
    }

    /** Registers a new number through RegistActivity's form with the given password, then logs it in; returns the number. */
    public static String newAccount(String password) throws Exception {
        ServerStandIn.ensureRunning();
        String mobile = newMobile();
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        ((EditText) regist.findViewById(R.id.userName_et)).setText(mobile);
        regist.findViewById(R.id.sendSms).performClick();
        Waits.until("SMS code for " + mobile, () -> !ServerStandIn.smsCode(mobile).isEmpty());
        ((EditText) regist.findViewById(R.id.smsPassword)).setText(ServerStandIn.smsCode(mobile));
        ((EditText) regist.findViewById(R.id.password1)).setText(password);
        ((EditText) regist.findViewById(R.id.password2)).setText(password);
        regist.findViewById(R.id.registBtn).performClick();
        Waits.until("registration of " + mobile, () -> regist.isFinishing());
        endCountdown(regist);
        as(mobile, password);
        return mobile;
    }
}
