/*
 * Tests the note list reached from a course's details: writing, editing and deleting a note, and
 * paging in more notes on scroll. Each test uses a new account so the list starts empty. The
 * create and detail screens are started by hand from the intents the list asked for, and their
 * result codes are passed back through receiveResult so the list reloads. In the assertions, the
 * adapter count runs one above the notes shown: one note gives 2, a page of ten gives 11, and all
 * eleven give 12.
 */
package com.prilato.xiangxue.course;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Screens;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.account.Login;
import com.prilato.xiangxue.bean.NoteListBean;
import com.prilato.xiangxue.ui.activity.CreatNoteActivity;
import com.prilato.xiangxue.ui.activity.NoteDetailsActivity;
import com.prilato.xiangxue.ui.activity.NoteListActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    @After
    public void close() {
        Courses.closeAll();
    }

    /** A new learner's notes, opened from a course's details. */
    private static NoteListActivity notes() throws Exception {
        Login.newAccount("abc123");
        Activity details = Courses.details(5, "video");
        details.findViewById(R.id.noteIv).performClick();
        NoteListActivity notes = Screens.follow(details, NoteListActivity.class);
        // A new account has no notes, so the list's empty layout must be showing.
        Waits.until("no notes yet", () -> notes.findViewById(R.id.noCourseLayout).getVisibility() == View.VISIBLE);
        return notes;
    }

    private static void write(NoteListActivity notes, String title) throws Exception {
        notes.findViewById(R.id.createTv).performClick();
        ShadowActivity.IntentForResult toCreate = shadowOf(notes).getNextStartedActivityForResult();
        // Robolectric only records the start-for-result, so the create screen is built here from
        // that intent.
        CreatNoteActivity create = Screens.start(CreatNoteActivity.class, toCreate.intent);
        ((EditText) create.findViewById(R.id.titleEt)).setText(title);
        ((EditText) create.findViewById(R.id.contentEt)).setText("内容：" + title);
        create.findViewById(R.id.saveTv).performClick();
        // Saving finishes the create screen, and that finish is what the test waits for.
        Waits.until("the note saved", create::isFinishing);
        // The create screen's own result code goes back to the list, which then reloads.
        shadowOf(notes).receiveResult(toCreate.intent, shadowOf(create).getResultCode(), null);
    }

    private static String title(ListView list, int position) {
        return ((NoteListBean.ListBean) list.getAdapter().getItem(position)).getTitle();
    }

    @Test
    public void aNoteIsWrittenEditedAndDeleted() throws Exception {
        NoteListActivity notes = notes();
        ListView list = (ListView) notes.findViewById(R.id.listView);
        write(notes, "先听后说");
        // New notes are listed first, so the note just written is at position 0.
        Waits.until("the note listed", () -> list.getAdapter().getCount() == 2 && "先听后说".equals(title(list, 0)));

        list.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult toDetails = shadowOf(notes).getNextStartedActivityForResult();
        NoteDetailsActivity details = Screens.start(NoteDetailsActivity.class, toDetails.intent);
        // changeTv switches the details screen into editing, with the title filled in from the
        // note.
        details.findViewById(R.id.changeTv).performClick();
        EditText title = (EditText) details.findViewById(R.id.input_titleEt);
        assertEquals("先听后说", title.getText().toString());
        title.setText("先听，再说");
        details.findViewById(R.id.saveTv).performClick();
        Waits.until("the note changed", details::isFinishing);
        shadowOf(notes).receiveResult(toDetails.intent, shadowOf(details).getResultCode(), null);
        Waits.until("the change listed", () -> "先听，再说".equals(title(list, 0)));

        // Runs 100 ms of main-looper time first, so posted work settles before the first row's
        // delete button is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.getChildAt(0).findViewById(R.id.deleteTv).performClick();
        Waits.until("no notes left", () -> notes.findViewById(R.id.noCourseLayout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theNextPageLoadsWhenTheListIsScrolledToItsEnd() throws Exception {
        NoteListActivity notes = notes();
        ListView list = (ListView) notes.findViewById(R.id.listView);
        // Eleven notes are one more than a page, so one note can only appear through paging.
        for (int i = 1; i <= 11; i++) {
            write(notes, "笔记" + i);
        }
        // The first page shows the ten newest notes, from 笔记11 down to 笔记2.
        Waits.until("the first page", () -> list.getAdapter().getCount() == 11 && "笔记11".equals(title(list, 0)));
        // a finger's drag up to the end of the list
        long t = SystemClock.uptimeMillis();
        // The drag starts at y 400, moves up 30 px every 50 ms for 40 steps to y -800 at 2000 ms,
        // and lifts at 2100 ms, which carries the list to its end.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int i = 1; i <= 40; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 100, 400 - 30 * i, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2100, MotionEvent.ACTION_UP, 100, -800, 0));
        // Runs two seconds of main-looper time so the scroll settles and the next page is
        // requested.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The second page adds the oldest note, 笔记1, as the eleventh note at position 10.
        Waits.until("the second page", () -> list.getAdapter().getCount() == 12 && "笔记1".equals(title(list, 10)));
    }
}
