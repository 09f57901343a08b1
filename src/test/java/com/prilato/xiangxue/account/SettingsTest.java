/*
 * Checks SettingActivity's saved preferences, its cache clearing and log-out. The first test
 * changes the definition radio group and two switches, checks each write to login_msg, and
 * rebuilds the screen to see the values read back. It also seeds a 2048-character cached course
 * list to check the shown cache size and its clearing. The second test logs the seed account in,
 * opens settings from the More tab and logs out. It then checks the saved state, two main-screen
 * pages, the push alias and tags, and the server's answer to the old token.
 */
package com.prilato.xiangxue.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.event.PauseDownloadQueueEvent;
import com.prilato.xiangxue.ui.activity.MainActivity;
import com.prilato.xiangxue.ui.activity.SettingActivity;
import com.prilato.xiangxue.util.HttpUtil;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.weight.SwitchView;

import cn.jpush.android.api.JPushInterface;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Counts the download queue pauses that the bus carries. */
    public static class PauseWatcher {
        /**
         * The bus delivers onEvent on the posting thread, so the count is complete as soon as the
         * log-out click returns.
         */
        public int pauses;

        /**
         * The de.greenrobot EventBus finds handlers by the method name onEvent and the parameter's
         * event type, so neither may change.
         */
        public void onEvent(PauseDownloadQueueEvent event) {
            pauses++;
        }
    }

    @Test
    public void definitionAndSwitchesAreSavedAndTheCacheIsCleared() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        char[] json = new char[2048];
        Arrays.fill(json, 'x');
        // 2048 'x' characters saved as the course_lib cache give the 2KB size checked later, and
        // give the clear something to remove.
        SaveUtil.SaveJSON(app, "course_lib", new String(json));
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        RadioGroup definition = (RadioGroup) setting.findViewById(R.id.radioGroup);
        // With nothing saved the group starts on Ultra_HD, and the reads default to 3 so that a
        // missing write would fail.
        assertEquals(R.id.Ultra_HD, definition.getCheckedRadioButtonId());
        definition.check(R.id.Fluent);
        // Fluent saves 1 and HD saves 2 under definition.
        assertEquals(1, SaveUtil.getInt(app, "login_msg", "definition", 3));
        definition.check(R.id.HD);
        assertEquals(2, SaveUtil.getInt(app, "login_msg", "definition", 3));
        // One click turns the lock switch on, while two clicks leave the download switch off. The
        // download check reads with a true default, so a missing save would fail.
        setting.findViewById(R.id.lockSwitchView).performClick();
        assertTrue(SaveUtil.getBoolean(app, "login_msg", "canWatch", false));
        setting.findViewById(R.id.downloadSwitchView).performClick();
        setting.findViewById(R.id.downloadSwitchView).performClick();
        assertFalse(SaveUtil.getBoolean(app, "login_msg", "canDownload", true));

        // A new screen reads its state back from preferences: HD checked, lock on and download
        // off.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(R.id.HD, ((RadioGroup) again.findViewById(R.id.radioGroup)).getCheckedRadioButtonId());
        assertTrue(((SwitchView) again.findViewById(R.id.lockSwitchView)).isOpen());
        assertFalse(((SwitchView) again.findViewById(R.id.downloadSwitchView)).isOpen());
        TextView size = (TextView) again.findViewById(R.id.cacheSizeTv);
        assertEquals("2KB", size.getText().toString());
        again.findViewById(R.id.clearCache).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0B", size.getText().toString());
    }

    @Test
    public void logOutSendsTheTokenClearsTheStateAndRefreshesTheMoreTab() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Login.tinkerOnThisTestsApplication();
        // Empties the push tags first, so the wait below only succeeds on tags that this login
        // sets.
        JPushInterface.setTags(app, 1, new HashSet<String>());
        String token = Login.as(Login.SEED_MOBILE, Login.SEED_PASSWORD);
        Waits.until("the login's tags", () -> WechatTest.pushTags().contains("class21"));
        // The account's class tag, and one of another source.
        JPushInterface.setTags(app, 1, new HashSet<>(Arrays.asList("class21", "other")));
        MainActivity main = Login.startApp();
        // Page 3 of the main screen holds the name and unread badge; both are awaited so the
        // log-out can be seen changing them.
        View more = MoreTabTest.page(main, 3);
        TextView name = (TextView) more.findViewById(R.id.userNameTv);
        Waits.until("profile", () -> "测试学员".equals(name.getText().toString()));
        TextView badge = (TextView) more.findViewById(R.id.noticeCountTv);
        Waits.until("the unread badge", () -> badge.getVisibility() == View.VISIBLE);
        more.findViewById(R.id.my_setting).performClick();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        PauseWatcher watcher = new PauseWatcher();
        // Registered only around the click and unregistered in finally, so other pauses are not
        // counted and the default bus does not keep the watcher.
        EventBus.getDefault().register(watcher);
        try {
            setting.findViewById(R.id.outLoginBtn).performClick();
        } finally {
            EventBus.getDefault().unregister(watcher);
        }
        assertTrue(setting.isFinishing());
        assertEquals(1, watcher.pauses);
        assertFalse(SaveUtil.getBoolean(app, "login_msg", "isLogin", true));
        // The token is removed and reads back as null, while userId is set to an empty string, as
        // IcApi.userId is.
        assertNull(SaveUtil.getString(app, "login_msg", "token", null));
        assertEquals("", SaveUtil.getString(app, "login_msg", "userId", null));
        assertEquals("", IcApi.userId);
        // The name is checked without a wait because the log-out changes it during the click.
        assertEquals("点击登录", name.getText().toString());
        assertEquals(View.GONE, badge.getVisibility());
        // The not-logged-in layout on page 2 is checked after queued main-thread work has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, MoreTabTest.page(main, 2).findViewById(R.id.no_loginLayout).getVisibility());
        assertNull(LoginTest.jpush("alias"));
        // The account's class21 tag goes, and the tag from the other source stays.
        Waits.until("the account's tags removed", () -> Collections.singleton("other").equals(WechatTest.pushTags()));
        // The test expects the server to answer the old token with code 1006, which shows the
        // log-out reached it.
        Waits.until("the old token refused", () -> new JSONObject(HttpUtil.doPost(IcApi.GET_USER_INFOR,
                Collections.singletonMap("token", token))).getInt("code") == 1006);
    }
}
