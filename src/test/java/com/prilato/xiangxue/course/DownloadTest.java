/*
 * Exercises lesson downloads from joining a course to files on disk. A new account joins a course,
 * the DownloadService is built from the start intent the app queued, and taps on rows of the
 * details' download list queue lessons that show up in CacheCenter.allLesson. The tests switch the
 * device's network through Courses.network and check the cache row, the playlist and its segment
 * files, the queue flag, the mobile-data consent dialog and the locked-lesson toast. close
 * unregisters any EventBus listener before Courses.closeAll, so progress events from one test
 * never reach a later one.
 */
package com.prilato.xiangxue.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.account.Login;
import com.prilato.xiangxue.db.CacheCenter;
import com.prilato.xiangxue.db.CacheDbBean;
import com.prilato.xiangxue.db.DbManage;
import com.prilato.xiangxue.event.LessonDownloadProgressEvent;
import com.prilato.xiangxue.ui.activity.CourseDetailsActivity;
import com.prilato.xiangxue.util.SaveUtil;
import com.prilato.xiangxue.weight.LessonDownloadItemView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /** The progress that DownloadThread reports, heard on its own thread; the network drops after the first. */
    public static class NetworkDropsAfterTheFirstSegment {
        /**
         * A CopyOnWriteArrayList is used because the download thread appends while the test thread
         * waits on and reads the list.
         */
        final List<Integer> seen = new CopyOnWriteArrayList<>();

        public void onEvent(LessonDownloadProgressEvent event) {
            seen.add(event.getProgress());
            // Only the first event cuts the network, so the next segment finds no connection and
            // the queue stops with one segment saved.
            if (seen.size() == 1) {
                Courses.network(-1);
            }
        }
    }

    /**
     * This is set only by the test that registers a listener; in every other test it stays null,
     * and close skips the unregister.
     */
    private Object listener;

    @After
    public void close() {
        if (listener != null) {
            EventBus.getDefault().unregister(listener);
        }
        Courses.closeAll();
    }

    /**
     * The order matters: Courses.downloadService asserts that a DownloadService start is already
     * queued after newAccount, and join returns only once the price bar is gone.
     */
    private static CourseDetailsActivity joined(int courseId) throws Exception {
        Login.newAccount("abc123");
        Courses.downloadService();
        CourseDetailsActivity details = Courses.details(courseId, "video");
        Courses.join(details);
        return details;
    }

    @Test
    public void aLessonIsFetchedSegmentBySegmentIntoALocalPlaylist() throws Exception {
        Courses.network(ConnectivityManager.TYPE_WIFI);
        CourseDetailsActivity details = joined(11);
        LessonDownloadItemView row = Courses.downloadRow(details, "11-11001");
        row.findViewById(R.id.download_normalIv).performClick();

        // Waits for the cache row to reach state 1, which means the download is done.
        CacheDbBean done = Courses.cached("11-11001", 1);
        // The lesson is fetched from the df3 definition of its HLS playlist, as built by
        // Courses.hls.
        assertEquals(Courses.hls(11001, "df3"), done.getDownloadPath());
        assertEquals(View.VISIBLE, row.findViewById(R.id.finishIv).getVisibility());
        File playlist = new File(done.getM3u8Path());
        List<String> lines = Files.readAllLines(playlist.toPath());
        assertEquals("#EXT-X-ENDLIST", lines.get(lines.size() - 1));
        int segments = 0;
        for (String line : lines) {
            if (line.endsWith(".ts")) {
                // Each .ts line is a file name relative to the playlist's folder, and each file
                // must have content.
                assertTrue(line, new File(playlist.getParentFile(), line).length() > 0);
                segments++;
            }
        }
        assertEquals(5, segments);
    }

    @Test
    public void aLostNetworkPausesTheQueueAndWifiResumesItPastTheSegmentsOnDisk() throws Exception {
        Courses.network(ConnectivityManager.TYPE_WIFI);
        CourseDetailsActivity details = joined(11);
        NetworkDropsAfterTheFirstSegment progress = new NetworkDropsAfterTheFirstSegment();
        EventBus.getDefault().register(listener = progress);
        Courses.downloadRow(details, "11-11001").findViewById(R.id.download_normalIv).performClick();
        // The pause shows as the row's last saved segment being seg-0.ts, which is the only
        // segment saved before the drop.
        Waits.until("the pause", () -> CacheCenter.allLesson.get("11-11001") != null
                && "seg-0.ts".equals(CacheCenter.allLesson.get("11-11001").getLastTsName()));
        // A false queueisStartUp means the queue has stopped and is not polling.
        assertFalse(CacheCenter.queueisStartUp);

        Courses.network(ConnectivityManager.TYPE_WIFI);
        // Restoring wifi only sets the shadow's state, so the connectivity broadcast is what lets
        // the app notice and resume.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Courses.cached("11-11001", 1);
        // Five segments report 20% each. A single 20 in the list shows that the resume started at
        // the second segment instead of fetching seg-0.ts again.
        assertEquals(Arrays.asList(20, 40, 60, 80, 100), progress.seen);
    }

    @Test
    public void onMobileDataADownloadWaitsForConsent() throws Exception {
        Courses.network(ConnectivityManager.TYPE_MOBILE);
        CourseDetailsActivity details = joined(5);
        LessonDownloadItemView row = Courses.downloadRow(details, "5-5001");
        // On mobile data each tap asks for consent with this message before anything is queued.
        String ask = "在非wifi状态下下载视频课程会消耗较多流量，确定允许在4G网络状态下载？";
        row.findViewById(R.id.download_normalIv).performClick();
        // Declining leaves the download icon showing and stores no consent.
        Courses.press(Courses.asked(ask), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.VISIBLE, row.findViewById(R.id.download_normalIv).getVisibility());
        assertFalse(SaveUtil.getBoolean(details, "login_msg", "canDownload", false));

        row.findViewById(R.id.download_normalIv).performClick();
        // Accepting saves canDownload in the login_msg preferences, and the download then runs to
        // completion.
        Courses.press(Courses.asked(ask), DialogInterface.BUTTON_POSITIVE);
        assertTrue(SaveUtil.getBoolean(details, "login_msg", "canDownload", false));
        Courses.cached("5-5001", 1);
    }

    @Test
    public void aLessonThatIsNotFreeInACourseNotJoinedIsNotDownloaded() throws Exception {
        Courses.network(ConnectivityManager.TYPE_WIFI);
        Login.newAccount("abc123");
        CourseDetailsActivity details = Courses.details(1, "video");
        LessonDownloadItemView locked = Courses.downloadRow(details, "1-1002");
        locked.findViewById(R.id.download_normalIv).performClick();
        assertEquals("当前课时暂不能下载,请先加入或购买该课程!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, locked.findViewById(R.id.download_normalIv).getVisibility());

        Courses.downloadRow(details, "1-1001").findViewById(R.id.download_normalIv).performClick();
        Waits.until("the free lesson queued", () -> ShadowToast.showedToast("加入下载列表成功！"));
        assertFalse(ShadowToast.showedToast("请先加入或购买该课程"));
        // The locked lesson gets no cache-list row in the database.
        assertNull(DbManage.getInstance(details).queryCacheList("1", "1002"));
    }
}
