/*
 * Checks comments and likes on free 大家秀 items through the item screens and AllCommentActivity.
 * rows and count read the comment list from the screen's CommentListViewAdapter, with null data
 * counted as zero. comment drives the popup that inputCommentTv opens. Each test opens a seeded
 * item from a fresh start, then waits on list size or text after every action before checking it.
 */
package com.prilato.xiangxue.show;

import static com.prilato.xiangxue.show.Show.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.prilato.xiangxue.Fingers;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.account.Login;
import com.prilato.xiangxue.bean.ContentCommentListBean;
import com.prilato.xiangxue.ui.activity.AllCommentActivity;
import com.prilato.xiangxue.ui.activity.AudioContentActivity;
import com.prilato.xiangxue.ui.activity.FreeSpeechActivity;
import com.prilato.xiangxue.ui.activity.PhotoAndTextActivity;
import com.prilato.xiangxue.ui.adapter.CommentListViewAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Comments (preview, all comments paged, posting) and likes of 大家秀 items, by a new account each. */
@RunWith(RobolectricTestRunner.class)
public class ShowCommentTest {

    /**
     * The ListView's adapter is cast directly here, with no unwrapping of a HeaderViewListAdapter.
     */
    private static List<ContentCommentListBean.ListBean> rows(Activity a) {
        return ((CommentListViewAdapter) ((ListView) a.findViewById(R.id.listView)).getAdapter()).getData();
    }

    private static int count(Activity a) {
        // Data that is still null before the first load counts as zero.
        return rows(a) == null ? 0 : rows(a).size();
    }

    /** Types text into the comment popup that tapping inputCommentTv opens, and sends it. */
    private static void comment(Activity a, String text) {
        // Show.popup reads the popup shown last, so the text field and send button belong to the
        // popup this click opened.
        a.findViewById(R.id.inputCommentTv).performClick();
        ((EditText) Show.popup(R.id.inputCommentEt)).setText(text);
        Show.popup(R.id.sendBtn).performClick();
    }

    @Test
    public void aPostedCommentLeadsThePreviewAndAnEmptyOneIsRefused() throws Exception {
        Login.newAccount("123456");
        PhotoAndTextActivity item = Show.start(Show.open(Show.main(), Show.IMAGETEXT, 7));
        // Item 7 starts with two comments, fewer than the preview's three, so moreTv is hidden.
        Waits.until("the preview", () -> count(item) == 2);
        assertEquals(View.GONE, item.findViewById(R.id.moreTv).getVisibility());

        // An empty comment is refused with a toast and the popup stays showing, so the same popup
        // takes the real text.
        comment(item, "");
        assertEquals("评论内容不能为空！", ShadowToast.getTextOfLatestToast());
        assertTrue(Show.popup(R.id.sendBtn).isShown());
        ((EditText) Show.popup(R.id.inputCommentEt)).setText("收纳盒在哪买的？");
        Show.popup(R.id.sendBtn).performClick();
        // The new comment heads the preview, the count reads 3, and moreTv appears.
        Waits.until("the new comment", () -> count(item) == 3);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertEquals("收纳盒在哪买的？", rows(item).get(0).getContent());
        assertEquals("3", text(item, R.id.comment_countTv));
        assertEquals(View.VISIBLE, item.findViewById(R.id.moreTv).getVisibility());
    }

    @Test
    public void allCommentsPageTenAtATimeAndThePreviewKeepsThree() throws Exception {
        Login.newAccount("123456");
        AudioContentActivity item = Show.start(Show.open(Show.main(), Show.AUDIO, 3));
        Waits.until("the audio item", () -> "每天五分钟：倾听".equals(text(item, R.id.titleTv)));
        // Item 3 starts with no comments, so the full list opens on its empty layout.
        assertEquals("0", text(item, R.id.comment_countTv));
        item.findViewById(R.id.commentLayout).performClick();
        Intent toAll = Show.next(item, AllCommentActivity.class);
        AllCommentActivity all = Show.start(toAll);
        Waits.until("no comments yet", () -> all.findViewById(R.id.noCourseLayout).getVisibility() == View.VISIBLE);
        // Posts eleven comments one at a time. Each wait confirms the newest comment is first
        // before the next one is sent.
        for (int i = 1; i <= 11; i++) {
            final int n = i;
            comment(all, "第" + i + "条");
            Waits.until("comment " + i, () -> count(all) > 0 && ("第" + n + "条").equals(rows(all).get(0).getContent()));
        }
        // Only the first page of 10 is held. On this screen the count text ends with a space.
        assertEquals(10, rows(all).size());
        assertEquals("11 ", text(all, R.id.comment_countTv));

        // Pulling up loads page two, which adds the oldest comment, 第1条, at index 10.
        Fingers.pullUp(all.findViewById(R.id.refreshView), (ListView) all.findViewById(R.id.listView));
        Waits.until("the second page", () -> count(all) == 11);
        assertEquals("第1条", rows(all).get(10).getContent());
        // A third pull finds nothing more: the end toast shows and the list stays at 11.
        Fingers.pullUp(all.findViewById(R.id.refreshView), (ListView) all.findViewById(R.id.listView));
        Waits.until("the end of the list", () -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(11, rows(all).size());

        // Delivers AllCommentActivity's result to the item. The item then refreshes its preview to
        // three rows, newest first, with a count of 11 and no trailing space.
        Shadows.shadowOf(item).receiveResult(toAll, Shadows.shadowOf(all).getResultCode(), null);
        Waits.until("the preview", () -> count(item) == 3);
        assertEquals("第11条", rows(item).get(0).getContent());
        assertEquals("11", text(item, R.id.comment_countTv));
        assertEquals(View.VISIBLE, item.findViewById(R.id.moreTv).getVisibility());
    }

    @Test
    public void likeAndUnlikeMoveTheCountAndEachReadCountsAView() throws Exception {
        Login.newAccount("123456");
        FreeSpeechActivity item = Show.start(Show.open(Show.main(), Show.BLEND, 11));
        Waits.until("the blend item", () -> "周末读书笔记".equals(text(item, R.id.titleTv)));
        // Reads the starting like count, and the read count with its 阅读: prefix stripped.
        int before = Integer.parseInt(text(item, R.id.likeCountTv));
        int views = Integer.parseInt(text(item, R.id.readCountTv).replace("阅读:", ""));

        // Liking raises the count by one and hides likeCountTv.
        item.findViewById(R.id.likeLayout).performClick();
        Waits.until("the like", () -> text(item, R.id.likeCountTv).equals(String.valueOf(before + 1)));
        assertEquals(View.GONE, item.findViewById(R.id.likeCountTv).getVisibility());
        // Opening the item a second time shows the like kept, and a read count one above the first
        // open.
        FreeSpeechActivity again = Show.start(Show.open(Show.main(), Show.BLEND, 11));
        Waits.until("the liked item", () -> text(again, R.id.likeCountTv).equals(String.valueOf(before + 1)));
        assertFalse(again.findViewById(R.id.likeCountTv).isShown());
        assertEquals("阅读:" + (views + 1), text(again, R.id.readCountTv));

        // Unliking restores the starting count and shows likeCountTv again.
        again.findViewById(R.id.likeLayout).performClick();
        Waits.until("the unlike", () -> text(again, R.id.likeCountTv).equals(String.valueOf(before)));
        assertEquals(View.VISIBLE, again.findViewById(R.id.likeCountTv).getVisibility());
    }
}
