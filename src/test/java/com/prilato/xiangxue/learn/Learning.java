package com.prilato.xiangxue.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.account.Login;
import com.prilato.xiangxue.ui.activity.ClassListActivity;
import com.prilato.xiangxue.ui.activity.LearnActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * Screens started as the app starts them and closed after each test (so that no screen of one test
 * hears another's events), and a new learner who has joined a free class through the class list.
 */
final class Learning {
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    private Learning() {
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        OPENED.add(c);
        return c.get();
    }

    /** The activity that from started last, checked to be a cls, created and resumed. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull(cls.getSimpleName() + " not started", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return start(cls, next);
    }

    /** Closes one screen that start() opened, as Android does when the user leaves it. */
    static void close(Activity activity) {
        for (ActivityController<?> c : OPENED) {
            if (c.get() == activity) {
                c.pause().stop().destroy();
                OPENED.remove(c);
                return;
            }
        }
    }

    static void closeAll() {
        for (ActivityController<?> c : OPENED) {
            c.pause().stop().destroy();
        }
        OPENED.clear();
    }

    /** Forgets the screens started so far (the app keeps one list of them, the latest taken first). */
    static void forgetStarted() {
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // dropped
        }
    }

    static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new account that has joined the first (free) class of projectId; returns the class list it joined from. */
    static ClassListActivity learnerIn(String projectId) throws Exception {
        Login.newAccount("abc123");
        return join(projectId);
    }

    /** The account logged in joins the first (free) class of projectId through the class list. */
    static ClassListActivity join(String projectId) throws Exception {
        ClassListActivity classes = start(ClassListActivity.class, new Intent().putExtra("projectId", projectId));
        ListView list = (ListView) classes.findViewById(R.id.listView);
        Waits.until("the project's classes", () -> list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        Waits.until("joining the class", classes::isFinishing);
        return classes;
    }

    /** The learning path of a joined class as the class list opens it, once a stage's tasks show. */
    static LearnActivity path(String classId) throws Exception {
        LearnActivity learn = start(LearnActivity.class, new Intent().putExtra("classId", classId));
        ListView tasks = (ListView) learn.findViewById(R.id.courseListView);
        Waits.until("the stage's tasks", () -> tasks.getCount() > 1);
        return learn;
    }
}
