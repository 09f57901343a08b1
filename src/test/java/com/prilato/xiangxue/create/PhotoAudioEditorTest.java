/*
 * Drives the picture-and-narration editor against a real account. One test uploads two pictures
 * and records a three-second narration for the first row through the recording screen. It then
 * plays the narration back, chooses a one-picture trial part and a price, and publishes. Finally
 * it reads the stored work back through Editing to compare the title, price, rows and audio paths.
 * The other test records and then leaves by the back button, and checks that this does not start
 * the audition animation. Only the first test sets the token field, so the cleanup that deletes
 * works has something to do only after it.
 */
package com.prilato.xiangxue.create;

import static com.prilato.xiangxue.create.Editing.created;
import static com.prilato.xiangxue.create.Editing.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.mobeta.android.dslv.DragSortListView;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Screens;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.account.Login;
import com.prilato.xiangxue.bean.PhotoAudioBean;
import com.prilato.xiangxue.ui.activity.CreatePhotoAudioActivity;
import com.prilato.xiangxue.ui.activity.InformationSettingsActivity;
import com.prilato.xiangxue.ui.activity.RecordingAudioActivity;
import com.prilato.xiangxue.ui.activity.SetPhotoAudioPreviewContentActivity;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PhotoAudioEditorTest {

    /**
     * JUnit builds a new instance for each test, so this stays null in any test that does not log
     * in, and deletePublished then skips it.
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
        // Runs before each test, so the recording screens are driven with RECORD_AUDIO already
        // granted on the shadow application.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Reads the wrapped input adapter, so index 0 is the first picture. The list's own click
     * positions are one higher because of its header.
     */
    static PhotoAudioBean row(DragSortListView list, int i) {
        return (PhotoAudioBean) list.getInputAdapter().getItem(i);
    }

    /**
     * Gives the resource id the view's current drawable was built from, which lets the test tell
     * the animated icon from the resting one.
     */
    static int drawn(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Records seconds of narration on the recording screen and pauses it. */
    static void record(RecordingAudioActivity recording, int seconds) {
        recording.findViewById(R.id.handleIv).performClick();
        // The first click starts recording. Idling the main looper for seconds plus half a second
        // (3500 ms for 3) lets posted tasks due in that span run before the second click pauses.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000 + 500));
        recording.findViewById(R.id.handleIv).performClick();
    }

    @Test
    public void eachPictureGetsAnUploadedNarrationThatItsRowPlays() throws Exception {
        // The token read back from the saved login_msg preferences is used both to query the
        // published work and to delete it afterwards.
        Login.newAccount("abc123");
        token = SaveUtil.getString(RuntimeEnvironment.getApplication(), "login_msg", "token", "");
        CreatePhotoAudioActivity editor = Screens.start(CreatePhotoAudioActivity.class,
                created(CreatePhotoAudioActivity.class, picture("a.png"), picture("b.png")));
        DragSortListView list = (DragSortListView) editor.findViewById(R.id.listView);
        // Upload finishes asynchronously, and until both rows carry a photo path, later steps
        // would see empty paths.
        Waits.until("pictures uploaded", () -> !TextUtils.isEmpty(row(list, 0).getPhotoPath())
                && !TextUtils.isEmpty(row(list, 1).getPhotoPath()));

        // The header above the rows opens nothing; the first row is list position 1.
        list.performItemClick(null, 0, 0);
        ShadowActivity shadow = shadowOf(editor);
        assertNull(shadow.getNextStartedActivityForResult());
        list.performItemClick(null, 1, 0);
        // Robolectric only records the started activity, so the test starts the recording screen
        // itself from the captured intent.
        ShadowActivity.IntentForResult narrate = shadow.getNextStartedActivityForResult();
        RecordingAudioActivity recording = Screens.start(RecordingAudioActivity.class, narrate.intent);
        record(recording, 3);
        recording.findViewById(R.id.saveIv).performClick();
        // Saving ends with the screen finishing, so isFinishing marks the end of the narration's
        // save.
        Waits.until("narration uploaded", recording::isFinishing);
        // The result is handed back to the editor by hand. Only this fills row 0 with the audio
        // path and a length of 3 seconds.
        shadow.receiveResult(narrate.intent, shadowOf(recording).getResultCode(), shadowOf(recording).getResultIntent());
        String audio = row(list, 0).getAudioPath();
        // The path is also the failure message, so a wrong value shows in the report.
        assertTrue(audio, audio.contains("/files/"));
        assertEquals(3, row(list, 0).getTimes());

        // Playback of the row: the icon animates while the player plays, and rests when it ends.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The row view is built fresh for index 0. The media info registered above gives its audio
        // a 3000 ms length, so the player can prepare and complete.
        View view = list.getInputAdapter().getView(0, null, list);
        ImageView play = (ImageView) view.findViewById(R.id.playAudioIv);
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.audio_icon_anim, drawn(play));
        // Four seconds is past the 3000 ms length, so completion has run and the icon has come to
        // rest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(R.drawable.audio_3, drawn(play));

        ((EditText) editor.findViewById(R.id.input_titleEt)).setText("看图说话");
        // A title and a cover must be set before moving on; PublishSettingsTest shows the settings
        // screen refusing without them.
        Editing.cover(editor);
        InformationSettingsActivity settings = Editing.next(editor);

        // The trial part: the first picture only.
        settings.findViewById(R.id.isAdd).performClick();
        settings.findViewById(R.id.lookAtTv).performClick();
        ShadowActivity.IntentForResult trial = shadowOf(settings).getNextStartedActivityForResult();
        SetPhotoAudioPreviewContentActivity preview = Screens.start(SetPhotoAudioPreviewContentActivity.class, trial.intent);
        DragSortListView trialList = (DragSortListView) preview.findViewById(R.id.listView);
        // Deleting the trial copy at adapter index 1 leaves one row, which is why try_detail_list
        // is expected to have length 1.
        trialList.getInputAdapter().getView(1, null, trialList).findViewById(R.id.deleteIv).performClick();
        preview.findViewById(R.id.nextTv).performClick();
        // The trial rows reach the settings screen only through this hand-delivered result.
        shadowOf(settings).receiveResult(trial.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());

        ((EditText) settings.findViewById(R.id.inputCountEt)).setText("12.5");
        settings.findViewById(R.id.publishBtn).performClick();
        Waits.until("published", settings::isFinishing);

        // newestWork gives the listed work with its title and id, and stored then gives that
        // work's full record, including price, rows and trial rows.
        JSONObject work = Editing.newestWork(token);
        assertEquals("看图说话", work.getString("title"));
        JSONObject item = Editing.stored(token, work.getInt("id"));
        assertEquals("12.5", item.getJSONObject("imageaudio_content").getString("price"));
        JSONArray rows = item.getJSONArray("detail_list");
        assertEquals(2, rows.length());
        // Both the full rows and the single trial row must carry the narration path read from row
        // 0 before publishing.
        assertEquals(audio, rows.getJSONObject(0).getString("audio"));
        JSONArray tried = item.getJSONArray("try_detail_list");
        assertEquals(1, tried.length());
        assertEquals(audio, tried.getJSONObject(0).getString("audio"));
    }

    @Test
    public void backFromTheRecordingLeavesWithoutPlayingIt() throws Exception {
        // Every data source gets a 3000 ms length, so no single path has to be registered for this
        // test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Started directly, not from an editor, with position 0, size 1 and an empty bean as
        // extras.
        RecordingAudioActivity recording = Screens.start(RecordingAudioActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecordingAudioActivity.class).putExtra("position", 0).putExtra("size", 1)
                        .putExtra("bean", new PhotoAudioBean()));
        record(recording, 2);
        recording.findViewById(R.id.backIv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(recording.isFinishing());
        // The audition icon must not show its playing animation, meaning that leaving did not
        // start playback of the recording.
        assertNotEquals(R.drawable.big_audio_icon_anim, drawn((ImageView) recording.findViewById(R.id.auditionIv)));
    }
}
