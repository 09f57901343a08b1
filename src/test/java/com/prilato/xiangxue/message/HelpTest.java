/*
 * Follows the help entry on the More tab's page 3 as the seed user. The second FAQ row opens
 * LoadH5Activity with an FAQ URL that carries the login token; the WebView must load that URL, and
 * fetching it over HTTP must return the answer text. With CALL_PHONE granted, the phone row starts
 * ACTION_CALL to the support number. The second test leaves the permission ungranted and answers
 * the request with a denial. It then expects a toast and no started ACTION_CALL intent.
 */
package com.prilato.xiangxue.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.account.Login;
import com.prilato.xiangxue.ui.activity.MainActivity;
import com.prilato.xiangxue.ui.more.ConsultationActivity;
import com.prilato.xiangxue.ui.more.LoadH5Activity;
import com.prilato.xiangxue.util.IcApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Test
    public void theFaqOpensEachAnswerAndTheSupportNumberIsDialled() throws Exception {
        // The token is kept because the expected FAQ URL embeds it.
        String token = Login.as(Login.SEED_MOBILE, Login.SEED_PASSWORD);
        MainActivity main = Login.startApp();
        Messages.page(main, 3).findViewById(R.id.my_help).performClick();
        // Robolectric only records the started intent, so the test builds ConsultationActivity
        // from it by hand.
        ConsultationActivity help = Robolectric.buildActivity(ConsultationActivity.class,
                Messages.opened(main, ConsultationActivity.class)).setup().get();
        ListView questions = (ListView) help.findViewById(R.id.listView);
        ListAdapter rows = Messages.rows(questions, 5);
        TextView second = (TextView) rows.getView(1, null, questions).findViewById(R.id.questionNameTv);
        assertEquals("学币是什么？如何充值？", second.getText().toString());

        Messages.tapRow(questions, 1);
        Intent answer = Messages.opened(help, LoadH5Activity.class);
        // Row 1 must map to FAQ id 2, giving H5_URL + "/member/faq_show/id/2/token/" + token +
        // ".html".
        String path = IcApi.H5_URL + "/member/faq_show/id/2/token/" + token + ".html";
        assertEquals(path, answer.getStringExtra("path"));
        LoadH5Activity page = Robolectric.buildActivity(LoadH5Activity.class, answer).setup().get();
        assertEquals(path, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        // The "\\A" delimiter makes next() return the whole stream as one token, so contains()
        // searches the full page.
        try (Scanner served = new Scanner(new URL(path).openStream(), "UTF-8").useDelimiter("\\A")) {
            assertTrue(served.next().contains("学币是享学内的虚拟货币"));
        }

        // Granting before the click makes the phone row dial instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        help.findViewById(R.id.phoneConsultationLayout).performClick();
        Intent call = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-000-0000", call.getDataString());
    }

    @Test
    public void withoutTheCallPermissionItIsAskedForAndNothingIsDialled() throws Exception {
        // Built without an intent or a login, and with no permission granted in this test, so the
        // click requests CALL_PHONE.
        ConsultationActivity help = Robolectric.buildActivity(ConsultationActivity.class).setup().get();
        help.findViewById(R.id.phoneConsultationLayout).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(help).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is delivered with the same request code the activity used when it asked.
        help.onRequestPermissionsResult(shadowOf(help).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("不开启拨号权限,无法进行电话咨询", ShadowToast.getTextOfLatestToast());
        // Drains every recorded started intent; none of them may be a call.
        for (Intent started; (started = shadowOf(help).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_CALL, started.getAction());
        }
    }
}
