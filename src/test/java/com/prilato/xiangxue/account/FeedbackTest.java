/*
 * Checks the feedback screen that is opened from the More tab while a seed account is logged in.
 * Sending with the field empty is refused with a toast and the screen stays open. Sending with
 * text makes the screen finish and show a success toast once the server answers.
 */
package com.prilato.xiangxue.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.ui.activity.MainActivity;
import com.prilato.xiangxue.ui.more.FeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Test
    public void feedbackIsSentFromTheMoreTabAndEmptyFeedbackIsRefused() throws Exception {
        // The seed account logs in before the app starts, so the More tab opens in the logged-in
        // state.
        Login.as(Login.SEED_MOBILE, Login.SEED_PASSWORD);
        MainActivity main = Login.startApp();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        ((FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView().findViewById(R.id.my_feedback).performClick();
        // Page 3 is the More tab; its feedback entry starts FeedbackActivity, which is built from
        // that same intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();

        feedback.findViewById(R.id.uploadBtn).performClick();
        // The empty field is caught on the screen itself, which shows the refusal toast and stays
        // open.
        Waits.until("empty feedback refused", () -> "请填写反馈内容".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.inputEt)).setText("视频缓存后能否倍速播放？");
        feedback.findViewById(R.id.uploadBtn).performClick();
        // Finishing marks the server's acceptance, so the success toast is checked only after it.
        Waits.until("feedback sent", feedback::isFinishing);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
    }
}
