/*
 * Logs in a new account and opens notices from the More tab, whose badge must first read 3 unread.
 * The list screen has a notices page holding one unread notice and an announcements page holding
 * two entries. Opening the notice, going back and resuming the list must show it as read.
 * Destroying the list must then lower the badge to 2. The second test pulls up on the
 * announcements page and expects the "no more" toast with both rows still listed.
 */
package com.prilato.xiangxue.message;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prilato.xiangxue.Fingers;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.account.Login;
import com.prilato.xiangxue.ui.activity.MainActivity;
import com.prilato.xiangxue.ui.more.NoticeDetailsActivity;
import com.prilato.xiangxue.ui.more.NoticeListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void noticesAndAnnouncementsOpenFromTheMoreTabAndTheBadgeFallsAsTheyAreRead() throws Exception {
        Login.newAccount("123456");
        MainActivity main = Login.startApp();
        View more = Messages.page(main, 3);
        TextView badge = (TextView) more.findViewById(R.id.noticeCountTv);
        // The badge must be both visible and showing "3"; the text alone is not enough.
        Waits.until("three unread", () -> badge.getVisibility() == View.VISIBLE && "3".equals(badge.getText().toString()));

        more.findViewById(R.id.noticeLayout).performClick();
        // The controller is kept so that the test can later drive the list through pause, resume
        // and destroy.
        ActivityController<NoticeListActivity> screen = Robolectric.buildActivity(NoticeListActivity.class,
                Messages.opened(main, NoticeListActivity.class)).setup();
        NoticeListActivity list = screen.get();
        // Both pages use the same listView id, so each ListView is looked up inside its own page's
        // view.
        ListView notices = (ListView) Messages.page(list, 0).findViewById(R.id.listView);
        ListView announcements = (ListView) Messages.page(list, 1).findViewById(R.id.listView);
        Messages.rows(notices, 1);
        View row = notices.getAdapter().getView(0, null, notices);
        assertEquals("欢迎使用享学", text(row, R.id.titleTv));
        // The noRed view is visible on the notice before it is read and must be gone after.
        assertEquals(View.VISIBLE, row.findViewById(R.id.noRed).getVisibility());
        ListAdapter second = Messages.rows(announcements, 2);
        assertEquals("《财务报表速读》已上线，三张表看懂一家公司。", text(second.getView(0, null, announcements), R.id.titleTv));
        assertEquals("公告", text(second.getView(1, null, announcements), R.id.typeTv));

        Messages.tapRow(notices, 0);
        NoticeDetailsActivity details = Robolectric.buildActivity(NoticeDetailsActivity.class,
                Messages.opened(list, NoticeDetailsActivity.class)).setup().get();
        Waits.until("the notice", () -> "欢迎使用享学".equals(text(details.getWindow().getDecorView(), R.id.titleTv)));
        assertEquals("享学", text(details.getWindow().getDecorView(), R.id.userNameTv));
        // A plain notice hides the agree and refuse layout, unlike an invitation.
        assertEquals(View.GONE, details.findViewById(R.id.addLayout).getVisibility());
        details.findViewById(R.id.backIv).performClick();

        // Back on the list (resumed again), the notice is read; leaving the list lowers the badge.
        screen.pause().resume();
        Waits.until("the notice read", () -> notices.getAdapter().getCount() == 1 && notices.getAdapter()
                .getView(0, null, notices).findViewById(R.id.noRed).getVisibility() == View.GONE);
        // The badge is checked only once the list has been destroyed.
        screen.pause().stop().destroy();
        Waits.until("two unread", () -> "2".equals(badge.getText().toString()));
    }

    @Test
    public void pullingUpPastTheLastPageSaysSoAndKeepsTheList() throws Exception {
        Login.newAccount("123456");
        NoticeListActivity list = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        View page = Messages.page(list, 1);
        ListView announcements = (ListView) page.findViewById(R.id.listView);
        Messages.rows(announcements, 2);
        // Pulls the refresh view by -300 once both announcements are loaded. The "no more" toast
        // must appear and the row count must stay at 2.
        Fingers.pull(page.findViewById(R.id.refreshView), -300);
        Waits.until("no more", () -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, announcements.getAdapter().getCount());
    }
}
