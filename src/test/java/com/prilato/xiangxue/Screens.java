package com.prilato.xiangxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.prilato.xiangxue.ui.activity.MainActivity;
import com.prilato.xiangxue.util.SaveUtil;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * Screens started as the app starts them and closed after each test, as Android does when they are
 * left, so that no screen of one test hears another's events or keeps what it holds (the recorder
 * that AudioHandleUtils keeps for the whole app).
 */
public final class Screens {
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    private Screens() {
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        OPENED.add(c);
        return c.get();
    }

    /** The app from its start (the first-run guide already seen), as the launcher opens it. */
    public static MainActivity startApp() throws Exception {
        SaveUtil.saveBoolean(RuntimeEnvironment.getApplication(), "login_msg", "isFirst", false);
        ActivityController<MainActivity> c = LaunchTest.launch();
        OPENED.add(c);
        return c.get();
    }

    /** The activity that from started last, checked to be a cls, created and resumed. */
    public static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull(cls.getSimpleName() + " not started", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return start(cls, next);
    }

    /** The controller of a screen started here, to pause it as a screen in front of it does. */
    public static ActivityController<?> controller(Activity screen) {
        for (ActivityController<?> c : OPENED) {
            if (c.get() == screen) {
                return c;
            }
        }
        throw new AssertionError(screen + " not started here");
    }

    /** Closes one screen as Android does when it is left. */
    public static void close(Activity screen) {
        ActivityController<?> c = controller(screen);
        c.pause().stop().destroy();
        OPENED.remove(c);
    }

    public static void closeAll() {
        for (ActivityController<?> c : OPENED) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        OPENED.clear();
    }
}
