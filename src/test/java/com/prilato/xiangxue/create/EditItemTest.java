/*
 * Tests that editors opened in edit mode for a stored item are filled from it and save back under
 * the same id. Each test logs in and stores a draft through Editing.draft, then opens the editor
 * with type edit and the draft's id through editing. editing waits until the stored title fills
 * the title box and checks that the cover upload button is hidden. The saved result is read back
 * from the server with Editing.stored and Editing.newestWork.
 */
package com.prilato.xiangxue.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.mobeta.android.dslv.DragSortListView;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Screens;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.account.Login;
import com.prilato.xiangxue.bean.AudioBean;
import com.prilato.xiangxue.ui.activity.CreateAudiosContentActivity;
import com.prilato.xiangxue.ui.activity.CreatePhotoAudioActivity;
import com.prilato.xiangxue.ui.activity.CreatePhotoTextActivity;
import com.prilato.xiangxue.ui.activity.InformationSettingsActivity;
import com.prilato.xiangxue.util.SaveUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditItemTest {

    @After
    public void close() {
        Screens.closeAll();
    }

    /** An editor as my works and the item's author menu open it, once EDIT_CONTENT_DETAILS has filled it. */
    static <T extends Activity> T editing(Class<T> editor, int id, String title) throws Exception {
        T screen = Screens.start(editor, new Intent(RuntimeEnvironment.getApplication(), editor)
                .putExtra("type", "edit").putExtra("id", id));
        EditText titleEt = (EditText) screen.findViewById(R.id.input_titleEt);
        Waits.until("the stored item", () -> title.equals(titleEt.getText().toString()));
        // The cover button has to be hidden here; the tests then go on to next without calling
        // Editing.cover.
        assertEquals(View.GONE, screen.findViewById(R.id.uploadCoverTv).getVisibility());
        return screen;
    }

    @Test
    public void aStoredImageTextItemFillsTheEditorAndItsChangeIsSavedUnderItsId() throws Exception {
        Login.newAccount("abc123");
        String token = SaveUtil.getString(RuntimeEnvironment.getApplication(), "login_msg", "token", "");
        // The draft has two picture pages and a trial part holding only the first; before keeps
        // its stored content so thumb and tags can be compared after the save.
        int id = Editing.draft(token, "imagetext", "旧标题",
                "[{\"image\": \"/img/course-1.png\", \"text\": \"第一张\"}, {\"image\": \"/img/course-2.png\", \"text\": \"第二张\"}]",
                "[{\"image\": \"/img/course-1.png\", \"text\": \"第一张\"}]");
        JSONObject before = Editing.stored(token, id).getJSONObject("imagetext_content");

        CreatePhotoTextActivity editor = editing(CreatePhotoTextActivity.class, id, "旧标题");
        DragSortListView list = (DragSortListView) editor.findViewById(R.id.listView);
        // Both stored pages become rows, the second with its stored text.
        assertEquals(2, list.getInputAdapter().getCount());
        assertEquals("第二张", PhotoTextEditorTest.row(list, 1).getTextContext());
        ((EditText) editor.findViewById(R.id.input_titleEt)).setText("新标题");
        InformationSettingsActivity settings = Editing.next(editor);
        // With a stored trial part, the settings screen shows the trial button.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.lookAtTv).getVisibility());
        settings.findViewById(R.id.isFreeTv).performClick();
        // Save, not publish; the newest work still has the draft's id afterwards, so the change
        // updated the item rather than adding one.
        settings.findViewById(R.id.saveBtn).performClick();
        Waits.until("saved", settings::isFinishing);

        JSONObject work = Editing.newestWork(token);
        assertEquals(id, work.getInt("id"));
        JSONObject item = Editing.stored(token, id);
        JSONObject after = item.getJSONObject("imagetext_content");
        assertEquals("新标题", after.getString("title"));
        // Only the title changed: thumb and tags are as stored, the second page's text survives,
        // and the trial part still has one entry.
        assertEquals(before.getString("thumb"), after.getString("thumb"));
        assertEquals(before.getJSONArray("tags").toString(), after.getJSONArray("tags").toString());
        assertEquals("第二张", item.getJSONArray("detail_list").getJSONObject(1).getString("text"));
        assertEquals(1, item.getJSONArray("try_detail_list").length());
    }

    @Test
    public void theImageAudioAndBlendEditorsAreFilledFromTheirStoredItems() throws Exception {
        Login.newAccount("abc123");
        String token = SaveUtil.getString(RuntimeEnvironment.getApplication(), "login_msg", "token", "");
        // Item 6 is not the new account's, so the editor shows the content-does-not-exist toast
        // instead of filling.
        Screens.start(CreatePhotoAudioActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CreatePhotoAudioActivity.class).putExtra("type", "edit").putExtra("id", 6));
        Waits.until("another author's item refused", () -> "该内容不存在".equals(ShadowToast.getTextOfLatestToast()));
        // One image with an audio file; the editor fills a single bean with that audio path and a
        // time of 45.
        int narrated = Editing.draft(token, "imageaudio", "看图说话",
                "[{\"image\": \"/img/course-1.png\", \"audio\": \"/media/show-10a.mp3\"}]", "[]");
        CreatePhotoAudioActivity photoAudio = editing(CreatePhotoAudioActivity.class, narrated, "看图说话");
        assertEquals(1, photoAudio.photoAudioBeans.size());
        assertTrue(photoAudio.photoAudioBeans.get(0).getAudioPath().endsWith("/media/show-10a.mp3"));
        assertEquals(45, photoAudio.photoAudioBeans.get(0).getTimes());

        // The blend draft's text row and image row come back as stream rows of type 1 and type 3,
        // in stored order.
        int blend = Editing.draft(token, "blend", "面试那天",
                "[{\"type\": \"text\", \"text\": \"出发前\"}, {\"type\": \"image\", \"text\": \"/img/course-2.png\"}]", "[]");
        CreateAudiosContentActivity blendEditor = editing(CreateAudiosContentActivity.class, blend, "面试那天");
        List<AudioBean> stream = BlendEditorTest.rows(blendEditor);
        assertEquals(2, stream.size());
        assertEquals(1, stream.get(0).getType());
        assertEquals("出发前", stream.get(0).getContent());
        assertEquals(3, stream.get(1).getType());
    }
}
