package com.prilato.xiangxue.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.account.Login;
import com.prilato.xiangxue.ui.activity.ClassListActivity;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/**
 * A new learner in a free class, the screen that one screen starts, and a tap on a question's
 * option.
 */
final class Exams {
    private Exams() {
    }

    /** Registers and logs in a new account, which then joins the free class of projectId through ClassListActivity. */
    static void learnerIn(String projectId) throws Exception {
        Login.newAccount("abc123");
        ClassListActivity classes = Robolectric.buildActivity(ClassListActivity.class,
                new Intent().putExtra("projectId", projectId)).setup().get();
        ListView list = (ListView) classes.findViewById(R.id.listView);
        Waits.until("the project's classes", () -> list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        Waits.until("joining the class", classes::isFinishing);
    }

    /** The activity that from started last, checked to be of type cls, created and resumed. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull(cls.getSimpleName() + " not started", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** The pager's page at position, once it is shown. */
    static Fragment page(ViewPager pager, int position) {
        pager.setCurrentItem(position);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(position);
    }

    /** Taps option i of the question fragment page. */
    static void tap(Fragment page, int i) {
        ViewGroup options = (ViewGroup) page.getView().findViewById(R.id.optionLayout);
        View option = options.getChildAt(i);
        option.findViewById(R.id.checkRBtn).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
