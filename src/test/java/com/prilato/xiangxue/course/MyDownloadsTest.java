/*
 * Tests the learning tab's downloads page against downloads started from course details: pausing
 * and resuming a lesson mid-download, and playing and then deleting a finished one. download sets
 * wifi, makes an account, builds the DownloadService, joins the course and taps the lesson's row.
 * myDownloads restarts the app and expands the first course, whose lesson rows are looked up in
 * MyCacheCourseItemView.lessonViews by "courseId-lessonId". HoldAfterTheFirstSegment can freeze
 * the download thread, and close releases it before unregistering so that thread is not left
 * waiting.
 */
package com.prilato.xiangxue.course;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Screens;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.account.Login;
import com.prilato.xiangxue.db.CacheCenter;
import com.prilato.xiangxue.db.CacheDbBean;
import com.prilato.xiangxue.event.LessonDownloadProgressEvent;
import com.prilato.xiangxue.ui.activity.CourseDetailsActivity;
import com.prilato.xiangxue.ui.activity.FullPlayActivity;
import com.prilato.xiangxue.ui.activity.MainActivity;
import com.prilato.xiangxue.weight.MyCacheCourseItemView;
import com.prilato.xiangxue.weight.MyCacheLessonItemView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MyDownloadsTest {

    /** Holds DownloadThread after its first segment until the test lets it go on. */
    public static class HoldAfterTheFirstSegment {
        /**
         * held signals that a progress event has arrived, and release lets the handler return.
         */
        final CountDownLatch held = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);

        public void onEvent(LessonDownloadProgressEvent event) throws InterruptedException {
            held.countDown();
            // The handler runs on the thread that posted the event, so the download thread blocks
            // here until release reaches zero; after that, every later event passes straight
            // through.
            release.await();
        }
    }

    private HoldAfterTheFirstSegment hold;

    @After
    public void close() {
        if (hold != null) {
            // The latch is released before unregistering, so a thread still held in onEvent can
            // return and finish.
            hold.release.countDown();
            EventBus.getDefault().unregister(hold);
        }
        Courses.closeAll();
    }

    /** A joined course's lesson downloading (or downloaded) through its details' download list. */
    private static CourseDetailsActivity download(int courseId, String lesson) throws Exception {
        Courses.network(ConnectivityManager.TYPE_WIFI);
        Login.newAccount("abc123");
        Courses.downloadService();
        CourseDetailsActivity details = Courses.details(courseId, "video");
        Courses.join(details);
        Courses.downloadRow(details, lesson).findViewById(R.id.download_normalIv).performClick();
        return details;
    }

    /** The learning tab's "my downloads" page, from the app's start, with the first course's lessons shown. */
    private static ViewGroup myDownloads() throws Exception {
        MainActivity main = Login.startApp();
        main.findViewById(R.id.learnTab).performClick();
        Fragment journey = Courses.page((ViewPager) main.findViewById(R.id.viewPager), 2);
        ViewGroup list = (ViewGroup) Courses.page((ViewPager) journey.getView().findViewById(R.id.viewPager), 2)
                .getView().findViewById(R.id.downloadListLayout);
        // Tapping the first course's more icon expands its lessons, which fills lessonViews.
        list.getChildAt(0).findViewById(R.id.more_Iv).performClick();
        return list;
    }

    private static View control(String lesson, int id) {
        return MyCacheCourseItemView.lessonViews.get(lesson).findViewById(id);
    }

    @Test
    public void aDownloadIsPausedAndResumedFromTheList() throws Exception {
        EventBus.getDefault().register(hold = new HoldAfterTheFirstSegment());
        download(5, "5-5001");
        // Waits until the first segment's event has arrived and the download thread is blocked.
        Waits.until("the first segment", () -> hold.held.getCount() == 0);
        myDownloads();
        // The pause is requested while the thread is held, and only then released, so the thread
        // meets the pause on its next step.
        control("5-5001", R.id.downloadingRl).performClick();
        hold.release.countDown();
        Waits.until("the pause", () -> control("5-5001", R.id.pauseRl).getVisibility() == View.VISIBLE);
        // The download has stopped once it has saved the segment it got to, which the resume goes on from.
        Waits.until("the stopped download", () -> {
            CacheDbBean stopped = CacheCenter.allLesson.get("5-5001");
            return stopped != null && stopped.getState() == 0 && !TextUtils.isEmpty(stopped.getLastTsName());
        });

        // Tapping the paused control resumes the download from the saved segment, and it runs
        // until the cache row reaches state 1.
        control("5-5001", R.id.pauseRl).performClick();
        Courses.cached("5-5001", 1);
        // The delete icon shows only once the lesson is fully downloaded.
        Waits.until("the end", () -> control("5-5001", R.id.deleteIv).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aDownloadedLessonPlaysFromItsPlaylistReportsWhereItStoppedAndIsDeletedWithItsFiles() throws Exception {
        // Players must be recorded before any MediaPlayer is created, or player 1 would be missed.
        Courses.recordPlayers();
        CourseDetailsActivity details = download(7, "7-7001");
        CacheDbBean done = Courses.cached("7-7001", 1);
        ViewGroup list = myDownloads();
        MyCacheLessonItemView row = MyCacheCourseItemView.lessonViews.get("7-7001");
        row.performClick();
        FullPlayActivity player = Screens.follow((Activity) row.getContext(), FullPlayActivity.class);
        // The local copy plays from its m3u8 file, not from the HLS address on the server.
        ShadowMediaPlayer local = Courses.player(1, done.getM3u8Path());
        // Runs 60 seconds of main-looper time so the playback position moves before the pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        player.findViewById(R.id.playOrPauseIv).performClick();
        int stopped = local.getCurrentPositionRaw();

        Courses.lesson(details, 0, 0).performClick();
        // reported in whole seconds, rounded up
        assertEquals((stopped + 999) / 1000, Courses.second(Courses.player(2, done.getM3u8Path())));

        control("7-7001", R.id.deleteIv).performClick();
        // Deletion asks for confirmation first, and the positive button carries it out.
        Courses.press(Courses.asked("确定删除接待的本地缓存吗？"), DialogInterface.BUTTON_POSITIVE);
        File playlist = new File(done.getM3u8Path());
        // The segments are kept in a folder named after the playlist without its .m3u8 ending.
        File segments = new File(playlist.getParentFile(), playlist.getName().replace(".m3u8", ""));
        Waits.until("the files removed", () -> !playlist.exists() && !segments.exists());
        // This was the only download, so removing it leaves the list with no rows.
        Waits.until("the list emptied", () -> list.getChildCount() == 0);
    }
}
