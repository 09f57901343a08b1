/*
 * Checks organization membership from MyOrganizeActivity. A new account applies through
 * AddOrganizeActivity, started for result, and the new row must show the review hint and no delete
 * button. Applications to unknown organization 99 or with an empty name must each give their own
 * toast and leave the form open. As the seed user, 星辰教育 has removed the member and shows a delete
 * button, while 享学学院 is still joined. A row view recycled from 星辰教育 must not carry the delete
 * button over, and deleting 星辰教育 must leave only 享学学院.
 */
package com.prilato.xiangxue.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.account.Login;
import com.prilato.xiangxue.bean.OrganizeListBean;
import com.prilato.xiangxue.ui.activity.AddOrganizeActivity;
import com.prilato.xiangxue.ui.activity.MainActivity;
import com.prilato.xiangxue.ui.more.MyOrganizeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrganizationsTest {

    /**
     * Only the organization id and name vary; company, branch, job and phone are fixed, and the
     * click on uploadBtn sends the application.
     */
    private static void fill(Activity form, String organizeId, String name) {
        ((EditText) form.findViewById(R.id.organizeIdEt)).setText(organizeId);
        ((EditText) form.findViewById(R.id.companyEt)).setText("星辰教育");
        ((EditText) form.findViewById(R.id.branchEt)).setText("教学部");
        ((EditText) form.findViewById(R.id.jobEt)).setText("讲师");
        ((EditText) form.findViewById(R.id.nameEt)).setText(name);
        ((EditText) form.findViewById(R.id.phoneEt)).setText("13900000000");
        form.findViewById(R.id.uploadBtn).performClick();
    }

    @Test
    public void anApplicationFromMyOrganizationsShowsAsAwaitingReview() throws Exception {
        Login.newAccount("123456");
        MainActivity main = Login.startApp();
        Messages.page(main, 3).findViewById(R.id.my_organize).performClick();
        MyOrganizeActivity mine = Robolectric.buildActivity(MyOrganizeActivity.class,
                Messages.opened(main, MyOrganizeActivity.class)).setup().get();
        // The add form is started for result, so the test reads the request with
        // getNextStartedActivityForResult and builds the form from it.
        mine.findViewById(R.id.addTv).performClick();
        ShadowActivity.IntentForResult add = shadowOf(mine).getNextStartedActivityForResult();
        AddOrganizeActivity form = Robolectric.buildActivity(AddOrganizeActivity.class, add.intent).setup().get();
        fill(form, "2", "王芳");
        // A successful application finishes the form, and its result code must be RESULT_OK.
        Waits.until("the application sent", form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // The result is handed back to the list with null data; the list must then show 星辰教育 with
        // the hint visible and the delete button gone.
        shadowOf(mine).receiveResult(add.intent, Activity.RESULT_OK, null);
        View row = Messages.organization(mine, "星辰教育", true);
        assertEquals(View.VISIBLE, row.findViewById(R.id.hintTv).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.deleteTv).getVisibility());
    }

    @Test
    public void anApplicationToAnUnknownOrganizationOrWithoutANameIsRefusedAndTheFormStays() throws Exception {
        Login.newAccount("123456");
        AddOrganizeActivity form = Robolectric.buildActivity(AddOrganizeActivity.class).setup().get();
        // The same form is filled twice, first with unknown id 99 and then with id 2 and an empty
        // name, and it must still be open after both refusals.
        fill(form, "99", "王芳");
        Waits.until("unknown organization", () -> "该机构不存在，请核对机构编号".equals(ShadowToast.getTextOfLatestToast()));
        fill(form, "2", "");
        Waits.until("no name", () -> "请填写姓名和联系方式".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
    }

    @Test
    public void anOrganizationThatRemovedMeIsDeletedFromTheList() throws Exception {
        Login.as(Login.SEED_MOBILE, Login.SEED_PASSWORD);
        MyOrganizeActivity mine = Robolectric.buildActivity(MyOrganizeActivity.class).setup().get();
        // Both rows must be listed before the checks; 星辰教育 shows the delete button.
        View removed = Messages.organization(mine, "星辰教育", true);
        Messages.organization(mine, "享学学院", true);
        assertEquals(View.VISIBLE, removed.findViewById(R.id.deleteTv).getVisibility());
        // A removed organization's row view, reused for one I am still in, shows no delete button.
        ListView list = (ListView) mine.findViewById(R.id.sideslipListView);
        // The list has a header, so the rows are read from the wrapped adapter.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if ("享学学院".equals(((OrganizeListBean.ListBean) rows.getItem(i)).getOrganize_name())) {
                // The 星辰教育 row view is passed as the convertView for the 享学学院 row, so the adapter
                // must hide the delete button it carried.
                View reused = rows.getView(i, Messages.organization(mine, "星辰教育", true), list);
                assertEquals(View.GONE, reused.findViewById(R.id.deleteTv).getVisibility());
            }
        }
        // After the delete, 星辰教育 must leave the list while 享学学院 stays.
        removed.findViewById(R.id.deleteTv).performClick();
        Messages.organization(mine, "星辰教育", false);
        Messages.organization(mine, "享学学院", true);
    }
}
