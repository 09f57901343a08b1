package com.prilato.xiangxue.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.bean.OrganizeListBean;
import com.prilato.xiangxue.ui.more.MyOrganizeActivity;

/**
 * The More tab's page, the screen an entry opens, and a finger's taps and pulls on the lists.
 */
final class Messages {
    private Messages() {
    }

    /** The page of a pager (the main screen's tabs, the notice screen's tabs). */
    static View page(Activity a, int index) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /** The intent that the last tap in a started, checked to open screen. */
    static Intent opened(Activity a, Class<?> screen) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Waits until a list's adapter holds rows rows; returns the adapter. */
    static ListAdapter rows(ListView list, int rows) throws Exception {
        Waits.until(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list.getAdapter();
    }

    static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The row of my organizations that shows name, once the list holds it (null: until it no longer does). */
    static View organization(MyOrganizeActivity mine, String name, boolean shown) throws Exception {
        ListView list = (ListView) mine.findViewById(R.id.sideslipListView);
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        View[] row = new View[1];
        Waits.until(name + (shown ? " listed" : " gone"), () -> {
            row[0] = null;
            for (int i = 0; i < rows.getCount(); i++) {
                if (name.equals(((OrganizeListBean.ListBean) rows.getItem(i)).getOrganize_name())) {
                    row[0] = rows.getView(i, null, list);
                }
            }
            return (row[0] != null) == shown;
        });
        return row[0];
    }
}
