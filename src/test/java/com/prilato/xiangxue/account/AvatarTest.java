/*
 * Exercises the avatar change on ResetUserInforActivity against the running server in three ways:
 * a camera photo passed through uCrop, a picture picked from the gallery, and an upload made with
 * a login_msg token that the server refuses. Each test registers a fresh account with
 * Login.newAccount, starts the app and opens the profile screen. It then plays back, through
 * Robolectric's shadow activity, the results that the camera, gallery and crop screens would
 * return. Finally it idles the main looper with Waits until the upload shows in login_msg, in the
 * profile views or in a toast.
 */
package com.prilato.xiangxue.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.ui.activity.BaseActivity;
import com.prilato.xiangxue.ui.activity.LoginActivity;
import com.prilato.xiangxue.ui.activity.MainActivity;
import com.prilato.xiangxue.ui.activity.ResetUserInforActivity;
import com.prilato.xiangxue.util.SaveUtil;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class AvatarTest {

    /**
     * Writes a PNG of size by size pixels, all one colour, to the file behind a file Uri and
     * returns the bytes as written, so a test can later compare them with what the server serves.
     * For example, 600 gives 360,000 pixels. The Uri's path must be writable from the JVM, and an
     * existing file there is overwritten.
     */
    private static byte[] png(Uri uri, int size, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        File file = new File(uri.getPath());
        ImageIO.write(image, "png", file);
        return Files.readAllBytes(file.toPath());
    }

    /**
     * Taps the head row, takes a photo with the camera that the chooser offers (it writes to the
     * file the app names and hands back no data), and answers the crop screen that follows as uCrop
     * does, with the cropped file at its output Uri. Returns the cropped file's bytes.
     */
    private static byte[] takeAndCrop(ResetUserInforActivity profile) throws Exception {
        profile.findViewById(R.id.headLayout).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(profile).getNextStartedActivityForResult();
        // The chooser wraps the picking intent, and the camera comes as the first of its initial
        // intents; if that array were missing or empty, this would throw rather than fail an
        // assertion.
        Intent inner = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        Parcelable[] initial = inner.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        Intent camera = (Intent) initial[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The photo goes where the camera intent's EXTRA_OUTPUT points, because the camera's
        // result carries no data and the app reads the file it named.
        png((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 600, 0x3366cc);
        // The null data matches a camera that wrote to EXTRA_OUTPUT.
        shadowOf(profile).receiveResult(chooser.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop must be requested under a code other than BaseActivity.LOGIN_CODE, so its
        // result and a login result come back with different request codes.
        assertNotEquals(BaseActivity.LOGIN_CODE, crop.requestCode);
        Uri output = UCrop.getOutput(crop.intent);
        // The cropped image differs from the photo in size (300 against 600) and in colour, so the
        // bytes differ and the later comparison shows which of the two files was uploaded.
        byte[] cropped = png(output, 300, 0xcc3333);
        // The output Uri is handed back under UCrop.EXTRA_OUTPUT_URI, the extra that
        // UCrop.getOutput reads.
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        return cropped;
    }

    @Test
    public void aCroppedPhotoIsUploadedStoredAndShownOnTheMoreTab() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String mobile = Login.newAccount("abc123");
        MainActivity main = Login.startApp();
        ResetUserInforActivity profile = ProfileTest.openProfile(main, mobile);
        byte[] cropped = takeAndCrop(profile);

        // The filepath is read with an empty default, so the wait goes on until an http URL has
        // been saved there.
        Waits.until("avatar uploaded", () -> SaveUtil.getString(app, "login_msg", "filepath", "").startsWith("http"));
        // Fetches the saved URL and reads it to the end in 8 KB chunks; equal bytes mean the
        // server stored and serves the cropped file unchanged, not the 600 pixel photo.
        try (InputStream in = new URL(SaveUtil.getString(app, "login_msg", "filepath", "")).openStream()) {
            ByteArrayOutputStream served = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                served.write(buf, 0, n);
            }
            assertArrayEquals(cropped, served.toByteArray());
        }
        ImageView head = (ImageView) main.findViewById(R.id.userHeadIv);
        // The More tab of main shows the avatar through a CircleBitmapDisplayer, so a
        // CircleDrawable on its head view means the new image reached that tab.
        Waits.until("avatar on the More tab", () -> head.getDrawable() instanceof CircleBitmapDisplayer.CircleDrawable);
    }

    @Test
    public void aPictureFromTheGalleryIsUploadedAndKeptOnTheDevice() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String mobile = Login.newAccount("abc123");
        ResetUserInforActivity profile = ProfileTest.openProfile(Login.startApp(), mobile);
        // The chooser is answered with a data Uri, the way a gallery returns a pick, not through
        // the camera's output file.
        profile.findViewById(R.id.headLayout).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(profile).getNextStartedActivityForResult();
        // The picked file sits in the public Pictures directory; mkdirs creates that directory
        // when the emulated storage lacks it.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        Uri picked = Uri.fromFile(new File(pictures, "picked.png"));
        png(picked, 300, 0x33cc66);
        shadowOf(profile).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        TextView hint = (TextView) profile.findViewById(R.id.uploadHintTv);
        // The success text in the profile's upload hint marks the end of the upload.
        Waits.until("avatar uploaded", () -> "头像上传成功".equals(hint.getText().toString()));
        assertTrue(SaveUtil.getString(app, "login_msg", "filepath", "").startsWith("http"));
        // The picked picture must still exist after the upload, so the app must not delete the
        // user's own file.
        assertTrue(new File(picked.getPath()).exists());
    }

    @Test
    public void anUploadWithAnExpiredLoginOpensTheLoginScreenOnce() throws Exception {
        String mobile = Login.newAccount("abc123");
        ResetUserInforActivity profile = ProfileTest.openProfile(Login.startApp(), mobile);
        // The server does not accept this token, so the upload that follows is answered as an
        // expired login.
        SaveUtil.saveString(profile, "login_msg", "token", "expired");
        takeAndCrop(profile);
        Waits.until("upload refused", () -> "登录失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // Time for any other request that the results started to answer too.
        long end = System.currentTimeMillis() + 500;
        // Each pass of Waits.until idles the main looper, so answers that arrive within these 500
        // ms are delivered before the count.
        Waits.until("other answers", () -> System.currentTimeMillis() > end);
        int logins = 0;
        // Takes every activity the profile started, oldest first, until none is left; intents with
        // no component are skipped.
        for (Intent started; (started = shadowOf(profile).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && LoginActivity.class.getName().equals(started.getComponent().getClassName())) {
                logins++;
            }
        }
        // Exactly one login screen is allowed: several refused answers must not each open their
        // own.
        assertEquals(1, logins);
        // After the refusal, the upload hint is hidden again.
        assertEquals(View.GONE, profile.findViewById(R.id.uploadHintLayout).getVisibility());
    }
}
