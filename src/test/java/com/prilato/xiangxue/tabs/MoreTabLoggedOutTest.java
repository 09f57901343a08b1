/*
 * Checks the More tab of the app as started by Login.startApp, whose header reads 点击登录. Each entry
 * in the list, when tapped, must start LoginActivity. The 关于 entry instead starts LoadH5Activity
 * with the about-us URL as its "path" extra. That screen's WebView must load the same URL, and the
 * page fetched from that URL must contain 关于我们.
 */
package com.prilato.xiangxue.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.account.Login;
import com.prilato.xiangxue.ui.activity.LoginActivity;
import com.prilato.xiangxue.ui.activity.MainActivity;
import com.prilato.xiangxue.ui.more.LoadH5Activity;
import com.prilato.xiangxue.util.IcApi;

import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreTabLoggedOutTest {

    @Test
    public void everyEntryButAboutAsksForALoginAndAboutOpensTheAboutPage() throws Exception {
        MainActivity main = Login.startApp();
        main.findViewById(R.id.moreTab).performClick();
        ViewPager pages = (ViewPager) main.findViewById(R.id.viewPager);
        // Page 3 of the main pager is taken as the More page, and the taps go straight to its
        // fragment's view.
        View more = ((FragmentPagerAdapter) pages.getAdapter()).getItem(3).getView();
        assertEquals("点击登录", ((TextView) more.findViewById(R.id.userNameTv)).getText().toString());

        int[] entries = {R.id.userHeadIv, R.id.noticeLayout, R.id.my_wallet, R.id.my_orderTv, R.id.showTv,
                R.id.my_organize, R.id.my_task, R.id.my_community, R.id.my_collection, R.id.my_help,
                R.id.my_feedback, R.id.my_setting};
        for (int id : entries) {
            more.findViewById(id).performClick();
            // getNextStartedActivity removes the oldest started intent. Each tap must therefore
            // start exactly one activity, or later entries are checked against the wrong intent.
            // With none started, started is null and the next line throws.
            Intent started = shadowOf(main).getNextStartedActivity();
            // The entry's resource name is the failure message, so a failing tap names its entry.
            assertEquals(more.getResources().getResourceEntryName(id), LoginActivity.class.getName(),
                    started.getComponent().getClassName());
        }

        more.findViewById(R.id.my_about).performClick();
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(LoadH5Activity.class.getName(), about.getComponent().getClassName());
        String path = IcApi.H5_URL + "/index/aboutus.html";
        assertEquals(path, about.getStringExtra("path"));
        LoadH5Activity page = Robolectric.buildActivity(LoadH5Activity.class, about).setup().get();
        assertEquals(path, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        // The \A delimiter makes next() return the whole stream as one token. The URL is opened
        // for real, so this step needs the H5 server to be reachable.
        try (Scanner served = new Scanner(new URL(path).openStream(), "UTF-8").useDelimiter("\\A")) {
            assertTrue(served.next().contains("关于我们"));
        }
    }
}
