/*
 * Checks the 大家秀 tab, which is page 1 of the main pager and holds an inner pager of kind tabs.
 * Each kind tab's fragment shows a ListView backed by an EverybodyShowListAdapter, and the tests
 * read the adapter's data. Each test calls open() first; it fills main and show, which the helpers
 * then read. Loading is asynchronous, so each condition is polled through Waits.until. The sort
 * order is a static field on ShowListFragment, so it is reset before and after every test, letting
 * no test see another's sort.
 */
package com.prilato.xiangxue.tabs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.prilato.xiangxue.Fingers;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.account.Login;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.bean.EveryBodyShowBean;
import com.prilato.xiangxue.ui.activity.AudioContentActivity;
import com.prilato.xiangxue.ui.activity.FreeSpeechActivity;
import com.prilato.xiangxue.ui.activity.MainActivity;
import com.prilato.xiangxue.ui.activity.PhotoAndTextActivity;
import com.prilato.xiangxue.ui.activity.PhotoAudioActivity;
import com.prilato.xiangxue.ui.activity.VideoContentActivity;
import com.prilato.xiangxue.ui.activity.WordContentActivity;
import com.prilato.xiangxue.ui.adapter.EverybodyShowListAdapter;
import com.prilato.xiangxue.ui.fragment.ShowListFragment;
import com.prilato.xiangxue.util.IcApi;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShowTabTest {

    private MainActivity main;
    private View show;

    /** The 大家秀 tab, as a tap on it shows it. */
    private void open() throws Exception {
        main = Login.startApp();
        main.findViewById(R.id.showTab).performClick();
        ViewPager pages = (ViewPager) main.findViewById(R.id.viewPager);
        show = ((FragmentPagerAdapter) pages.getAdapter()).getItem(1).getView();
    }

    /**
     * The inner pager's fragment at index tab must already have its view. A tab that has been
     * neither selected nor laid out beside the shown one gives a null view here.
     */
    private ListView list(int tab) {
        ViewPager kinds = (ViewPager) show.findViewById(R.id.viewPager);
        return (ListView) ((FragmentPagerAdapter) kinds.getAdapter()).getItem(tab).getView().findViewById(R.id.listView);
    }

    private static List<EveryBodyShowBean.ListBean> items(ListView list) {
        return ((EverybodyShowListAdapter) list.getAdapter()).getData();
    }

    private static int firstId(ListView list) {
        List<EveryBodyShowBean.ListBean> items = items(list);
        // 0 stands for an empty or unloaded list. The polled conditions, which compare against
        // real ids, stay false instead of throwing.
        return items == null || items.isEmpty() ? 0 : items.get(0).getId();
    }

    /** The sort is a static that all pages share: each test starts and leaves it at newest. */
    @Before
    @After
    public void newestFirst() {
        ShowListFragment.category = "new";
    }

    @Test
    public void sevenTabsListTheirKindsAndAnItemOpensTheScreenOfItsKind() throws Exception {
        open();
        TabLayout tabs = (TabLayout) show.findViewById(R.id.tabLayout);
        assertEquals(7, tabs.getTabCount());
        // Index i of kinds and screens matches tab i. Tab 0 mixes every kind, so it has no type or
        // screen and is only checked for a full first page.
        String[] kinds = {null, "article", "audio", "video", "imagetext", "imageaudio", "blend"};
        Class<?>[] screens = {null, WordContentActivity.class, AudioContentActivity.class, VideoContentActivity.class,
                PhotoAndTextActivity.class, PhotoAudioActivity.class, FreeSpeechActivity.class};
        for (int i = 0; i < 7; i++) {
            tabs.getTabAt(i).select();
            final ListView list = list(i);
            Waits.until("tab " + tabs.getTabAt(i).getText(), () -> items(list) != null && !items(list).isEmpty());
            if (i == 0) {
                // The mixed tab must show a first page of 10 items. Each kind tab must hold
                // exactly 2, and every one must carry that tab's type.
                assertEquals(10, items(list).size());
                continue;
            }
            assertEquals(2, items(list).size());
            for (EveryBodyShowBean.ListBean item : items(list)) {
                assertEquals(kinds[i], item.getType());
            }
            // A null view with position 0 and id 0 clicks the first row. The id extra must then
            // equal that row's item id, which firstId reads back.
            list.performItemClick(null, 0, 0);
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            assertEquals(firstId(list), opened.getIntExtra("id", 0));
            // Only the article tab (i == 1) is also checked for its path, title and price extras.
            if (i == 1) {
                assertEquals(IcApi.H5_URL2 + "/index/pic_word?token=&isFromSelf=0&from=android", opened.getStringExtra("path"));
                assertEquals(items(list).get(0).getTitle(), opened.getStringExtra("title"));
                assertEquals(items(list).get(0).getPrice(), opened.getStringExtra("price"));
            }
        }
    }

    @Test
    public void hotOrdersByReadsAndNewestByTimeOnTheShownTabAndItsNeighbour() throws Exception {
        open();
        final ListView all = list(0);
        // Tab 1 is never selected. Its list is built because the ViewPager keeps the neighbour of
        // the shown page laid out, so the sort must reach that page too.
        final ListView articles = list(1);
        // For example, newest first puts item 12 at the top of the mixed tab and item 2 at the top
        // of the articles. Hot puts item 1, the most read, at the top of both. Switching back must
        // restore 12 and 2.
        Waits.until("newest first", () -> firstId(all) == 12 && firstId(articles) == 2);
        show.findViewById(R.id.hotRb).performClick();
        Waits.until("most read first", () -> firstId(all) == 1 && firstId(articles) == 1);
        show.findViewById(R.id.newsetRb).performClick();
        Waits.until("newest first again", () -> firstId(all) == 12 && firstId(articles) == 2);
    }

    @Test
    public void pullUpAppendsTheNextPageUntilTheLast() throws Exception {
        open();
        final ListView all = list(0);
        // The list's parent is the pull-to-refresh view that the upward drag is sent to.
        View refresh = (View) all.getParent();
        Waits.until("the first page", () -> items(all) != null && items(all).size() == 10);
        // Scrolling to index 9, the last of the 10 loaded rows, puts the list at its bottom, so
        // the -250 pull loads more instead of being ignored.
        Tabs.scroll(all, 9);
        Fingers.pull(refresh, -250);
        // The second page adds 2 items, giving 12. A third pull must only show the 没有更多了 toast,
        // and the count stays at 12.
        Waits.until("the second page", () -> items(all).size() == 12);
        Tabs.scroll(all, 11);
        Fingers.pull(refresh, -250);
        Waits.until("the end of the list", () -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, items(all).size());
    }
}
