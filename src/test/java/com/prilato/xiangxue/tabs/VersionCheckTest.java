package com.prilato.xiangxue.tabs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.ServerStandIn;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.ui.activity.SettingActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    /** SettingActivity of an installed build with the given version code, its check tapped. */
    private static SettingActivity checkFrom(int versionCode) throws Exception {
        ServerStandIn.ensureRunning();
        Context app = RuntimeEnvironment.getApplication();
        // Rewriting the package info's versionCode is what makes the installed build look older
        // than or equal to the served release.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = versionCode;
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup().get();
        settings.findViewById(R.id.checkVersionLayout).performClick();
        return settings;
    }

    private static Dialog updateDialog() throws Exception {
        // The wait requires the updateBtn view, so a dialog without the update button is not taken
        // for the update dialog.
        Waits.until("the update dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.updateBtn) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The installer intent, and the apk it names holds the bytes the server serves. */
    private static void installs(SettingActivity settings, String apk) throws Exception {
        // peekNextStartedActivity leaves the intent in place, so the getNextStartedActivity call
        // after the wait still gets it.
        Waits.until("the installer", () -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent install = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        try (InputStream in = new URL("http://" + ServerStandIn.host() + "/apk/" + apk).openStream()) {
            ByteArrayOutputStream served = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Reads the whole served apk in 8192-byte chunks. The file at the intent's data path
            // must match it exactly, so the download must be complete before the installer is
            // started.
            for (int n; (n = in.read(buf)) != -1; ) {
                served.write(buf, 0, n);
            }
            assertArrayEquals(served.toByteArray(), Files.readAllBytes(Paths.get(install.getData().getPath())));
        }
    }

    @Test
    public void aNewerVersionShowsItsDialogAndDownloadsTheApkWithProgressInANotification() throws Exception {
        SettingActivity settings = checkFrom(3);
        Dialog dialog = updateDialog();
        assertEquals("享学V1.8.0版本升级通知", ((TextView) dialog.findViewById(R.id.titleTv)).getText().toString());
        assertEquals("1. 新增大家秀\n2. 优化播放体验", ((TextView) dialog.findViewById(R.id.updateContentTv)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.cancelBtn).getVisibility());
        dialog.findViewById(R.id.updateBtn).performClick();
        // An optional update closes its dialog as soon as the download starts.
        assertFalse(dialog.isShowing());
        installs(settings, "xiangxue-4.apk");

        NotificationManager notices = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
        // contentView is the notification's RemoteViews. Applying it inflates a real view whose
        // progress text can be read.
        View notice = shadowOf(notices).getNotification(100001).contentView.apply(settings, new FrameLayout(settings));
        assertEquals("下载完成,点击安装", ((TextView) notice.findViewById(R.id.progressTv)).getText().toString());
    }

    @Test
    public void aForcedVersionCannotBeDismissedAndShowsItsProgressInTheDialog() throws Exception {
        SettingActivity settings = checkFrom(2);
        Dialog dialog = updateDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.cancelBtn).getVisibility());
        // A forced update ignores back, and the next line checks that the dialog is still up.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.updateBtn).performClick();
        assertTrue(dialog.isShowing());
        final ProgressBar progress = (ProgressBar) dialog.findViewById(R.id.progressBar);
        assertEquals(View.VISIBLE, progress.getVisibility());
        installs(settings, "xiangxue-4.apk");
        // The installer only starts after the download, so by then the dialog's bar must be full
        // at 100.
        assertEquals(100, progress.getProgress());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void theSameVersionSaysThereIsNone() throws Exception {
        checkFrom(4);
        Waits.until("the answer", () -> "当前版本为最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // Robolectric resets shadow state between tests, so null here means no dialog was shown
        // during this check.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
