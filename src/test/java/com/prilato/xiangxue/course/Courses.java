package com.prilato.xiangxue.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Screens;
import com.prilato.xiangxue.ServerStandIn;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.db.CacheCenter;
import com.prilato.xiangxue.db.CacheDbBean;
import com.prilato.xiangxue.db.DownloadService;
import com.prilato.xiangxue.ui.activity.CourseDetailsActivity;
import com.prilato.xiangxue.weight.ContralPlayView;
import com.prilato.xiangxue.weight.CourseDownloadItemView;
import com.prilato.xiangxue.weight.LessonDownloadItemView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The screens' closing after each test with the services they started; the device's network; media
 * that the players open (a 10-minute video, ready at once, for every source).
 */
final class Courses {
    private static final List<ServiceController<?>> SERVICES = new ArrayList<>();
    private static final List<ShadowMediaPlayer> PLAYERS = new CopyOnWriteArrayList<>();

    private Courses() {
    }

    /** A course's details as the course lists open them, once its catalog has loaded. */
    static CourseDetailsActivity details(int courseId, String type) throws Exception {
        CourseDetailsActivity details = Screens.start(CourseDetailsActivity.class,
                new Intent().putExtra("courseId", courseId).putExtra("type", type).putExtra("isFirst", true));
        Waits.until("the course's catalog", () -> catalog(details).getChildCount() > 0);
        return details;
    }

    /** The catalog's chapters (CatalogChapterView each). */
    static LinearLayout catalog(FragmentActivity details) {
        int position = "live".equals(details.getIntent().getStringExtra("type")) ? 1 : 0;
        return (LinearLayout) fragment(details, position).getView().findViewById(R.id.CourseContent);
    }

    /** The page of the details' tabs at position (live: chat 0, catalog 1, comment 2; video: catalog 0, comment 1). */
    static <T extends Fragment> T fragment(FragmentActivity details, int position) {
        return page((ViewPager) details.findViewById(R.id.courseViewpager), position);
    }

    /** The page of a pager of fragments. */
    static <T extends Fragment> T page(ViewPager pager, int position) {
        return (T) ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
    }

    static void closeAll() {
        Screens.closeAll();
        for (ServiceController<?> c : SERVICES) {
            c.destroy();
        }
        SERVICES.clear();
    }

    /** Turns the device to orientation (Configuration.ORIENTATION_*) for a screen that start opened. */
    static void turn(Activity screen, int orientation) {
        Configuration config = new Configuration(screen.getResources().getConfiguration());
        config.orientation = orientation;
        Screens.controller(screen).configurationChange(config);
    }

    /** The DownloadService that the application started, created and given its start. */
    static DownloadService downloadService() {
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (started != null && !DownloadService.class.getName().equals(started.getComponent().getClassName()));
        assertNotNull("the app started no DownloadService", started);
        ServiceController<DownloadService> c = Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
        SERVICES.add(c);
        return c.get();
    }

    /** The download list of a joined course's details: the row of a lesson ("courseId-lessonId"). */
    static LessonDownloadItemView downloadRow(FragmentActivity details, String lesson) {
        details.findViewById(R.id.downloadBtn).performClick();
        return CourseDownloadItemView.lessonViews.get(lesson);
    }

    /** The cache row of a lesson once its state is state (DbString: 0 downloading, 1 done). */
    static CacheDbBean cached(String lesson, int state) throws Exception {
        Waits.until(lesson + " in state " + state, () -> CacheCenter.allLesson.get(lesson) != null
                && CacheCenter.allLesson.get(lesson).getState() == state);
        return CacheCenter.allLesson.get(lesson);
    }

    /** The active network: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE, or -1 for none. */
    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Records every MediaPlayer made from now on; each source is a 10-minute video, ready at once. The player's definition is the first run's. */
    static void recordPlayers() {
        PLAYERS.clear();
        ContralPlayView.definition = 1;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> PLAYERS.add(shadow));
    }

    /** The player made last once it plays, else null. */
    static ShadowMediaPlayer playing() {
        ShadowMediaPlayer last = PLAYERS.isEmpty() ? null : PLAYERS.get(PLAYERS.size() - 1);
        return last != null && last.getState() == ShadowMediaPlayer.State.STARTED ? last : null;
    }

    /** Waits until the n-th player made (from 1) plays source; returns it. */
    static ShadowMediaPlayer player(int n, String source) throws Exception {
        Waits.until(source + " playing", () -> PLAYERS.size() == n && playing() != null);
        assertEquals(source, playing().getSourceUri().toString());
        return playing();
    }

    /** The whole second that a player has reached: each frame that a screen draws moves the clock by some milliseconds. */
    static int second(ShadowMediaPlayer player) {
        return player.getCurrentPositionRaw() / 1000;
    }

    /** Lesson j of chapter i in the catalog (a tap plays it). */
    static View lesson(FragmentActivity details, int i, int j) {
        return ((ViewGroup) catalog(details).getChildAt(i).findViewById(R.id.chapterLayout)).getChildAt(j);
    }

    /** The latest dialog (an AlertDialog) once it asks message; returns it. */
    static AlertDialog asked(String message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    /** Presses a dialog's button (DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE) and lets it act. */
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Joins the open course through its own button. */
    static void join(FragmentActivity details) throws Exception {
        View priceBar = details.findViewById(R.id.bottom_price);
        details.findViewById(R.id.addCourseBtn).performClick();
        Waits.until("joining the course", () -> priceBar.getVisibility() == View.GONE);
    }

    static String hls(int lessonId, String definition) {
        return "http://" + ServerStandIn.host() + "/hls/" + lessonId + "/" + definition + "/master.m3u8";
    }
}
