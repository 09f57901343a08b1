/*
 * Goes from the More tab's help entry to the online consultation chat as a new account. Sending is
 * attempted only after the chat client's current user equals "xiangxue" followed by IcApi.userId.
 * A text sent from the keyboard must clear the input and appear on the user's side, followed by
 * the support account's reply quoting it on the other side. A picture answered through the chooser
 * must become row 2 on the user's side, followed by a reply naming the file. The chat activity is
 * paused, stopped and destroyed in finally, even when an assertion fails.
 */
package com.prilato.xiangxue.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.account.Login;
import com.prilato.xiangxue.ui.activity.MainActivity;
import com.prilato.xiangxue.ui.more.ConsultationActivity;
import com.prilato.xiangxue.ui.more.OnlineConsultationActivity;
import com.prilato.xiangxue.util.IcApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class OnlineConsultationTest {

    /** Waits until the conversation's row index shows text on the given side; returns the row. */
    private static View row(LinearLayout conversation, int index, boolean mine, String text) throws Exception {
        // The side decides which text view is compared; the matching side's user layout must also
        // be visible.
        int id = mine ? R.id.myselfChatContentTv : R.id.otherChatContentTv;
        // The condition first checks that the row exists, so getChildAt(index) is never read out
        // of range.
        Waits.until("row " + index + ": " + text, () -> conversation.getChildCount() > index
                && text.equals(((TextView) conversation.getChildAt(index).findViewById(id)).getText().toString()));
        View row = conversation.getChildAt(index);
        assertEquals(View.VISIBLE, row.findViewById(mine ? R.id.myselfUserLayout : R.id.otherUserLayout).getVisibility());
        return row;
    }

    @Test
    public void aTextAndAPictureGoToTheSupportAccountAndItsRepliesShow() throws Exception {
        Login.newAccount("123456");
        MainActivity main = Login.startApp();
        Messages.page(main, 3).findViewById(R.id.my_help).performClick();
        ConsultationActivity help = Robolectric.buildActivity(ConsultationActivity.class,
                Messages.opened(main, ConsultationActivity.class)).setup().get();
        help.findViewById(R.id.onlineConsultationLayout).performClick();
        ActivityController<OnlineConsultationActivity> screen = Robolectric.buildActivity(OnlineConsultationActivity.class,
                Messages.opened(help, OnlineConsultationActivity.class)).setup();
        OnlineConsultationActivity chat = screen.get();
        LinearLayout conversation = (LinearLayout) chat.findViewById(R.id.consultationLayout);
        try {
            Waits.until("the chat login", () -> ("xiangxue" + IcApi.userId).equals(EMClient.getInstance().getCurrentUser()));
            EditText input = (EditText) chat.findViewById(R.id.inputEt);
            // The input gets focus before the send action is fired at it.
            shadowOf(chat).setCurrentFocus(input);
            input.setText("课程可以下载吗？");
            // IME_ACTION_SEND sends the text, and the input must be empty afterwards.
            input.onEditorAction(EditorInfo.IME_ACTION_SEND);
            assertEquals("", input.getText().toString());
            row(conversation, 0, true, "课程可以下载吗？");
            // The reply must come from the account shown as 客服妹妹, and its text must quote the sent
            // message.
            View reply = row(conversation, 1, false, "客服已收到您的消息：“课程可以下载吗？”，稍后为您解答。");
            assertEquals("客服妹妹", ((TextView) reply.findViewById(R.id.otherUserNameTv)).getText().toString());

            // Writes an 8×8 ARGB PNG into the cache directory, so the picked file is a real image
            // on disk.
            File picture = new File(chat.getCacheDir(), "question.png");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            chat.findViewById(R.id.input_image).performClick();
            ShadowActivity.IntentForResult chooser = shadowOf(chat).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
            // The picker answers with the picture's bare path: Robolectric's ImageDecoder can't open file: or
            // content: URIs for ImageView.setImageURI, and the app reads the three kinds alike (FilePathUtil).
            shadowOf(chat).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(picture.getPath())));
            // Row 2 is the sent picture, shown through myselfIv rather than a text view; row 3 is
            // the reply naming question.png.
            assertEquals(View.VISIBLE, conversation.getChildAt(2).findViewById(R.id.myselfIv).getVisibility());
            row(conversation, 3, false, "客服已收到您的图片 question.png，稍后为您解答。");
        } finally {
            screen.pause().stop().destroy();
        }
    }
}
