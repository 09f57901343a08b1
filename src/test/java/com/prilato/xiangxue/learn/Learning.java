package com.prilato.xiangxue.learn;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Screens;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.account.Login;
import com.prilato.xiangxue.ui.activity.ClassListActivity;
import com.prilato.xiangxue.ui.activity.LearnActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** A new learner who has joined a free class through the class list, and the learning path. */
final class Learning {
    private Learning() {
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
        ClassListActivity classes = Screens.start(ClassListActivity.class, new Intent().putExtra("projectId", projectId));
        ListView list = (ListView) classes.findViewById(R.id.listView);
        Waits.until("the project's classes", () -> list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        Waits.until("joining the class", classes::isFinishing);
        return classes;
    }

    /** The learning path of a joined class as the class list opens it, once a stage's tasks show. */
    static LearnActivity path(String classId) throws Exception {
        LearnActivity learn = Screens.start(LearnActivity.class, new Intent().putExtra("classId", classId));
        ListView tasks = (ListView) learn.findViewById(R.id.courseListView);
        Waits.until("the stage's tasks", () -> tasks.getCount() > 1);
        return learn;
    }
}
