package com.prilato.xiangxue.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Screens;
import com.prilato.xiangxue.ServerStandIn;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.ui.activity.InformationSettingsActivity;
import com.prilato.xiangxue.util.IcApi;
import com.yalantis.ucrop.UCrop;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Scanner;

/** What the editors' tests share: picture files, the device's pictures, the cover crop, the stored item. */
final class Editing {
    private Editing() {
    }

    /** A small image file on the device's storage. */
    static File picture(String name) throws Exception {
        File dir = new File(IcApi.getImagePath());
        dir.mkdirs();
        File f = new File(dir, name);
        Files.copy(new File("src/main/res/drawable/evaluate.png").toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return f;
    }

    /** The extras EveryBodySHowFragment's chooser passes for the picked pictures. */
    static Intent created(Class<?> editor, File... pictures) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), editor).putExtra("type", "create")
                .putExtra("count", pictures.length);
        for (int i = 0; i < pictures.length; i++) {
            intent.putExtra("bean" + i, new PhotoInfo(pictures[i].getAbsolutePath()));
        }
        return intent;
    }

    /** Puts the pictures into the device's MediaStore, where GalleryFinal picks the newest from. */
    static void inMediaStore(File... pictures) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (File picture : pictures) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, picture.getName());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            Uri stored = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try (Cursor c = resolver.query(stored, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                c.moveToFirst();
                File file = new File(c.getString(0));
                file.getParentFile().mkdirs();
                Files.copy(picture.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * After a tap on the cover: answers the image chooser with a picture, then answers uCrop as it does
     * when it has written the cropped file.
     */
    static void pickAndCropCover(Activity editor) throws Exception {
        ShadowActivity shadow = shadowOf(editor);
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("cover.png"))));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        Uri out = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        assertNotNull(out);
        Files.copy(picture("cropped.png").toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
    }

    /** A cover picked, cropped and uploaded from the editor's header. */
    static void cover(Activity editor) throws Exception {
        ServerStandIn.ensureRunning();
        editor.findViewById(R.id.uploadCoverTv).performClick();
        pickAndCropCover(editor);
        Waits.until("cover uploaded", () -> editor.findViewById(R.id.uploadCoverTv).getVisibility() == View.GONE);
    }

    /** The publish settings that the editor's next button opens. */
    static InformationSettingsActivity next(Activity editor) {
        editor.findViewById(R.id.nextTv).performClick();
        Intent settings = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(InformationSettingsActivity.class.getName(), settings.getComponent().getClassName());
        return Screens.start(InformationSettingsActivity.class, settings);
    }

    /** A draft stored for the author through CREATE_CONTENT, free, with a trial part and the first tag; returns its id. */
    static int draft(String token, String type, String title, String content, String trial) throws Exception {
        String tag = post("/search/get_taglist").getJSONArray("data").getJSONObject(0).getString("tagid");
        JSONObject reply = post("/show/content_insert", "token", token, "type", type, "title", title, "thumb", "/img/course-1.png",
                "free", "1", "try_see", "1", "tags", tag, "publish", "3", "content", content, "try_content", trial);
        assertEquals(reply.toString(), 1000, reply.getInt("code"));
        return reply.getInt("id");
    }

    /** The newest item in the author's works (CONTENT_LIST), with its publish state. */
    static JSONObject newestWork(String token) throws Exception {
        JSONObject reply = post("/show/content_list", "token", token, "page", "1");
        assertEquals(reply.toString(), 1000, reply.getInt("code"));
        return reply.getJSONArray("data").getJSONObject(0);
    }

    /** Deletes the account's works (DELETE_WRITTING), so that what a test published leaves the shared lists. */
    static void deleteWorks(String token) throws Exception {
        JSONObject reply = post("/show/content_list", "token", token, "page", "1");
        for (int i = 0; reply.has("data") && i < reply.getJSONArray("data").length(); i++) {
            post("/show/content_del", "token", token, "id", reply.getJSONArray("data").getJSONObject(i).getString("id"));
        }
    }

    /** The stored item as its author's editor loads it (EDIT_CONTENT_DETAILS's "list"). */
    static JSONObject stored(String token, int id) throws Exception {
        JSONObject reply = post("/show/content_edit", "token", token, "id", "" + id);
        assertEquals(reply.toString(), 1000, reply.getInt("code"));
        return reply.getJSONObject("list");
    }

    static JSONObject post(String path, String... params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + ServerStandIn.host() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.next());
        }
    }
}
