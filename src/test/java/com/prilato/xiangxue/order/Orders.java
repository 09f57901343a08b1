package com.prilato.xiangxue.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Screens;
import com.prilato.xiangxue.ServerStandIn;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.ui.activity.CourseDetailsActivity;
import com.prilato.xiangxue.ui.activity.MainActivity;
import com.prilato.xiangxue.ui.more.OrderDetailsActivity;
import com.prilato.xiangxue.ui.more.PaymentActivity;
import com.prilato.xiangxue.ui.more.RechargeActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.xiangxue.app.wxapi.WXPayEntryActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Steps the order and wallet tests share: screens started as the app starts them and closed after
 * each test (so that none hears another test's WxPayResultEvent), a paid course ordered from its
 * page, coins bought through RechargeActivity, and WeChat's side of a payment, which only tests
 * play: its answer to the app and its notice to the server stand-in.
 */
final class Orders {
    /** What the real WeChat SDK makes PayUtil say when no WeChat app is installed. */
    static final String NO_WECHAT = "当前微信版本太低，无法支付...";

    private Orders() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) throws Exception {
        return Screens.start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    static <T extends Activity> T start(Class<T> cls) throws Exception {
        return start(new Intent(app(), cls));
    }

    /** The next screen started (since the last one taken), which must be a cls. */
    static Intent next(Class<?> cls) throws Exception {
        Intent[] next = new Intent[1];
        Waits.until(cls.getSimpleName() + " started",
                () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    static <T extends Activity> T follow(Class<T> cls) throws Exception {
        return start(next(cls));
    }

    /** Closes the test's screens, letting the frames they asked for run first, as they would before the test ends. */
    static void closeAll() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Screens.closeAll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // started screens that a test left unopened
        }
    }

    /** The app from its start (guide seen), with the More tab's entry viewId tapped. */
    static <T extends Activity> T fromMoreTab(int viewId, Class<T> cls) throws Exception {
        MainActivity main = Screens.startApp();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the start itself opened
        }
        main.findViewById(viewId).performClick();
        return follow(cls);
    }

    /** Orders paid course courseId from its page, opened as the course lists open it; returns the payment screen. */
    static PaymentActivity orderCourse(int courseId) throws Exception {
        CourseDetailsActivity course = start(new Intent(app(), CourseDetailsActivity.class)
                .putExtra("courseId", courseId).putExtra("type", "video").putExtra("isFirst", true));
        Button buy = (Button) course.findViewById(R.id.addCourseBtn);
        Waits.until("the course", () -> "购买课程".equals(buy.getText().toString()));
        buy.performClick();
        OrderDetailsActivity details = follow(OrderDetailsActivity.class);
        details.findViewById(R.id.buyBtn).performClick();
        return follow(PaymentActivity.class);
    }

    /** Waits for a toast with this text, shown after the toasts already counted in before. */
    static void toast(int before, String text) throws Exception {
        Waits.until("toast " + text, () -> ShadowToast.shownToastCount() > before
                && text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Recharges count coins through RechargeActivity's own amount dialog, which WeChat then pays. */
    static void coins(String mobile, int count) throws Exception {
        RechargeActivity recharge = start(RechargeActivity.class);
        GridView tiles = (GridView) recharge.findViewById(R.id.countGV);
        tiles.performItemClick(null, tiles.getCount() - 1, tiles.getCount() - 1);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.inputEt)).setText("" + count);
        int toasts = ShadowToast.shownToastCount();
        dialog.findViewById(R.id.enterTv).performClick();
        toast(toasts, NO_WECHAT);
        weChatPaysTheLastRecharge(mobile);
    }

    /** WeChat Pay's notice to the server stand-in that the user's last recharge is paid (tests alone: see routes_order.py). */
    static void weChatPaysTheLastRecharge(String mobile) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + ServerStandIn.host() + "/test/wechat_paid").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("mobile=" + mobile).getBytes("UTF-8"));
        }
        try (Scanner reply = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            assertTrue(reply.next().contains("\"code\": 1000"));
        }
    }

    /**
     * WeChat's answer to a payment (errCode 0 paid, -1 failed, -2 cancelled), sent to the app's
     * WXPayEntryActivity through the WeChat SDK's own message channel, with the token WeChat adds.
     */
    static void weChatAnswers(int errCode) throws Exception {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://pay";
        args.bundle = bundle;
        MMessageActV2.send(app(), args);
        Intent answer = next(WXPayEntryActivity.class).putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        Activity entry = start(answer);
        Waits.until("the answer handled", entry::isFinishing);
    }

    /** Waits until a list holds at least rows rows. */
    static void rows(ListView list, int rows) throws Exception {
        Waits.until(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() >= rows);
    }

    static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
