/*
 * Robolectric tests of app start-up. Each launch resolves the launcher intent from the manifest
 * and drives MainActivity through its lifecycle. The tests then check whether MainActivity shows
 * its four-page ViewPager or hands over to GuideActivity on a first run. The first-run flag lives
 * in the "login_msg" preferences under "isFirst"; one test sets it up front, the other expects the
 * first run to settle it.
 */
package com.prilato.xiangxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.prilato.xiangxue.ui.activity.GuideActivity;
import com.prilato.xiangxue.ui.activity.MainActivity;
import com.prilato.xiangxue.util.IcApi;
import com.prilato.xiangxue.util.SaveUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** The launcher activity that the manifest names, started the way Android starts it. */
    public static ActivityController<MainActivity> launch() throws Exception {
        ServerStandIn.ensureRunning();
        Context app = RuntimeEnvironment.getApplication();
        // Resolves the MAIN/LAUNCHER entry from the manifest, as the home screen would; null means
        // no launcher activity is declared.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launcher);
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        // setup() runs create, start, postCreate, resume and visible, so any redirect in onCreate
        // has already happened when it returns.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    @Test
    public void appStartsThroughTheManifestAndShowsFourTabs() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SampleApplication);
        // Marks the first run as done, so MainActivity stays open instead of opening the guide.
        SaveUtil.saveBoolean(RuntimeEnvironment.getApplication(), "login_msg", "isFirst", false);
        MainActivity main = launch().get();
        // The package must match the one holding the wxapi entry activities, where WeChat looks
        // for them.
        assertEquals("com.xiangxue.app", IcApi.PACKAGE_NAME);
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
    }

    @Test
    public void firstRunShowsTheGuideOnceThenTheMainScreen() throws Exception {
        MainActivity first = launch().get();
        // With fresh preferences, MainActivity finishes itself at once and starts GuideActivity.
        assertTrue(first.isFinishing());
        Intent guideIntent = Shadows.shadowOf(first).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        ViewPager pages = (ViewPager) guide.findViewById(R.id.viewPager);
        assertEquals(4, pages.getAdapter().getCount());
        View toMain = guide.findViewById(R.id.toMainBtn);
        // The button to the main screen is only expected on the last of the four pages, index 3.
        pages.setCurrentItem(3);
        assertEquals(View.VISIBLE, toMain.getVisibility());
        toMain.performClick();
        assertEquals(MainActivity.class.getName(),
                Shadows.shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        // A second launch in the same test keeps the preferences, so whatever the first run stored
        // now keeps MainActivity open and starting nothing.
        MainActivity next = launch().get();
        assertFalse(next.isFinishing());
        assertNull(Shadows.shadowOf(next).getNextStartedActivity());
    }
}
