/*
 * Drives the 大家秀 screens under Robolectric to check three flows: reporting an item from its menu,
 * searching items by title, and a reader's history list with its own search. Each test starts a
 * screen with Show.start, takes the intent a tap produces with Show.next, and starts the next
 * screen from it. Waits.until blocks while a server reply is pending. Toasts and dialogs are read
 * from Robolectric's shadows, so every check looks at the latest one shown.
 */
package com.prilato.xiangxue.show;

import static com.prilato.xiangxue.show.Show.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.prilato.xiangxue.Fingers;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.account.Login;
import com.prilato.xiangxue.bean.EveryBodyShowBean;
import com.prilato.xiangxue.bean.MyReadBean;
import com.prilato.xiangxue.ui.activity.AudioContentActivity;
import com.prilato.xiangxue.ui.activity.ComplaintActivity;
import com.prilato.xiangxue.ui.activity.EverybodyShowBalanceActivity;
import com.prilato.xiangxue.ui.activity.MainActivity;
import com.prilato.xiangxue.ui.activity.MyReadActivity;
import com.prilato.xiangxue.ui.activity.PhotoAndTextActivity;
import com.prilato.xiangxue.ui.activity.SearchShowActivity;
import com.prilato.xiangxue.ui.activity.VideoContentActivity;
import com.prilato.xiangxue.ui.activity.WordContentActivity;
import com.prilato.xiangxue.ui.adapter.EverybodyShowListAdapter;
import com.prilato.xiangxue.ui.adapter.MyReadListAdapter;
import com.prilato.xiangxue.util.IcApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Reporting an item, searching items and a reader's history. */
@RunWith(RobolectricTestRunner.class)
public class ShowListsTest {

    /** Types words into the search box of a (which a tap focuses) and sends them with the keyboard's search key. */
    private static void search(android.app.Activity a, String words) {
        // The search_ET view is looked up in whichever activity is passed in, so the history
        // screen and the search screen share this helper.
        EditText box = (EditText) a.findViewById(R.id.search_ET);
        // Marking the box as the focused view takes the place of the tap that would focus it on a
        // device.
        Shadows.shadowOf(a).setCurrentFocus(box);
        box.setText(words);
        // The search key goes through the box's editor-action handling, which is how the screen is
        // told to run the search.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void aReportNeedsItsReasonTextAndIsSentWithTheChosenKind() throws Exception {
        // The report is sent as a newly made account, created before any screen starts.
        Login.newAccount("123456");
        // Show.open takes the main screen, an item type and id 6, and returns the intent that
        // Show.start launches. The same id comes back below as the report's extra.
        VideoContentActivity item = Show.start(Show.open(Show.main(), Show.VIDEO, 6));
        // The title is filled from the server reply, so waiting for it means the item has loaded
        // before its menu is used.
        Waits.until("the video item", () -> "面试中的肢体语言".equals(text(item, R.id.titleTv)));
        item.findViewById(R.id.menuIv).performClick();
        // The report entry sits in the popup the menu icon opens, so it is reached through
        // Show.popup rather than the activity's views.
        Show.popup(R.id.complaintTv).performClick();
        Intent toReport = Show.next(item, ComplaintActivity.class);
        // The item id reaches the report screen as the string "6", not as an int.
        assertEquals("6", toReport.getStringExtra("id"));

        ComplaintActivity report = Show.start(toReport);
        // Sending with no reason text is refused with a toast, and the screen stays open.
        report.findViewById(R.id.uploadBtn).performClick();
        assertEquals("请输入投诉的具体原因！", ShadowToast.getTextOfLatestToast());
        ((TabLayout) report.findViewById(R.id.tabLayout)).getTabAt(2).select();
        ((EditText) report.findViewById(R.id.inputContentEt)).setText("画面里有不雅手势");
        // With the third tab (index 2) chosen as the kind and reason text entered, this second
        // send is accepted.
        report.findViewById(R.id.uploadBtn).performClick();
        // isFinishing turns true only after the reply, so the success toast is checked after this
        // wait.
        Waits.until("the report", report::isFinishing);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchFindsItemsByTitleOpensThemAndSaysWhenNoneMatch() throws Exception {
        // The search is reached from the main screen without logging in first.
        MainActivity main = Show.main();
        main.findViewById(R.id.search_Iv).performClick();
        SearchShowActivity search = Show.start(Show.next(main, SearchShowActivity.class));
        ListView list = (ListView) search.findViewById(R.id.listView);
        search(search, "周报");
        // Only item 2's title contains the words, so exactly one row comes back.
        Waits.until("the results", () -> list.getAdapter().getCount() == 1);
        List<EveryBodyShowBean.ListBean> rows = ((EverybodyShowListAdapter) list.getAdapter()).getData();
        assertEquals(2, rows.get(0).getId());
        // A click on row 0 with a null view and id 0 reaches the list's item listener, which opens
        // the article screen.
        list.performItemClick(null, 0, 0);
        Intent toArticle = Show.next(search, WordContentActivity.class);
        assertEquals(2, toArticle.getIntExtra("id", -1));
        // The article path is the H5 base with a token query. The item id travels separately as
        // the int extra checked above.
        assertTrue(toArticle.getStringExtra("path").startsWith(IcApi.H5_URL2 + "/index/pic_word?token="));

        // A second search on the same screen replaces the earlier result rather than adding to it.
        search(search, "没有这样的标题");
        // With no match, the empty layout shows, the list drops to zero rows and the server's
        // message is toasted.
        Waits.until("no results", () -> search.findViewById(R.id.noCourseLayout).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myReadingHoldsWhatTheAccountReadNewestFirstAndSearches() throws Exception {
        // History is built by reading under this account: item 7 first, then item 3.
        Login.newAccount("123456");
        PhotoAndTextActivity first = Show.start(Show.open(Show.main(), Show.IMAGETEXT, 7));
        Waits.until("item 7", () -> "我的工位改造记".equals(text(first, R.id.titleTv)));
        AudioContentActivity second = Show.start(Show.open(Show.main(), Show.AUDIO, 3));
        // Waiting for each title means its request was answered before the next item opens.
        Waits.until("item 3", () -> "每天五分钟：倾听".equals(text(second, R.id.titleTv)));

        MainActivity main = Show.main();
        // The history screen is reached through the more tab, the show entry and the wallet
        // screen. Each screen is started from the intent the previous one produced.
        main.findViewById(R.id.moreTab).performClick();
        main.findViewById(R.id.showTv).performClick();
        EverybodyShowBalanceActivity wallet = Show.start(Show.next(main, EverybodyShowBalanceActivity.class));
        wallet.findViewById(R.id.my_readTv).performClick();
        MyReadActivity read = Show.start(Show.next(wallet, MyReadActivity.class));
        ListView list = (ListView) read.findViewById(R.id.listView);
        // Two items were read, so the history holds two rows.
        Waits.until("the history", () -> list.getAdapter().getCount() == 2);
        List<MyReadBean.ListBean> rows = ((MyReadListAdapter) list.getAdapter()).getData();
        // The history is ordered newest first: item 3, read last, is row 0, and item 7 is row 1.
        assertEquals(3, rows.get(0).getId());
        assertEquals(7, rows.get(1).getId());

        search(read, "工位");
        // Only item 7's title contains the search words.
        Waits.until("the search", () -> list.getAdapter().getCount() == 1);
        // The dialog shown while searching is kept so it can be compared with the one a pull-down
        // opens.
        Dialog searching = ShadowDialog.getLatestDialog();
        // A positive distance pulls the refresh view down, which reloads the list.
        Fingers.pull(read.findViewById(R.id.refreshView), 250);
        Dialog reload = ShadowDialog.getLatestDialog();
        // A different dialog shows that the pull started its own request.
        assertNotSame(searching, reload);
        Waits.until("the reload", () -> !reload.isShowing());
        // The reload still gives one row, so the search words stay in force across a refresh.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        // The remaining row opens the image-text screen for item 7.
        assertEquals(7, Show.next(read, PhotoAndTextActivity.class).getIntExtra("id", -1));
    }
}
