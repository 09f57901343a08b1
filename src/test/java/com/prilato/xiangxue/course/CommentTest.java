/*
 * Tests commenting on video course 9. The send button on the second page is hidden until the
 * learner joins. An empty comment is refused with the popup left open. A text with three stars is
 * then posted and listed, and it becomes the course's score when the details are opened again.
 */
package com.prilato.xiangxue.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.account.Login;
import com.prilato.xiangxue.bean.CommentContentBean;
import com.prilato.xiangxue.ui.activity.CourseDetailsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentTest {

    @After
    public void close() {
        Courses.closeAll();
    }

    @Test
    public void aJoinedLearnerRatesTheCourseAndAnEmptyCommentIsRefused() throws Exception {
        Login.newAccount("abc123");
        CourseDetailsActivity details = Courses.details(9, "video");
        ((ViewPager) details.findViewById(R.id.courseViewpager)).setCurrentItem(1);
        View send = details.findViewById(R.id.sendCommentBtn);
        assertEquals(View.GONE, send.getVisibility());
        details.findViewById(R.id.addCourseBtn).performClick();
        // Joining goes through the server, so the button's appearance is awaited.
        Waits.until("joining", () -> send.getVisibility() == View.VISIBLE);

        send.performClick();
        PopupWindow form = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View sendBtn = form.getContentView().findViewById(R.id.sendBtn);
        sendBtn.performClick();
        assertEquals("请输入评论内容!", ShadowToast.getTextOfLatestToast());
        // The popup stays open after the refusal, so text can still be entered.
        assertTrue(form.isShowing());

        ((EditText) form.getContentView().findViewById(R.id.inputEt)).setText("例子很实用");
        // The third star sets the score, read back below as the string "3".
        form.getContentView().findViewById(R.id.star3).performClick();
        sendBtn.performClick();
        Waits.until("the comment posted", () -> !form.isShowing());
        ListView list = (ListView) Courses.fragment(details, 1).getView().findViewById(R.id.listView);
        // The list is awaited until it holds exactly one comment, this one.
        Waits.until("the comment listed", () -> list.getAdapter().getCount() == 1);
        CommentContentBean.CommentBean mine = (CommentContentBean.CommentBean) list.getAdapter().getItem(0);
        assertEquals("例子很实用", mine.getContent());
        assertEquals("3", mine.getScore());

        CourseDetailsActivity again = Courses.details(9, "video");
        TextView score = (TextView) Courses.fragment(again, 1).getView().findViewById(R.id.courseScoreTv);
        // With this single rating in place, the course's score reads 3.
        Waits.until("the course's score", () -> "3".equals(score.getText().toString()));
    }
}
