/*
 * Tests the blend editor, which builds one stream of voice, text and picture rows and publishes it
 * through the publish settings screen. Each test starts the editor in create mode with the
 * microphone permission granted. hold simulates pressing the record button for a given time, and
 * rows reads the editor adapter's list beneath the list's header wrapper. The publish test checks
 * the result on the server through Editing and keeps the token so the second @After hook can
 * delete the account's works.
 */
package com.prilato.xiangxue.create;

import static com.prilato.xiangxue.create.Editing.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Screens;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.account.Login;
import com.prilato.xiangxue.bean.AudioBean;
import com.prilato.xiangxue.ui.activity.CreateAudiosContentActivity;
import com.prilato.xiangxue.ui.activity.InformationSettingsActivity;
import com.prilato.xiangxue.ui.activity.SetAudiosPreviewContentActivity;
import com.prilato.xiangxue.ui.adapter.CreateAudiosContentAdapter;
import com.prilato.xiangxue.util.SaveUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BlendEditorTest {

    /**
     * Stays null unless a test logs in, in which case deletePublished removes that account's works
     * afterwards.
     */
    private String token;

    @After
    public void close() {
        Screens.closeAll();
    }

    /** What the test published leaves the lists that other tests read. */
    @After
    public void deletePublished() throws Exception {
        if (token != null) {
            Editing.deleteWorks(token);
        }
    }

    @Before
    public void microphoneAllowed() {
        // Granted before each test, so every test starts with RECORD_AUDIO already held by the
        // app.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /** The editor as EveryBodySHowFragment's chooser opens it. */
    static CreateAudiosContentActivity editor() {
        return Screens.start(CreateAudiosContentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreateAudiosContentActivity.class).putExtra("type", "create"));
    }

    static List<AudioBean> rows(Activity screen) {
        ListView list = (ListView) screen.findViewById(R.id.listView);
        // The list carries a header, so its adapter is a HeaderViewListAdapter; unwrapping it
        // reaches the editor's own adapter and its row list, which may be null before any row
        // exists.
        return ((CreateAudiosContentAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getData();
    }

    static void hold(View recordTv, long millis) {
        // A down event, a looper idle of millis, then an up event stamped millis later make a
        // press of that length; 2500 gives a voice row of 2 seconds here, while 600 is refused.
        recordTv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        recordTv.dispatchTouchEvent(MotionEvent.obtain(0, millis, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void voiceTextAndPicturesArePublishedInOneStream() throws Exception {
        Login.newAccount("abc123");
        token = SaveUtil.getString(RuntimeEnvironment.getApplication(), "login_msg", "token", "");
        CreateAudiosContentActivity editor = editor();
        ShadowActivity shadow = shadowOf(editor);

        hold(editor.findViewById(R.id.recordTv), 2500);
        editor.findViewById(R.id.inputTypeBtn).performClick();
        EditText text = (EditText) editor.findViewById(R.id.textInputEt);
        shadow.setCurrentFocus(text);
        text.setText("出发前准备了三个问题");
        text.onEditorAction(EditorInfo.IME_ACTION_SEND);
        editor.findViewById(R.id.inputImageBtn).performClick();
        // The picture button starts the image chooser for a result; answering it with a file Uri
        // adds the picture as the third row.
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("a.png"))));
        List<AudioBean> rows = rows(editor);
        assertEquals(3, rows.size());
        // Voice and picture rows get addresses containing /files/ only once their uploads finish,
        // so the wait covers both.
        Waits.until("voice and picture uploaded", () -> rows.get(0).getContent().contains("/files/")
                && rows.get(2).getContent() != null && rows.get(2).getContent().contains("/files/"));
        assertEquals(2, rows.get(0).getDuration());

        ((EditText) editor.findViewById(R.id.input_titleEt)).setText("面试那天");
        Editing.cover(editor);
        InformationSettingsActivity settings = Editing.next(editor);

        // The trial part: voice and text, without the picture.
        settings.findViewById(R.id.isAdd).performClick();
        settings.findViewById(R.id.lookAtTv).performClick();
        ShadowActivity.IntentForResult trial = shadowOf(settings).getNextStartedActivityForResult();
        SetAudiosPreviewContentActivity preview = Screens.start(SetAudiosPreviewContentActivity.class, trial.intent);
        ListView trialList = (ListView) preview.findViewById(R.id.listView);
        ((HeaderViewListAdapter) trialList.getAdapter()).getWrappedAdapter().getView(2, null, trialList)
                .findViewById(R.id.closeIv).performClick();
        preview.findViewById(R.id.nextTv).performClick();
        // The preview ran as its own screen, so its result code and intent are handed back to
        // settings by hand.
        shadowOf(settings).receiveResult(trial.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());

        settings.findViewById(R.id.isFreeTv).performClick();
        settings.findViewById(R.id.publishBtn).performClick();
        Waits.until("published", settings::isFinishing);

        // On the server the newest work carries the title and publish state 1, and its stream
        // keeps the editor's order: the uploaded voice address, the text, then the image, with two
        // trial rows.
        JSONObject work = Editing.newestWork(token);
        assertEquals("面试那天", work.getString("title"));
        assertEquals(1, work.getInt("publish"));
        JSONObject item = Editing.stored(token, work.getInt("id"));
        JSONArray stream = item.getJSONArray("detail_list");
        assertEquals("audio", stream.getJSONObject(0).getString("type"));
        assertEquals(rows.get(0).getContent(), stream.getJSONObject(0).getString("text"));
        assertEquals("出发前准备了三个问题", stream.getJSONObject(1).getString("text"));
        assertEquals("image", stream.getJSONObject(2).getString("type"));
        assertEquals(2, item.getJSONArray("try_detail_list").length());
    }

    @Test
    public void aHoldUnderASecondIsDiscarded() throws Exception {
        // Run without login; a 600 ms hold shows the toast that recording must exceed one second
        // and adds no row.
        CreateAudiosContentActivity editor = editor();
        hold(editor.findViewById(R.id.recordTv), 600);
        assertEquals("录音时间必须大于1S！", ShadowToast.getTextOfLatestToast());
        assertTrue(rows(editor) == null || rows(editor).isEmpty());
    }
}
