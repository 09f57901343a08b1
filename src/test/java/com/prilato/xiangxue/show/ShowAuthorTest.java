/*
 * Exercises an author's controls over 大家秀 items in three places: the 我的写作 list (search, take-down,
 * publish, edit, delete), the popup menu on an image-text item screen, and the buttons inside an
 * article's web page. Items come from Show.newItem for a fresh account, or from a seeded account
 * in the third test. They are reached by navigating from the app's start through myWorks. The
 * private helpers read row data from the adapter the ListView wraps, and each check that follows a
 * request waits with Waits.until. Publish states seen here are 1 on the shelf, 2 taken down and 3
 * a draft.
 */
package com.prilato.xiangxue.show;

import static com.prilato.xiangxue.show.Show.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.account.Login;
import com.prilato.xiangxue.bean.MyWrittingBean;
import com.prilato.xiangxue.ui.activity.CreatePhotoTextActivity;
import com.prilato.xiangxue.ui.activity.EverybodyShowBalanceActivity;
import com.prilato.xiangxue.ui.activity.MainActivity;
import com.prilato.xiangxue.ui.activity.MyWrittingActivity;
import com.prilato.xiangxue.ui.activity.PhotoAndTextActivity;
import com.prilato.xiangxue.ui.activity.WordContentActivity;
import com.prilato.xiangxue.ui.adapter.MyWrittingListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** An author's works (MyWrittingActivity) and the author's menu on an item screen, by a new account each. */
@RunWith(RobolectricTestRunner.class)
public class ShowAuthorTest {

    /** My works, reached from the app's start: More tab, 大家秀 wallet, 我的写作. */
    private static MyWrittingActivity myWorks() throws Exception {
        // Show.main lands on the 大家秀 tab, so the More tab is selected before showTv is clicked.
        MainActivity main = Show.main();
        main.findViewById(R.id.moreTab).performClick();
        main.findViewById(R.id.showTv).performClick();
        // Show.next asserts that the started intent names the expected screen, then Show.start
        // builds that screen with the same intent.
        EverybodyShowBalanceActivity wallet = Show.start(Show.next(main, EverybodyShowBalanceActivity.class));
        wallet.findViewById(R.id.my_writing).performClick();
        return Show.start(Show.next(wallet, MyWrittingActivity.class));
    }

    /**
     * Reads data from the wrapped adapter, not from the HeaderViewListAdapter the ListView
     * returns.
     */
    private static List<MyWrittingBean.DataBean> rows(MyWrittingActivity works) {
        return ((MyWrittingListAdapter) adapterOf(works)).getData();
    }

    /** The list's own adapter (the list wraps it for its load-more footer). */
    private static ListAdapter adapterOf(MyWrittingActivity works) {
        // The cast holds only while the list has a header or footer view. ListView wraps its
        // adapter in a HeaderViewListAdapter only in that case, and otherwise this throws
        // ClassCastException.
        return ((HeaderViewListAdapter) ((ListView) works.findViewById(R.id.listView)).getAdapter()).getWrappedAdapter();
    }

    private static int count(MyWrittingActivity works) {
        // The adapter's data can be null before the first page arrives. It counts as zero so a
        // wait can keep polling.
        return rows(works) == null ? 0 : rows(works).size();
    }

    /** The row of works titled title, as its swipe menu shows it. */
    private static View row(MyWrittingActivity works, String title) {
        // getView(i, null, list) builds a fresh row, so its swipe-menu buttons can be clicked
        // without the row being on screen. The first row whose title matches exactly is the one
        // used.
        ListView list = (ListView) works.findViewById(R.id.listView);
        for (int i = 0; i < rows(works).size(); i++) {
            if (rows(works).get(i).getTitle().equals(title)) {
                return adapterOf(works).getView(i, null, list);
            }
        }
        throw new AssertionError(title + " is not in my works");
    }

    private static int publishOf(MyWrittingActivity works, String title) {
        for (MyWrittingBean.DataBean bean : rows(works)) {
            if (bean.getTitle().equals(title)) {
                return bean.getPublish();
            }
        }
        // No row with that title gives -1, which matches no publish state, so a wait on a state
        // keeps polling.
        return -1;
    }

    @Test
    public void myWorksSearchTakeDownEditPublishAndDelete() throws Exception {
        // Creates two works for a new account, one on the shelf and one draft, and both must be
        // listed before searching.
        Login.newAccount("123456");
        Show.newItem("春游的照片", 1);
        Show.newItem("没写完的草稿", 3);
        MyWrittingActivity works = myWorks();
        Waits.until("my works", () -> count(works) == 2);

        EditText search = (EditText) works.findViewById(R.id.search_ET);
        // Focus goes to the search field before the IME search action, and the search narrows the
        // list to the one matching title.
        Shadows.shadowOf(works).setCurrentFocus(search);
        search.setText("春游");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Waits.until("the search", () -> count(works) == 1);
        // Clicking deleteIv brings back both works, which shows that it clears the search.
        works.findViewById(R.id.deleteIv).performClick();
        Waits.until("all my works", () -> count(works) == 2);

        // A published work refuses editing in a plain dialog whose text sits in
        // android.R.id.message, not in the msg_tv of the confirm dialog.
        row(works, "春游的照片").findViewById(R.id.editTv).performClick();
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused.isShowing());
        assertEquals("该单品已上架，不可编辑!", ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        refused.dismiss();

        // The take-down moves publish from 1 to 2. Only after that does edit start
        // CreatePhotoTextActivity with type "edit".
        row(works, "春游的照片").findViewById(R.id.undercarriageTv).performClick();
        assertEquals("确定下架?", Show.confirm());
        Waits.until("the take-down", () -> publishOf(works, "春游的照片") == 2);
        row(works, "春游的照片").findViewById(R.id.editTv).performClick();
        Intent edit = Show.next(works, CreatePhotoTextActivity.class);
        assertEquals("edit", edit.getStringExtra("type"));
        // The same undercarriageTv toggles the state: on a taken-down work it asks to put the work
        // up, and publish returns to 1.
        row(works, "春游的照片").findViewById(R.id.undercarriageTv).performClick();
        assertEquals("确定上架?", Show.confirm());
        Waits.until("the publishing", () -> publishOf(works, "春游的照片") == 1);

        // Deleting the draft leaves the published work as the only row.
        row(works, "没写完的草稿").findViewById(R.id.deleteTv).performClick();
        assertEquals("确定直接删除该单品吗?", Show.confirm());
        Waits.until("the deletion", () -> count(works) == 1);
        assertEquals("春游的照片", rows(works).get(0).getTitle());
    }

    @Test
    public void theAuthorsMenuOnTheItemTakesItDownUnderItsLastidEditsAndDeletes() throws Exception {
        Login.newAccount("123456");
        // The id is kept so it can be compared with the id extra of the edit intent.
        int id = Show.newItem("我的读书角", 1);
        MyWrittingActivity works = myWorks();
        Waits.until("my works", () -> count(works) == 1);
        ((ListView) works.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        // The row was clicked with a null view at position 0. The started intent must set
        // isAuthor, which gives the item screen its author's menu.
        Intent open = Show.next(works, PhotoAndTextActivity.class);
        assertTrue(open.getBooleanExtra("isAuthor", false));
        PhotoAndTextActivity item = Show.start(open);
        Waits.until("the item", () -> "我的读书角".equals(text(item, R.id.titleTv)));

        // While the work is up, the menu's changeStateTv reads 下架. After the success toast,
        // bottomLayout goes GONE on the same screen.
        item.findViewById(R.id.menuIv).performClick();
        assertEquals("下架", ((TextView) Show.popup(R.id.changeStateTv)).getText().toString());
        Show.popup(R.id.changeStateTv).performClick();
        assertEquals("确定下架?", Show.confirm());
        Waits.until("the take-down", () -> "操作成功!".equals(ShadowToast.getTextOfLatestToast()));
        Waits.until("the item again", () -> item.findViewById(R.id.bottomLayout).getVisibility() == View.GONE);

        // After the take-down the same entry reads 上架, and edit passes the id that newItem
        // returned.
        item.findViewById(R.id.menuIv).performClick();
        assertEquals("上架", ((TextView) Show.popup(R.id.changeStateTv)).getText().toString());
        Show.popup(R.id.editTv).performClick();
        Intent edit = Show.next(item, CreatePhotoTextActivity.class);
        assertEquals("edit", edit.getStringExtra("type"));
        assertEquals(id, edit.getIntExtra("id", -1));

        // Deleting finishes the item screen. A freshly opened works screen then shows
        // noCourseLayout and has no rows.
        item.findViewById(R.id.menuIv).performClick();
        Show.popup(R.id.deleteTv).performClick();
        assertEquals("确定直接删除该单品吗?", Show.confirm());
        Waits.until("the deletion", item::isFinishing);
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        MyWrittingActivity after = myWorks();
        Waits.until("no works left", () -> after.findViewById(R.id.noCourseLayout).getVisibility() == View.VISIBLE);
        assertFalse(count(after) > 0);
    }

    @Test
    public void theAuthorsArticlePageTakesItDownPutsItUpAndAsksBeforeDeleting() throws Exception {
        // Uses a seeded account whose works include item 2, the paid article. newItem only creates
        // image-text works, so a new account would have no article.
        Login.as("13800000002", "123456");
        MyWrittingActivity works = myWorks();
        Waits.until("my works", () -> count(works) > 0);
        // Finds the row of item id 2. row stays -1 if that item is absent.
        int row = -1;
        for (int i = 0; i < rows(works).size(); i++) {
            if (rows(works).get(i).getId() == 2) {
                row = i;
            }
        }
        ((ListView) works.findViewById(R.id.listView)).performItemClick(null, row, row);
        Intent open = Show.next(works, WordContentActivity.class);
        // The article opens in a WebView whose path carries isFromSelf=1. The fetched page must
        // offer 下架 and must not offer 投诉.
        assertTrue(open.getStringExtra("path").contains("isFromSelf=1"));
        WordContentActivity article = Show.start(open);
        String page = Show.page(article);
        assertTrue(page, page.contains("下架") && !page.contains("投诉"));

        // Editing an article is refused with a toast, and no screen opens.
        Show.tap(article, page, "editBtn");
        assertEquals("该类型单品不支持移动端编辑，如您需要修改请在电脑上操作！", ShadowToast.getTextOfLatestToast());
        // After the take-down the page is fetched again, because the buttons it offers depend on
        // the item's state.
        Show.tap(article, page, "downBtn");
        assertEquals("确定下架?", Show.confirm());
        Waits.until("the take-down", () -> "操作成功!".equals(ShadowToast.getTextOfLatestToast()));
        String down = Show.page(article);
        // On a taken-down article, delete asks with one message, and cancelTv leaves the item in
        // place.
        Show.tap(article, down, "delBtn");
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定直接删除该单品吗?", ((TextView) ask.findViewById(R.id.msg_tv)).getText().toString());
        ask.findViewById(R.id.cancelTv).performClick();
        Show.tap(article, down, "upBtn");
        assertEquals("确定上架?", Show.confirm());
        // The wait refetches the page until it offers downBtn again, which means the item is back
        // on the shelf.
        Waits.until("the publishing", () -> Show.page(article).contains("downBtn"));

        // On a published article, delete asks with a different message. Cancelling it leaves the
        // article screen open.
        Show.tap(article, Show.page(article), "delBtn");
        ask = ShadowDialog.getLatestDialog();
        assertEquals("删除该单品后,该单品将直接下架,是否确定?", ((TextView) ask.findViewById(R.id.msg_tv)).getText().toString());
        ask.findViewById(R.id.cancelTv).performClick();
        assertFalse(article.isFinishing());
    }
}
