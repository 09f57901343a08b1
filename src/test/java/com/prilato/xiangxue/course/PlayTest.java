/*
 * Drives the course details screen under Robolectric to check lesson playback: where a replayed
 * lesson starts, how the network type gates playback, stepping between lessons, and switching
 * definition in landscape. Each test sets the network and login, opens a course and clicks lessons
 * or player buttons. It then asks Courses.player for a player by a rising count and an hls address
 * built from a lesson id and a definition code. Time passes only through playFor.
 */
package com.prilato.xiangxue.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.account.Login;
import com.prilato.xiangxue.ui.activity.CourseDetailsActivity;
import com.prilato.xiangxue.util.SaveUtil;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    @After
    public void close() {
        Courses.closeAll();
    }

    /**
     * Advances the paused main looper's clock by d and runs the tasks due in that span, so
     * time-driven work such as player progress moves only when a test calls this.
     */
    private static void playFor(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    @Test
    public void aLessonResumesWhereItsPauseOrItsEndWasReported() throws Exception {
        Courses.network(ConnectivityManager.TYPE_WIFI);
        Courses.recordPlayers();
        Login.newAccount("abc123");
        CourseDetailsActivity details = Courses.details(1, "video");
        Courses.join(details);

        Courses.lesson(details, 0, 0).performClick();
        ShadowMediaPlayer first = Courses.player(1, Courses.hls(1001, "df1"));
        assertEquals(0, Courses.second(first));
        playFor(Duration.ofSeconds(90));
        details.findViewById(R.id.playOrPauseIv).performClick();
        // Pausing after 90 seconds records the position; stopped keeps it in raw milliseconds for
        // the check below.
        int stopped = first.getCurrentPositionRaw();

        Courses.lesson(details, 0, 0).performClick();
        ShadowMediaPlayer second = Courses.player(2, Courses.hls(1001, "df1"));
        // reported in whole seconds, rounded up
        assertEquals((stopped + 999) / 1000, Courses.second(second));
        playFor(Duration.ofMinutes(10));
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, second.getState());

        // Once the end has been reported, a third start is back at second 0 rather than at the
        // last position.
        Courses.lesson(details, 0, 0).performClick();
        assertEquals(0, Courses.second(Courses.player(3, Courses.hls(1001, "df1"))));
    }

    @Test
    public void withoutNetworkNothingPlaysAndMobileDataIsAllowedOnceThenOnlyWarnedOf() throws Exception {
        Courses.recordPlayers();
        Login.newAccount("abc123");
        CourseDetailsActivity details = Courses.details(5, "video");
        // The screen is opened before the network is switched off (type -1), so the click finds no
        // network: a toast about a poor or unavailable network appears and Courses.playing stays
        // null.
        Courses.network(-1);
        Courses.lesson(details, 0, 0).performClick();
        assertEquals("当前网络不佳或不可用,请检查您的网络!", ShadowToast.getTextOfLatestToast());
        assertNull(Courses.playing());

        Courses.network(ConnectivityManager.TYPE_MOBILE);
        Courses.lesson(details, 0, 0).performClick();
        // On mobile data the first lesson asks whether to allow video over mobile traffic; the
        // positive button stores canWatch as true under login_msg before lesson 5001 plays.
        Courses.press(Courses.asked("在网络无wifi下观看视频会消耗较多的流量,确定开启吗?"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(SaveUtil.getBoolean(RuntimeEnvironment.getApplication(), "login_msg", "canWatch", false));
        Courses.player(1, Courses.hls(5001, "df1"));

        // With canWatch already stored, the next lesson only warns about traffic, and its positive
        // button plays lesson 5002.
        Courses.lesson(details, 0, 1).performClick();
        Courses.press(Courses.asked("当前网络无wifi,继续观看会消耗较多的流量!"), DialogInterface.BUTTON_POSITIVE);
        Courses.player(2, Courses.hls(5002, "df1"));
    }

    @Test
    public void previousAndNextStepThroughTheChaptersAndStopAtTheEnds() throws Exception {
        Courses.network(ConnectivityManager.TYPE_WIFI);
        Courses.recordPlayers();
        Login.newAccount("abc123");
        CourseDetailsActivity details = Courses.details(1, "video");
        Courses.join(details);
        Courses.lesson(details, 0, 0).performClick();
        Courses.player(1, Courses.hls(1001, "df1"));

        details.findViewById(R.id.last_video_IBtn).performClick();
        assertEquals("当前播放的已经是第一个课时了!", ShadowToast.getTextOfLatestToast());
        details.findViewById(R.id.next_play_IBtn).performClick();
        Courses.player(2, Courses.hls(1002, "df1"));
        details.findViewById(R.id.next_play_IBtn).performClick();
        Courses.player(3, Courses.hls(1003, "df1"));
        // After 1001, 1002 and 1003, next at the last lesson shows the last-lesson toast, and
        // previous then returns to 1002 as the fourth player.
        details.findViewById(R.id.next_play_IBtn).performClick();
        assertEquals("当前播放的已经是最后一个课时了!", ShadowToast.getTextOfLatestToast());
        details.findViewById(R.id.last_video_IBtn).performClick();
        Courses.player(4, Courses.hls(1002, "df1"));
    }

    @Test
    public void theDefinitionChosenInFullScreenPlaysItsAddressAndStaysForTheNextLesson() throws Exception {
        Courses.network(ConnectivityManager.TYPE_WIFI);
        Courses.recordPlayers();
        Login.newAccount("abc123");
        CourseDetailsActivity details = Courses.details(5, "video");
        Courses.lesson(details, 0, 0).performClick();
        ShadowMediaPlayer fluent = Courses.player(1, Courses.hls(5001, "df1"));
        details.findViewById(R.id.screenIv).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, details.getRequestedOrientation());
        Courses.turn(details, Configuration.ORIENTATION_LANDSCAPE);

        // Thirty seconds of play give a nonzero position, so the HD player being at or past it
        // shows the switch keeps the place.
        playFor(Duration.ofSeconds(30));
        int at = fluent.getCurrentPositionRaw();
        TextView definition = (TextView) details.findViewById(R.id.definitionTv);
        assertEquals("流畅", definition.getText().toString());
        definition.performClick();
        ((RadioGroup) details.findViewById(R.id.defition_RG)).check(R.id.HD);
        assertTrue(Courses.player(2, Courses.hls(5001, "df2")).getCurrentPositionRaw() >= at);

        // The chosen definition carries over: the next lesson opens with df2 and the label reads
        // HD, and choosing Fluent again goes back to df1.
        details.findViewById(R.id.next_play_IBtn).performClick();
        Courses.player(3, Courses.hls(5002, "df2"));
        definition = (TextView) details.findViewById(R.id.definitionTv);
        assertEquals("高清", definition.getText().toString());
        definition.performClick();
        ((RadioGroup) details.findViewById(R.id.defition_RG)).check(R.id.Fluent);
        Courses.player(4, Courses.hls(5002, "df1"));
    }
}
