/*
 * Checks the gate before creating content from the show tab: a visitor is sent to login, and a new
 * account without VIP is sent to the renew screen without an end time. next polls the main screen
 * for its next started activity, since the VIP check answers after a wait.
 */
package com.prilato.xiangxue.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Screens;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.account.Login;
import com.prilato.xiangxue.ui.activity.LoginActivity;
import com.prilato.xiangxue.ui.activity.MainActivity;
import com.prilato.xiangxue.ui.activity.RenewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreateGateTest {

    @After
    public void close() {
        Screens.closeAll();
    }

    private static Intent next(MainActivity main) throws Exception {
        // A one-element array lets the lambda hand the found intent out of the wait.
        Intent[] started = new Intent[1];
        Waits.until("the VIP check's answer", () -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void createAsksForLoginThenSendsAnAccountWithoutVipToRenew() throws Exception {
        MainActivity main = Screens.startApp();
        main.findViewById(R.id.showTab).performClick();
        ViewPager pages = (ViewPager) main.findViewById(R.id.viewPager);
        // The create button sits in the pager's second fragment, reached after the show tab is
        // selected.
        View create = ((FragmentPagerAdapter) pages.getAdapter()).getItem(1).getView().findViewById(R.id.createIv);

        create.performClick();
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());

        Login.newAccount("abc123");
        create.performClick();
        Intent renew = next(main);
        assertEquals(RenewActivity.class.getName(), renew.getComponent().getClassName());
        assertFalse(renew.hasExtra("endTime"));
    }
}
