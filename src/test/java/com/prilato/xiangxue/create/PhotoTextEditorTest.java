/*
 * Runs the picture-and-caption editor end to end: two pictures are uploaded and the first gets a
 * caption through the text screen. That picture is then dragged below the second, a cover and
 * title are set, and the work is published as free. The stored work is read back to check that
 * index 1 holds the first picture together with its caption. The token field ties the logged-in
 * account to the cleanup after the test. The static row and uploaded helpers are also used by
 * PublishSettingsTest.
 */
package com.prilato.xiangxue.create;

import static com.prilato.xiangxue.create.Editing.created;
import static com.prilato.xiangxue.create.Editing.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.TextUtils;
import android.widget.EditText;

import com.mobeta.android.dslv.DragSortListView;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Screens;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.account.Login;
import com.prilato.xiangxue.bean.PhotoTextBean;
import com.prilato.xiangxue.ui.activity.CreatePhotoTextActivity;
import com.prilato.xiangxue.ui.activity.EditTextContentActivity;
import com.prilato.xiangxue.ui.activity.InformationSettingsActivity;
import com.prilato.xiangxue.util.SaveUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;


@RunWith(RobolectricTestRunner.class)
public class PhotoTextEditorTest {

    /**
     * Set only once the test logs in, so a null value means deletePublished has nothing of this
     * test's to remove.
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

    /**
     * Index 0 is the first picture; the list's click positions are one higher because of its
     * header.
     */
    static PhotoTextBean row(DragSortListView list, int i) {
        return (PhotoTextBean) list.getInputAdapter().getItem(i);
    }

    /**
     * True only when every row has a non-empty photo path. For an empty list the loop never runs
     * and the result is true.
     */
    static boolean uploaded(DragSortListView list) {
        for (int i = 0; i < list.getInputAdapter().getCount(); i++) {
            if (TextUtils.isEmpty(row(list, i).getPhotoPath())) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void picturesCaptionsOrderAndCroppedCoverArePublished() throws Exception {
        Login.newAccount("abc123");
        token = SaveUtil.getString(RuntimeEnvironment.getApplication(), "login_msg", "token", "");
        CreatePhotoTextActivity editor = Screens.start(CreatePhotoTextActivity.class,
                created(CreatePhotoTextActivity.class, picture("a.png"), picture("b.png")));
        DragSortListView list = (DragSortListView) editor.findViewById(R.id.listView);
        // Checked before waiting, because uploaded is also true for an empty list.
        assertEquals(2, list.getInputAdapter().getCount());
        Waits.until("pictures uploaded", () -> uploaded(list));
        // Kept so the first picture can be followed through the drag and into the published rows.
        String first = row(list, 0).getPhotoPath();
        assertTrue(first, first.contains("/files/"));

        // A caption for the first picture through EditTextContentActivity.
        list.performItemClick(null, 1, 0);
        ShadowActivity shadow = shadowOf(editor);
        ShadowActivity.IntentForResult edit = shadow.getNextStartedActivityForResult();
        // Clicking list position 1 opens the first row, so the intent carries adapter index 0 as
        // position.
        assertEquals(0, edit.intent.getIntExtra("position", -1));
        EditTextContentActivity caption = Screens.start(EditTextContentActivity.class, edit.intent);
        ((EditText) caption.findViewById(R.id.inputEt)).setText("第一张");
        caption.findViewById(R.id.saveTv).performClick();
        // The caption reaches row 0 only when the result is delivered back here.
        shadow.receiveResult(edit.intent, shadowOf(caption).getResultCode(), shadowOf(caption).getResultIntent());
        assertEquals("第一张", row(list, 0).getTextContext());

        // Dragged below the second.
        list.moveItem(0, 1);
        // Moving index 0 to 1 puts the first picture at index 1, which is where it is later
        // expected among the published rows.
        assertEquals(first, row(list, 1).getPhotoPath());

        Editing.cover(editor);
        ((EditText) editor.findViewById(R.id.input_titleEt)).setText("三步做好周报");

        editor.findViewById(R.id.nextTv).performClick();
        // Next starts the settings screen for a result; the test starts that screen itself from
        // the recorded intent.
        ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
        assertEquals(InformationSettingsActivity.class.getName(), next.intent.getComponent().getClassName());
        InformationSettingsActivity settings = Screens.start(InformationSettingsActivity.class, next.intent);
        settings.findViewById(R.id.isFreeTv).performClick();
        settings.findViewById(R.id.publishBtn).performClick();
        Waits.until("published", settings::isFinishing);
        // Delivering the settings result is what closes the editor as well, as the next assertion
        // checks.
        shadow.receiveResult(next.intent, shadowOf(settings).getResultCode(), null);
        assertTrue(editor.isFinishing());

        JSONObject work = Editing.newestWork(token);
        assertEquals("三步做好周报", work.getString("title"));
        // Publishing yields publish 1, while the saved draft in PublishSettingsTest yields 3.
        assertEquals(1, work.getInt("publish"));
        JSONObject item = Editing.stored(token, work.getInt("id"));
        assertTrue(item.getJSONObject("imagetext_content").getString("thumb").contains("/files/"));
        // free is 1 because isFreeTv was clicked before publishing.
        assertEquals(1, item.getJSONObject("imagetext_content").getInt("free"));
        JSONArray rows = item.getJSONArray("detail_list");
        assertEquals(2, rows.length());
        // The caption stays with its picture after the reorder.
        assertEquals(first, rows.getJSONObject(1).getString("image"));
        assertEquals("第一张", rows.getJSONObject(1).getString("text"));
    }
}
