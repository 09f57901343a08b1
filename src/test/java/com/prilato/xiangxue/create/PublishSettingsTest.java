/*
 * Covers the settings screen reached from an editor. One test picks a tag and builds a
 * three-picture trial part by inserting a picture at its top. It then sets a price, saves a draft
 * and checks each stored field. The other test walks the toast refusals for an empty title, a
 * missing cover and an empty price, then the two-decimal limit on the price field. Title and cover
 * are set on the editor, so the test reopens settings through Editing.next after each change. Row
 * helpers come from PhotoTextEditorTest and the second editor from BlendEditorTest.
 */
package com.prilato.xiangxue.create;

import static com.prilato.xiangxue.create.Editing.created;
import static com.prilato.xiangxue.create.Editing.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.GridView;

import com.mobeta.android.dslv.DragSortListView;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Screens;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.account.Login;
import com.prilato.xiangxue.bean.TagBean;
import com.prilato.xiangxue.ui.SetTagsActivity;
import com.prilato.xiangxue.ui.activity.CreateAudiosContentActivity;
import com.prilato.xiangxue.ui.activity.CreatePhotoTextActivity;
import com.prilato.xiangxue.ui.activity.InformationSettingsActivity;
import com.prilato.xiangxue.ui.activity.SetLookAtContentActivity;
import com.prilato.xiangxue.util.SaveUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PublishSettingsTest {

    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    public void aPriceTagsAndATrialPartWithAPictureInsertedAtItsTopAreSavedAsADraft() throws Exception {
        Login.newAccount("abc123");
        // Kept local because it is only used to read the saved draft back.
        String token = SaveUtil.getString(RuntimeEnvironment.getApplication(), "login_msg", "token", "");
        CreatePhotoTextActivity editor = Screens.start(CreatePhotoTextActivity.class,
                created(CreatePhotoTextActivity.class, picture("a.png"), picture("b.png")));
        DragSortListView list = (DragSortListView) editor.findViewById(R.id.listView);
        // Reuses PhotoTextEditorTest.uploaded, which is true once every row has a photo path.
        Waits.until("pictures uploaded", () -> PhotoTextEditorTest.uploaded(list));
        ((EditText) editor.findViewById(R.id.input_titleEt)).setText("周报草稿");
        Editing.cover(editor);
        InformationSettingsActivity settings = Editing.next(editor);

        settings.findViewById(R.id.setTagTv).performClick();
        // The tag screen is started plainly, not for a result, with type 1 as an extra.
        Intent toTags = shadowOf(settings).getNextStartedActivity();
        assertEquals(1, toTags.getIntExtra("type", -1));
        SetTagsActivity tags = Screens.start(SetTagsActivity.class, toTags);
        GridView all = (GridView) tags.findViewById(R.id.tagGV);
        // Tags load from the server asynchronously; the first one is picked once the grid has any.
        Waits.until("tags (GET_TAGS)", () -> all.getAdapter() != null && all.getAdapter().getCount() > 0);
        TagBean.DataBean picked = (TagBean.DataBean) all.getAdapter().getItem(0);
        all.performItemClick(null, 0, 0);
        // Clicking a tag in the full grid copies it into the chosen grid, whose first item must be
        // the same bean.
        assertEquals(picked, ((GridView) tags.findViewById(R.id.chooseTagGV)).getAdapter().getItem(0));
        // No result is delivered back from the tag screen. The stored tags checked at the end show
        // the choice still reached the work.
        tags.findViewById(R.id.saveTv).performClick();

        settings.findViewById(R.id.isAdd).performClick();
        settings.findViewById(R.id.lookAtTv).performClick();
        ShadowActivity.IntentForResult trial = shadowOf(settings).getNextStartedActivityForResult();
        SetLookAtContentActivity preview = Screens.start(SetLookAtContentActivity.class, trial.intent);
        DragSortListView trialList = (DragSortListView) preview.findViewById(R.id.listView);
        // The trial screen starts with both of the editor's rows.
        assertEquals(2, trialList.getInputAdapter().getCount());
        // c.png is placed in the media store before the insert button is pressed.
        Editing.inMediaStore(picture("c.png"));
        preview.findViewById(R.id.top_insertBtn).performClick();
        // Insertion and its upload are both asynchronous, so the wait needs three rows and a photo
        // path on row 0.
        Waits.until("the picture inserted at the top and uploaded", () -> trialList.getInputAdapter().getCount() == 3
                && !TextUtils.isEmpty(PhotoTextEditorTest.row(trialList, 0).getPhotoPath()));
        String inserted = PhotoTextEditorTest.row(trialList, 0).getPhotoPath();
        preview.findViewById(R.id.nextTv).performClick();
        shadowOf(settings).receiveResult(trial.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());

        ((EditText) settings.findViewById(R.id.inputCountEt)).setText("9.9");
        // Saving rather than publishing is why the work is expected back with publish 3 instead of
        // 1.
        settings.findViewById(R.id.saveBtn).performClick();
        Waits.until("saved", settings::isFinishing);

        JSONObject work = Editing.newestWork(token);
        assertEquals("周报草稿", work.getString("title"));
        assertEquals(3, work.getInt("publish"));
        JSONObject item = Editing.stored(token, work.getInt("id"));
        JSONObject content = item.getJSONObject("imagetext_content");
        // No free click here, so free is 0 and the price 9.9 is kept as the typed string.
        assertEquals(0, content.getInt("free"));
        assertEquals("9.9", content.getString("price"));
        // try_see is 1 after the isAdd click that switched the trial part on.
        assertEquals(1, content.getInt("try_see"));
        assertEquals(picked.getTagid(), content.getJSONArray("tags").getJSONObject(0).getString("tagid"));
        JSONArray tried = item.getJSONArray("try_detail_list");
        assertEquals(3, tried.length());
        // The inserted picture leads the stored trial rows, as it led the trial list.
        assertEquals(inserted, tried.getJSONObject(0).getString("image"));
    }

    @Test
    public void anEmptyTitleNoCoverAndAnEmptyPriceAreRefusedAndAPriceKeepsTwoDecimals() throws Exception {
        // The first refusal expected is for the title, so this editor starts with an empty title
        // and no cover.
        CreateAudiosContentActivity editor = BlendEditorTest.editor();
        InformationSettingsActivity settings = Editing.next(editor);
        settings.findViewById(R.id.publishBtn).performClick();
        // Each check reads the newest toast, so the refusals come in order: title, then cover,
        // then price.
        assertEquals("标题不能为空！", ShadowToast.getTextOfLatestToast());

        ((EditText) editor.findViewById(R.id.input_titleEt)).setText("面试那天");
        settings = Editing.next(editor);
        settings.findViewById(R.id.publishBtn).performClick();
        assertEquals("请上传内容封面！", ShadowToast.getTextOfLatestToast());

        Editing.cover(editor);
        settings = Editing.next(editor);
        // Save checks the price too; after the refusal the screen stays open and the button stays
        // enabled for another try.
        settings.findViewById(R.id.saveBtn).performClick();
        assertEquals("价格不能为空！", ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());
        assertTrue(settings.findViewById(R.id.saveBtn).isEnabled());

        EditText price = (EditText) settings.findViewById(R.id.inputCountEt);
        // The field cuts input past two decimals: 12.345 becomes 12.34, truncated rather than
        // rounded.
        price.setText("12.345");
        assertEquals("12.34", price.getText().toString());
    }
}
